/*
 * Holds the outcome of one request: the HTTP status, -1 until set, and the raw body bytes, null
 * when there is none. getString reads the whole body as one token with Scanner's \\A delimiter,
 * which matches only at the start of input; an empty stream yields "". hasErrors is true unless
 * the status is 200 and a body exists.
 */
package com.rennobex.mc.http_thread;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

public class HttpResult {
	private int httpResponseCode = -1;

	private byte[] buffer = null;

	public HttpResult() {

	}

	public HttpResult(String msg) {

	}

	public HttpResult(byte[] bufferStream) {
		this.buffer = bufferStream;
	}

	public void setBuffer(byte[] bufferStream) {
		this.buffer = bufferStream;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(this.buffer);
	}

	public String getString() {
		return buffer == null ? null : convertStreamToString(getInputStream());
	}

	private String convertStreamToString(InputStream is) {
		String s = "";
		try {
			s = new Scanner(is).useDelimiter("\\A").next();
		} catch (NoSuchElementException e) {
		}
		return s;
	}

	public void setHttpResponseCode(int code) {
		this.httpResponseCode = code;
	}

	public int getHttpResponseCode() {
		return httpResponseCode;
	}

	public boolean hasErrors() {
		if (buffer == null || httpResponseCode != HttpsURLConnection.HTTP_OK) {
			return true;
		}
		return false;
	}
}
