/*
 * Static entry points that build a client for one address and run a single request. A malformed
 * address is printed and returned as an error result instead of being thrown.
 */
package com.rennobex.mc.httpnew;

import java.io.File;
import java.net.MalformedURLException;

public class HttpRequestManager {

	public static HttpResult getImage(String partUrl, File file, String eTag) {
		HttpRestClient httpRestClient;
		try {
			// The part URL is appended to the fixed base address as given, with no separator
			// added.
			httpRestClient = new HttpRestClient("https://app.example/" + partUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return new HttpResult(e.getMessage());
		}

		return httpRestClient.getImageFile(file, eTag);
	}

	public static HttpJsonResult getJson(String url) {
		HttpRestClient httpRestClient;
		try {
			httpRestClient = new HttpRestClient(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return new HttpJsonResult(e.getMessage());
		}

		return httpRestClient.getJson();
	}

}
