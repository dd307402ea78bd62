/*
 * Sends one GET or POST to a fixed URL and returns the status and body as an HttpResult, or
 * throws. URLs starting with "https" go through HttpsURLConnection in executeSSLRequest, and all
 * others go through the Apache client in executeRequest. Both paths buffer the whole body, treat a
 * 200 with an empty or missing body as a RestConnectionException, and throw HttpResponseException
 * for any status other than 200. createUrl supplies the query string for both paths.
 */
package com.rennobex.mc.http;

import com.flurry.org.codehaus.jackson.util.ByteArrayBuilder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP REST CLIENT 
 */
public class HttpRestClient {

    /* Request time out in milliseconds */
    private static final int TIMEOUT_CONNECTION = 15000;
    /**
     * Both timeouts apply to both request paths: connect and read on HttpsURLConnection,
     * connection and socket on the Apache client.
     */
    private static final int TIMEOUT_SOCKET = 15000;

    public static final int REQUEST_MESSAGE_WHAT_OK = 0;
    public static final int REQUEST_MESSAGE_WHAT_ERROR = -1;

    /**
     * Base URL for every call on this instance; its scheme prefix selects the transport.
     */
    private String url;

    public HttpRestClient(String url) {
        this.url = url;
    }

    /**
     * Reads one byte at a time until end of stream. An IOException is passed on, so a cut-off
     * body is never returned as a whole one. The stream is not closed here.
     */
    public static byte[] convertInputToByteArray(InputStream source) throws IOException {
    	ByteArrayBuilder ba = new ByteArrayBuilder(); 
    	try {
			int buf = 0;
			// read returns a byte as 0 to 255, or -1 at end of stream, so the loop stops only at
			// end of stream or when an exception is thrown.
			while((buf = source.read()) != -1){
    			ba.append(buf);
    		}
    		
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
    	return ba.toByteArray();
	}
    
    /**
     * This is an inner class and needs an enclosing instance. It signals transport failures and
     * empty bodies, while HttpResponseException carries bad statuses.
     */
    public class RestConnectionException extends Exception {

        private static final long serialVersionUID = -7133370587717193647L;

        public RestConnectionException() {
            super();
        }

        public RestConnectionException(String detailMessage) {
            super(detailMessage);
        }

        public RestConnectionException(Throwable throwable) {
            super(throwable);
        }

        public RestConnectionException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }



    /**
     * A new client is built for each request; executeRequest shuts its connection manager down
     * when it finishes.
     */
    private DefaultHttpClient getDefaultHttpClient() {

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
        DefaultHttpClient client = new DefaultHttpClient(httpParameters);
        return client;
    }

/* GET and POST requests */    
    public String createUrl(Map<String, String> parameters) {

        // Appends URL-encoded parameters to the base URL; with null or empty parameters the URL is
        // returned unchanged. Example: "a/b" with {x=1, y="2 3"} gives "a/b?x=1&y=2+3", in map
        // iteration order; "a/b?w=0" with {x=1} gives "a/b?w=0&x=1".
        StringBuffer fullUrl = new StringBuffer();

        fullUrl.append(url);
        if (parameters != null && parameters.size() > 0) {
            boolean urlHasParams = url.contains("?");

            List<NameValuePair> list = new ArrayList<NameValuePair>(parameters.size());
            for (Map.Entry<String, String> value : parameters.entrySet()) {
                list.add(new BasicNameValuePair(value.getKey(), value.getValue()));
            }
            String paramString = URLEncodedUtils.format(list, "utf-8");

            fullUrl.append(urlHasParams ? "&" : "?");
            fullUrl.append(paramString);
        }

        return fullUrl.toString();
    }

    /**
     * addHeader appends, so with null or empty headers the request is left unchanged.
     */
    private void addHeaders(HttpUriRequest request, Map<String, String> headers) {
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
    }

    /**
     * Executes the request, stores the status code, and copies the entity into the result buffer.
     * Status checks happen after the body is read, so an empty 200 fails as a
     * RestConnectionException before the status test can be reached.
     */
    public HttpResult executeRequest(HttpUriRequest request) throws RestConnectionException, HttpResponseException {
        HttpClient client = getDefaultHttpClient();

        HttpResult result = new HttpResult();
        try {
            // Turns off "Expect: 100-continue", so a POST body is sent at once instead of waiting
            // for the server's interim reply.
            client.getParams().setParameter("http.protocol.expect-continue", false);
            HttpResponse httpResponse = client.execute(request);

            int responseCode = httpResponse.getStatusLine().getStatusCode();

            result.setHttpResponseCode(responseCode);
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                // The whole entity is buffered in memory before any checks are made.
                entity.writeTo(ostream);
                
                // An empty body counts as an error even when the status is 200.
                if (ostream.size() == 0) {
                    result.setContainError(true);
                    result.setErrorMessage("ostream.size() == 0");
                    throw new RestConnectionException("ostream.size() == 0");
                }
                byte[] data = ostream.toByteArray();
                ostream.close();

                result.setBuffer(data);
                

            } else {
                // No entity returned
                if (responseCode == HttpStatus.SC_OK) {
                    result.setContainError(true);
                    result.setErrorMessage("No entity returned");
                    throw new RestConnectionException("No entity returned");
                }
            }

            // Every non-200 code, including other 2xx codes, becomes an HttpResponseException.
            if (responseCode != HttpStatus.SC_OK) {
                result.setContainError(true);
                result.setErrorMessage("Response was " + responseCode);
                throw new HttpResponseException(responseCode, "Response was " + responseCode);
            }

        } catch (IOException ioEx) {
            result.setContainError(true);
            // HttpResponseException extends IOException, so this catch would otherwise wrap it.
            // Rethrowing it unchanged keeps the status code for the caller.
            if (ioEx instanceof HttpResponseException) {
                result.setErrorMessage(ioEx.getMessage());
                // rethrow
                throw (HttpResponseException) ioEx;
            }
            result.setErrorMessage(ioEx.getMessage());
            throw new RestConnectionException(ioEx.getMessage(), ioEx);

        } finally {
            // Runs on both success and failure, so the one-use client never keeps connections
            // open.
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    public HttpResult get(Map<String, String> parameters, Map<String, String> headers) throws RestConnectionException, HttpResponseException {

        HttpResult result;
        // The prefix test is case-sensitive, so a URL starting "HTTPS" takes the Apache client
        // path.
        if (url.startsWith("https")) {
            RequestContainer req = new RequestContainer();
            req.isGet = true;
            req.parameters = parameters;
            req.headers = headers;
            result = executeSSLRequest(req);
        }
        else {
            HttpGet request = new HttpGet(createUrl(parameters));
            addHeaders(request, headers);

            result = executeRequest(request);
        }
        return result;
    }

    public HttpResult post(String postValue, Map<String, String> headers) throws RestConnectionException, HttpResponseException, UnsupportedEncodingException {

        HttpResult result;
        if (url.startsWith("https")) {
            RequestContainer req = new RequestContainer();
            req.isPost = true;
            // A POST carries only the body; no query parameters are added to the URL.
            req.parameters = null;
            req.headers = headers;
            req.postValue = postValue;
            result = executeSSLRequest(req);
        }
        else {
            HttpPost request = new HttpPost(createUrl(null));
            addHeaders(request, headers);

            // The body is encoded as UTF-8.
            StringEntity entity = new StringEntity(postValue, "UTF-8");
            request.setEntity(entity);

            result = executeRequest(request);
        }
        return result;
    }
 
     /**
      * Carries the request inputs to executeSSLRequest. Exactly one of isPost or isGet is set by
      * get and post; with neither set, no method is set explicitly.
      */
     class RequestContainer
    {
        public Map<String, String> headers;
        public Map<String, String> parameters;
        public String postValue;
        public boolean isPost = false;
        public boolean isGet = false;
    } 
    
/* Use this method for SSL connection  
 */
    public HttpResult executeSSLRequest(RequestContainer request) throws RestConnectionException, HttpResponseException {
        HttpResult result = new HttpResult();
        
        SSLContext ctx = null;
        try {
                // "TLS" lets the platform negotiate the protocol version.
                ctx = SSLContext.getInstance("TLS");
        }
        catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
        }
        
        try {
                // default trust managers validate the server certificate
                ctx.init(null, null, null);
        }
        catch (KeyManagementException e) {
                e.printStackTrace();
        }
        // This replaces the process-wide default factory for every later HttpsURLConnection, not
        // just this one.
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        
        URL url = null;
        try {
                url = new URL(createUrl(request.parameters));
        }
        catch (MalformedURLException e1) {
                e1.printStackTrace();
        }
        
        HttpsURLConnection urlConnection = null;
        try {
                // The cast holds because get and post only call this method for URLs that start
                // with "https".
                urlConnection = (HttpsURLConnection)url.openConnection();
        }
        catch (IOException e1) {
                e1.printStackTrace();
        }
        
        urlConnection.setSSLSocketFactory(ctx.getSocketFactory());
        urlConnection.setUseCaches(false); // no cache, ever
        urlConnection.setDoInput(true); // we do want to receive something
                                                                        // back
        urlConnection.setReadTimeout(TIMEOUT_SOCKET); // incoming data 15
                                                                                        // secs
        urlConnection.setConnectTimeout(TIMEOUT_CONNECTION); // 15 secs max connection
                                                                                                        // time
        if (request.headers != null && request.headers.size() > 0) {
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                urlConnection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // The length is the byte count of postValue in UTF-8, the bytes written below.
        if (request.isPost)
            urlConnection.setRequestProperty("Content-length", String.valueOf(request.postValue.getBytes(Charset.forName("UTF-8")).length));
        try {
                // The method must be set before the connection is opened, which the output stream
                // and getResponseCode below both do.
                if (request.isPost) {
                    urlConnection.setRequestMethod("POST");
                    // Enables the output stream, so that the body can be written below.
                    urlConnection.setDoOutput(true);
                }
                if (request.isGet) {
                    urlConnection.setRequestMethod("GET");
                    
                }
        }
        catch (ProtocolException e1) {
                e1.printStackTrace();
        }
        // The body is written before getResponseCode, which sends the request and waits for the
        // reply.
        if (request.isPost) {
            
        
            DataOutputStream output = null;
                try {
                        output = new DataOutputStream(urlConnection.getOutputStream());
                        output.write(request.postValue.getBytes("UTF-8"));
                        output.close();
                }
                catch (IOException e) {
                        e.printStackTrace();
                }       
              }
        try {
            // Blocks until the status line arrives, bounded by the read timeout.
            int responseCode = urlConnection.getResponseCode();

            result.setHttpResponseCode(responseCode);
            
            // For status 400 and above, getInputStream throws, so the error body is read instead and
            // those responses end as the status exception below.
            InputStream inStream = responseCode < 400 ? urlConnection.getInputStream() : urlConnection.getErrorStream();

            // getErrorStream can be null when the server sent no error body. That case reaches the
            // status check with an empty result.
            if (inStream != null) {
                byte[] data = convertInputToByteArray(inStream);
                inStream.close();
                // An empty stream is an error whatever the status, just as in executeRequest.
                if (data.length == 0) {
                    result.setContainError(true);
                    result.setErrorMessage("data.length == 0");
                    throw new RestConnectionException("data.length == 0");
                }
                result.setBuffer(data);
            } else {
                // No entity returned
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    result.setContainError(true);
                    result.setErrorMessage("No entity returned");
                    throw new RestConnectionException("No entity returned");
                }
            }

            // For example, a 404 with a body stores that body and then throws "Response was 404".
            if (responseCode != HttpsURLConnection.HTTP_OK) {
                result.setContainError(true);
                result.setErrorMessage("Response was " + responseCode);
                throw new HttpResponseException(responseCode, "Response was " + responseCode);
            }

        } catch (IOException ioEx) {
            result.setContainError(true);
            // Rethrown as is, so HttpAsyncRequest can read its status code.
            if (ioEx instanceof HttpResponseException) {
                result.setErrorMessage(ioEx.getMessage());
                // rethrow
                throw (HttpResponseException) ioEx;
            }
            result.setErrorMessage(ioEx.getMessage());
            throw new RestConnectionException(ioEx.getMessage(), ioEx);

        } finally {
                // Releases the connection on every path out of the try block.
                urlConnection.disconnect();
        }
        
        return result;
    }
    
}
