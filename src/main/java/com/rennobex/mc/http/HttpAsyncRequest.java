/*
 * Runs one HttpRequest through HttpRestClient on a background thread and hands the resulting
 * HttpResult to the request's listener on the UI thread. onPreExecute may show a progress dialog.
 * doInBackground picks POST or GET from the request and turns thrown errors into an HttpResult
 * that carries the message. onPostExecute dismisses the dialog before calling the listener, and
 * throws when the result has no request or listener.
 */
package com.rennobex.mc.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.net.UnknownHostException;

import org.apache.http.client.HttpResponseException;

/**
 * HTTP Async
 */
public class HttpAsyncRequest extends AsyncTask<HttpRequest, Void, HttpResult> {

    private ProgressDialog waitDialog;
    private Context context = null;
    private CharSequence waitMessage = null;

    public HttpAsyncRequest() {
    }

    public HttpAsyncRequest(Context context, CharSequence message) {
        this.context = context;
        waitMessage = message;
    }

    @Override
    protected void onPreExecute() {

        // The no-argument constructor leaves the message null, so no dialog is shown and the
        // context is never needed.
        if (waitMessage != null && waitMessage.length() > 0) {
            // The dialog is indeterminate and cannot be cancelled, so it stays up until
            // onPostExecute dismisses it.
            waitDialog = ProgressDialog.show(context, "", waitMessage, true, false);
        }
    }

    @Override
    protected HttpResult doInBackground(HttpRequest... arg0) {
        HttpResult result = null;
        try {
            if (arg0 != null && arg0.length != 0) {
                if (0 < arg0.length) {
                    // Only the first request is used; any further arguments are ignored.
                    HttpRequest r = arg0[0];
                    HttpRestClient c = new HttpRestClient(r.getUrl());
                    
                    if (r.isPost()) {
                        result = c.post(r.getPostData(), r.getHeaders());
                    } else {
                        result = c.get(r.getParameters(), r.getHeaders());
                    }
                    // Attaching the request is what lets onPostExecute find the listener.
                    result.setRequest(r);
                }
            }
        } catch (HttpResponseException hre) {
            // Keeps the server status, so a 404 gives a result with code 404 and that message; it
            // has no buffer, so hasErrors reports true.
            result = new HttpResult(hre.getMessage());
            result.setHttpResponseCode(hre.getStatusCode());
            result.setRequest(arg0[0]);
        } catch (Exception ex) {
            String msg;
            if (ex.getCause() instanceof UnknownHostException) {
                msg = "Error contacting " + ex.getMessage();
            } else {
                msg = ex.getMessage();
            }
            result = new HttpResult(msg);
            result.setRequest(arg0[0]);
        }
        // Stays null when no request was passed, which makes onPostExecute throw.
        return result;
    }

    @Override
    protected void onPostExecute(HttpResult result) {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        // The listener runs only after the dialog is gone.
        if (result != null && result.getRequest() != null && result.getRequest().getResultListener() != null) {
            result.getRequest().getResultListener().onRequestComplete(result);
        } else {
            throw new IllegalArgumentException("Wrong request parametrs");
        }
    }
}
