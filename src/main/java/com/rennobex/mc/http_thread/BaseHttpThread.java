/*
 * Performs blocking HTTPS GET and POST requests and packs the status code and body into an
 * HttpResult. Both public entry points funnel into one private method that builds a TLS context,
 * appends form-encoded query parameters through createUrl, applies caller headers and fixed
 * timeouts, writes a UTF-8 body for POST, then reads the whole response through
 * convertInputToByteArray. Subclasses call these from run(), so the network wait happens on the
 * worker thread. A failure while reading returns the result with whatever status was already set,
 * which stays -1 if no status arrived.
 */
package com.rennobex.mc.http_thread;

import com.flurry.org.codehaus.jackson.util.ByteArrayBuilder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class BaseHttpThread extends BaseThread {

	/**
	 * Connection timeout in milliseconds. The connection must be
	 * established within this time, otherwise it is dropped
	 */
	private final static int TIMEOUT_CONNECTION = 15000;

	/**
	 * Read timeout in milliseconds. The time between reads from the socket
	 * should not be more than this time
	 */
	private final static int TIMEOUT_SOCKET = 15000;

	public BaseHttpThread() {
		super();
	}

	/**
	 * @param urlRequest
	 * @param parameters
	 * @param headers
	 * @return result of the request
	 */

	public HttpResult executeGetSSLRequest(final String urlRequest,
			final Map<String, String> parameters,
			final Map<String, String> headers) {
		// GET sends no body, so postValue is null and the length header and output stream are
		// skipped.
		return executeSSLRequest(urlRequest, parameters, headers, null,
				false);
	}
	
	public HttpResult executePostSSLRequest(final String urlRequest,
			final String postValue, final Map<String, String> headers) {
		// POST sends no query parameters; postValue must not be null, because its UTF-8 byte
		// length and bytes are taken without a check.
		return executeSSLRequest(urlRequest, null, headers, postValue,
				true);
	}

	private HttpResult executeSSLRequest(final String urlRequest,
			final Map<String, String> parameters,
			final Map<String, String> headers, final String postValue, boolean isPost) {
		HttpResult result = new HttpResult();

		SSLContext ctx = null;
		try {
			ctx = SSLContext.getInstance("TLS");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		//Use the platform's default trust managers
		try {
			ctx.init(null, null, null);
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		
		// This replaces the default factory for every HttpsURLConnection the process opens
		// afterward, not just this one; the connection below also gets the factory directly.
		HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
		
		URL url = null;
		try {
			url = new URL(createUrl(urlRequest, parameters));
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		
		HttpsURLConnection urlConnection = null;
		try {
			urlConnection = (HttpsURLConnection) url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}

		urlConnection.setSSLSocketFactory(ctx.getSocketFactory());

		urlConnection.setUseCaches(false);
		urlConnection.setDoInput(true);
		urlConnection.setReadTimeout(TIMEOUT_SOCKET);
		urlConnection.setConnectTimeout(TIMEOUT_CONNECTION);
		
		if (headers != null && headers.size() > 0) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				urlConnection.setRequestProperty(header.getKey(),
						header.getValue());
			}
		}
		
		if (isPost) {
			// The length is counted in UTF-8 bytes, not characters: "é" is one character but two
			// bytes.
			urlConnection.setRequestProperty("Content-length",
					String.valueOf(postValue.getBytes(Charset.forName("UTF-8")).length));
		}
		
		// Method and output flag must be set before getOutputStream or getResponseCode, since
		// either call opens the connection.
		try {
			if (isPost) {
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);
			}
			if (!isPost) {
				urlConnection.setRequestMethod("GET");
			}
		} catch (ProtocolException e1) {
			e1.printStackTrace();
		}
		
		if (isPost) {
			try {
				DataOutputStream output = new DataOutputStream(
						urlConnection.getOutputStream());
				output.write(postValue.getBytes("UTF-8"));
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
			// For statuses 400 and above getInputStream throws, so the catch returns with only the
			// code set and a null buffer.
			int responseCode = urlConnection.getResponseCode();
			result.setHttpResponseCode(responseCode);
			InputStream inStream = urlConnection.getInputStream();
			if (inStream != null) {
				byte [] data = convertInputToByteArray(inStream);
				inStream.close();
				// An empty body is stored as null, so callers need only a null check to detect no
				// content.
				if (data.length == 0) {
					result.setBuffer(null);
				} else {
					result.setBuffer(data);
				}
			} else {
				result.setBuffer(null);
			}
		} catch (IOException ioException) {
			//Connection or read failure
			return result;
		} finally {
			// Runs on the early return from the catch too, so the connection is released on every
			// path through this try.
			urlConnection.disconnect();
		}
		
		return result;
	}
	
	/**
	 * Appends form-encoded parameters in the map's iteration order; e.g. "a/list?x=1" with {k: "v
	 * w"} becomes "a/list?x=1&k=v+w", while a URL without "?" gets "?" as the separator.
	 */
	private String createUrl(final String url,
			Map<String, String> parameters) {
		StringBuffer fullUrl = new StringBuffer();
		fullUrl.append(url);

		if (parameters != null && parameters.size() > 0) {
			boolean urlHasParams = url.contains("?");
			String paramString = null;

			List<NameValuePair> list = new ArrayList<NameValuePair>(
					parameters.size());
			for (Map.Entry<String, String> value : parameters.entrySet()) {
				list.add(new BasicNameValuePair(value.getKey(), value.getValue()));
			}
			paramString = URLEncodedUtils.format(list, "utf-8");

			fullUrl.append(urlHasParams ? "&" : "?");

			
			fullUrl.append(paramString);
		}

		return fullUrl.toString();
	}
	
	/**
	 * Reads one byte per call until -1; if a read fails, the exception is printed and the bytes
	 * gathered so far are returned.
	 */
	private static byte[] convertInputToByteArray(InputStream source)
	{
		int buf = 0;
		ByteArrayBuilder ba = new ByteArrayBuilder();
		try {
			while((buf = source.read()) != -1)
				ba.append(buf);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		return ba.toByteArray();
	}
}
