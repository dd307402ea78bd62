/*
 * Holds either an error, made of a flag, a message and optionally the HTTP status, or the cache
 * metadata of a success. The constructor that is chosen decides which.
 */
package com.rennobex.mc.httpnew;

public class HttpResult {

	private boolean isErrors;

	private String message;

	/**
	 * -1 means no HTTP status was recorded, as with connection failures or malformed URLs built
	 * through the message constructor.
	 */
	private int httpResponseCode = -1;

	private String etag;
	
	/**
	 * Epoch milliseconds parsed from the Expires header; 0 when the header is absent.
	 */
	private long expires;

	public HttpResult() {
	}

	public HttpResult(int networkErrorCode) {
		isErrors = true;
		this.httpResponseCode = networkErrorCode;
		this.message = "Network error " + networkErrorCode;
	}

	public HttpResult(String errorMessage) {
		isErrors = true;
		this.message = errorMessage;
	}

	public String getErrorMessage() {
		return message;
	}

	public void setErrorMessage(String errorMessage) {
		this.message = errorMessage;
	}

	public void setHttpResponseCode(int code) {
		this.httpResponseCode = code;
	}

	public int getHttpResponseCode() {
		return httpResponseCode;
	}

	public void setContainError(boolean isError) {
		this.isErrors = isError;
	}

	public boolean hasErrors() {
		return isErrors;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	public String getEtag() {
		return etag;
	}

	public long getExpires() {
		return expires;
	}

	public void setExpires(long expires) {
		this.expires = expires;
	}

}
