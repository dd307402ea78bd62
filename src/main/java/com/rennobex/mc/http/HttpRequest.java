/*
 * Holds what one call needs: the target URL, the listener for the result, optional headers, and a
 * choice between GET and a POST with a string body.
 */
package com.rennobex.mc.http;

import java.util.Map;

/**
 * Object which stored all parameters request
 */
public class HttpRequest {
    private String url;
    private HttpResultListener listner;
    
    private boolean isPost;
    private String postData;

    private Map<String, String> headers = null;
    /**
     * Returns null, so HttpRestClient.createUrl leaves the URL unchanged for GET.
     */
    public Map<String, String> getParameters() {
        return null;
    }
    
    /**
     * isPost starts false, so a request is a GET until setPost(true) is called.
     */
    public HttpRequest (String url, HttpResultListener resultListner){
        this.url = url;
        this.listner = resultListner;
    }
    
    public String getUrl() {
        return url;
    }
    
    public void setResultListener(HttpResultListener resultListener) {
        this.listner = resultListener;
    }
    
    public HttpResultListener getResultListener() {
        return this.listner;
    }

    public void setHeaders(final Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
    
    public boolean isPost() {
        return isPost;
    }
    public void setPost(boolean isPost) {
        this.isPost = isPost;
    }
    public String getPostData() {
        return postData;
    }
    public void setPostData(String postData) {
        this.postData = postData;
    }    

}
