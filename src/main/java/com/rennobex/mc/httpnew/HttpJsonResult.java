/*
 * Extends the shared HTTP result with the response body text, which is set only when a JSON
 * request gets a 200; error results leave it null.
 */
package com.rennobex.mc.httpnew;

public class HttpJsonResult extends HttpResult {
	
	private String jsonString;
	
	
	
	public HttpJsonResult() {
	}

	public HttpJsonResult(int networkErrorCode) {
		super(networkErrorCode);
	}

	public HttpJsonResult(String errorMessage) {
		super(errorMessage);
	}

	public String getJsonString() {
		return jsonString;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}

	
	

}
