/*
 * Runs one GET request on its own thread and delivers the parsed result to a Handler, with an
 * optional database cache in front. run() first tries the cached bytes for cacheId unless update
 * is set; on a miss or a refresh it calls executeGetSSLRequest, stores a 200 body under cacheId,
 * parses it with Gson into clazz and posts it. Every path ends in returnData, which sends at most
 * one Message and then frees the thread's slot through onReturn.
 */
package com.rennobex.mc.http_thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.rennobex.mc.provider.ProviderManager;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

public class GetDataInThread<T> extends BaseHttpThread {
	/**
	 * Base handler for returning received response from server
	 */
	private Handler handler;

	/**
	 * Application context
	 */
	private Context context;

	/**
	 * Request url on server
	 */
	private String url;

	/**
	 * Output class to that need parse JSON
	 */

	private Class<T> clazz;

	/**
	 * JSON parser
	 */
	private Gson gson;

	/**
	 * Request parameters
	 */
	private Map<String, String> parameters;

	/**
	 * Request headers
	 */
	private Map<String, String> headers;

	/**
	 * DB cache id
	 */
	private String cacheId;

	/**
	 * Whether get data from device DB (false) or from server (true)
	 */
	private boolean update;

	public GetDataInThread(final Gson gson, final Context context,
			final String url, final Map<String, String> parameters,
			final Map<String, String> headers, final String cId,
			final Class<T> clazz, final Handler handler,
			final boolean update) {
		this.gson = gson;
		this.handler = handler;
		// Only the application context is kept, so the task does not hold the Activity while it
		// runs.
		this.context = context.getApplicationContext();
		this.clazz = clazz;
		this.cacheId = cId;
		this.url = url;
		this.parameters = parameters;
		this.headers = headers;
		this.update = update;
	}

	@Override
	public void run() {
		if (cacheId != null && !update) {
			String data = null;
			data = convertByteArrayToString(ProviderManager.getFromBD(context,
					cacheId));

			// A missing entry or an empty one (Scanner finds no token, giving null) falls through
			// to the network request.
			if (data != null) {
				T obj = gson.fromJson(data, clazz);
				returnData(obj, HttpsURLConnection.HTTP_OK);
				return;
			}
		}

		String stringFromStream = "";

		HttpResult result = executeGetSSLRequest(url, parameters, headers);
		if (result.getHttpResponseCode() == HttpsURLConnection.HTTP_OK) {
			if (cacheId != null) {
				// The raw bytes, not the parsed object, are stored, so the cache read above parses
				// them again into the same class.
				ProviderManager.insertInBD(context, cacheId, result.getBuffer());
			}
			T output = null;
			stringFromStream = result.getString();
			if (stringFromStream != null) {
				output = gson.fromJson(stringFromStream, clazz);
			}
			returnData(output, result.getHttpResponseCode());
	
		} else {
			// Non-200 results post the raw buffer, which is null for statuses 400 and above since
			// the body is never read, with the status in arg1 (-1 when none arrived).
			returnData(result.getBuffer(), result.getHttpResponseCode());
		}
	}


	/**
	 * Send data to UI Thread for rendering
	 * 
	 * @param obj
	 *            - input object
	 */
	private void returnData(Object obj, int respCode) {
		if (handler != null) {
			Message msg = new Message();
			msg.arg1 = respCode;
			msg.obj = obj;
			handler.sendMessage(msg);
			// Clearing the handler means a repeated returnData call sends no second message.
			handler = null;
		}
		super.onReturn();
	}

	/**
	 * Convert byte array to string
	 * 
	 * @param buffer
	 *            - byte array
	 * @return String
	 */
	private static String convertByteArrayToString(byte[] buffer) {
		String s = null;
		if (buffer == null) {
			s = null;
		} else {
			InputStream is = new ByteArrayInputStream(buffer);
			try {
				s = new Scanner(is).useDelimiter("\\A").next();
			} catch (NoSuchElementException e) {

			}
		}
		return s;
	}

}
