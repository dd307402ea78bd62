/*
 * Holds the outcome of one request: the status code, the raw body bytes, an error flag with a
 * message, and the request that produced it, so a listener can reach the request. hasErrors treats
 * a missing body as a failure, and getString decodes the whole body at once.
 */
package com.rennobex.mc.http;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Object which stored all result request
 */
public class HttpResult {
    /**
     * Each constructor overwrites this initial value; getErrorMessage supplies the same text when
     * the message is empty.
     */
    private String message = "Network error";

    /**
     * Stays -1 until a status is recorded, for example after a connection failure.
     */
    private int httpResponseCode = -1;
    private HttpRequest request;
    private byte[] buffer = null;

    private boolean isErrors = false;

    public HttpResult() {
        message = null;
        isErrors = false;
    }

    public HttpResult(String msg) {
        message = msg;
        isErrors = false;
    }

    public HttpResult(byte[] bufferStream) {
        buffer = bufferStream;
        message = null;
        isErrors = false;
    }

    public void setBuffer(byte[] bufferStream) {
        buffer = bufferStream;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setRequest(HttpRequest request) {
        this.request = request;
    }

    public HttpRequest getRequest() {
        return this.request;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(buffer);
    }

    public String getString() {
        return (buffer == null) ? null : convertStreamToString(getInputStream());
    }

    private String convertStreamToString(InputStream is) {

        String s = "";

        try {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // stream as one token. Decoding uses the platform default charset.
            s = new Scanner(is).useDelimiter("\\A").next();
        } catch (NoSuchElementException e) {
            // expected if stream is empty; return empty string by default
        }
        return s;
    }

    public String getErrorMessage() {
        // A null or empty message reads as "Network error".
        return TextUtils.isEmpty(message) ? "Network error" : message;
    }

    public void setErrorMessage(String errMes) {
        this.message = errMes;
    }

    public void setHttpResponseCode(int code) {
        this.httpResponseCode = code;
    }

    public int getHttpResponseCode() {
        return this.httpResponseCode;
    }

    public void setContainError(boolean value) {
        this.isErrors = value;
    }

    public boolean hasErrors() {
        // A missing buffer counts as an error, so the message-only results built in
        // HttpAsyncRequest report errors without the flag being set.
        return this.buffer == null || this.isErrors;
    }
}
