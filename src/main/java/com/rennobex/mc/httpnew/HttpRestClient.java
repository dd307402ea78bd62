/*
 * Performs blocking GET requests over HttpURLConnection against one URL fixed at construction. It
 * either saves an image body to a file, revalidating with an ETag, or reads a body into a string.
 * Each method opens its own connection, turns non-200 statuses and I/O failures into error
 * results, and disconnects in finally, so an instance can be reused for repeated calls.
 */
package com.rennobex.mc.httpnew;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class HttpRestClient {

	private URL url;

	private static final String IF_NONE_MATCH = "If-None-Match";
	private static final String ETAG = "ETag";
	private static final String EXPIRES = "expires";
	private static final int BUFFER_SIZE = 1024;

	public HttpRestClient(final String url) throws MalformedURLException {
		this.url = new URL(url);
	}

	public HttpResult getImageFile(File file, String eTag) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			// Sending the stored tag lets the server answer 304 instead of resending the image; a
			// null or empty tag makes an unconditional request.
			if (!TextUtils.isEmpty(eTag)) {
				conn.setRequestProperty(IF_NONE_MATCH, eTag);
			}
			conn.connect();
			int responseCode = conn.getResponseCode();

			HttpResult result;

			// 304 means the cached file is still current, so the file is left untouched and the
			// result carries no error. Its ETag stays null and only the new expiry is set.
			if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
				result = new HttpResult();
				// A missing or unparseable Expires header yields 0.
				long expires = conn.getHeaderFieldDate(EXPIRES, 0);
			
				result.setExpires(expires);
				
				
			} else if (responseCode != HttpURLConnection.HTTP_OK) {
				// Any other status keeps its code, e.g. 404 gives the message "Network error 404".
				result = new HttpResult(responseCode);
			} else {// 200 - get data

				String newEtag = conn.getHeaderField(ETAG);
				long expires  = conn.getHeaderFieldDate(EXPIRES, 0);
							
				InputStream in = new BufferedInputStream(conn.getInputStream());
				// The target file is overwritten from the start with the new body.
				writeToCacheFile(in, file);
				in.close();

				result = new HttpResult();
				result.setEtag(newEtag);
				result.setExpires(expires);
			}
			return result;

		} catch (final UnknownHostException e) {
			String errorMessage = "Unknown Host " + e.getMessage();
			return new HttpResult(errorMessage);

		} catch (final IOException e) {
			e.printStackTrace();
			String errorMessage = "IOException " + e.getMessage();
			return new HttpResult(errorMessage);

		} finally {
			conn.disconnect();
		}

	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1. The output file is closed even
	 * on failure, while the input stream is left for the caller to close.
	 */
	private void writeToCacheFile(InputStream in, File file)
			throws IOException {
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			while ((len = in.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, len);
			}

			fileOutputStream.flush();
		} finally {
			fileOutputStream.close();
		}
	}

	public HttpJsonResult getJson() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			int responseCode = conn.getResponseCode();

			HttpJsonResult result;

			// Only 200 counts as success; other 2xx codes such as 204 are reported as errors.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				result = new HttpJsonResult(responseCode);
			} else {// 200 - get data
				InputStream in = new BufferedInputStream(conn.getInputStream());
				result = new HttpJsonResult();
				result.setJsonString(writeToString(in));
				in.close();
			}
			return result;

		} catch (final UnknownHostException e) {
			String errorMessage = "Unknown Host " + e.getMessage();
			return new HttpJsonResult(errorMessage);

		} catch (final IOException e) {
			e.printStackTrace();
			String errorMessage = "IOException " + e.getMessage();
			return new HttpJsonResult(errorMessage);

		} finally {
			conn.disconnect();
		}

	}

	/**
	 * Joins lines without their terminators, so a body of three lines "{", "\"a\":1", "}" becomes
	 * {"a":1}. The reader uses the platform default charset.
	 */
	private String writeToString(InputStream in) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(in));
		StringBuilder total = new StringBuilder();
		String line;
		while ((line = r.readLine()) != null) {
			total.append(line);
		}
		return total.toString();
	}
}
