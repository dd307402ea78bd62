package com.rennobex.mc.httpnew;

import java.io.File;
import java.net.MalformedURLException;

public class HttpRequestManager {

	/**
	 * partUrl is appended to the fixed base URL. A malformed URL comes back as an error result
	 * instead of being thrown.
	 */
	public static HttpResult getImage(String partUrl, File file, String eTag) {
		HttpResult httpResult;

		HttpRestClient httpRestClient;
		try {
			httpRestClient = new HttpRestClient("https://app.example/" + partUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			httpResult = new HttpResult(e.getMessage());
			return httpResult;
		}

		httpResult = httpRestClient.getImageFile(file, eTag);
		
		return httpResult;
	}

	/**
	 * Unlike getImage, this takes a full URL. MalformedURLException is likewise turned into an
	 * error result.
	 */
	public static HttpJsonResult getJson(String url) {
		HttpJsonResult httpResult;
		HttpRestClient httpRestClient;
		try {
			httpRestClient = new HttpRestClient(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			httpResult = new HttpJsonResult(e.getMessage());
			return httpResult;
		}

		httpResult = httpRestClient.getJson();
		return httpResult;
	}

}
