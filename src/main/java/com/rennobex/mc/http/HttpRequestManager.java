/*
 * Static entry points that build an HttpRequest and start a new HttpAsyncRequest for it, so every
 * call is asynchronous and reports to the given listener. The prefixed variants join the path onto
 * one fixed service base URL.
 */
package com.rennobex.mc.http;

import java.util.Map;

/**
 *  Manager HTTP requests 
 */
public class HttpRequestManager {

	public static void sendGetRequest(String url, HttpResultListener listener) {
		// The path is appended as given, so "users/1" becomes the base URL followed by "users/1".
		sendRawGetRequest("https://app.service.example/" + url, null, listener);
	}
	
    public static void sendGetRequest(String url, Map<String, String> headers, HttpResultListener listener) {
        sendRawGetRequest("https://app.service.example/" + url, headers, listener);
    }
    
    /**
     * Uses the URL exactly as passed, with no base prefix.
     */
    public static void sendRawGetRequest(String url, Map<String, String> headers, HttpResultListener listener) {

        HttpRequest request = new HttpRequest(url, listener);
        request.setHeaders(headers);
        request.setPost(false);    
        // A new task is needed each time, because an AsyncTask can be executed only once. No
        // context is given, so no progress dialog is shown.
        new HttpAsyncRequest().execute(request);
     }
    
    public static void sendPostRequest(String url, String postData, HttpResultListener listener) {
        sendPostRequest(url, null, postData, listener);
    }
    public static void sendPostRequest(String url, Map<String, String> headers, String postData, HttpResultListener listener) {

        // POST always goes to the base URL plus the path; there is no raw POST variant.
        HttpRequest request = new HttpRequest("https://app.service.example/" + url, listener);
        request.setHeaders(headers);
        request.setPost(true);
        request.setPostData(postData);
        new HttpAsyncRequest().execute(request);
     }
	
    /**
     * The PictureLoader is the listener, so the image data arrives in its onRequestComplete.
     */
    public void getPictureByURL(String url, PictureLoader listener) {
        sendRawGetRequest("https://app.service.example/" + url, null, listener);
    }
}
