/*
 * Shared constants: log tag, API base address and three string key names.
 */
package com.rennobex.mc;

public class Consts {

    public static final String TAG = "McD";

	public static final String URL = "https://api.example/";
	public static final String RESTAURANT_NAME = "Restaurant_name";
	public static final String PROMOTION = "promo";
	public static final String NUTRIENTS = "nutrients";
}
