/*
 * Stand-in for the Facebook SDK's Graph API response (sign-in service stand-in): the app reads
 * nothing from it.
 */
package com.facebook;

/**
 * Empty, unlike the SDK's.
 */
public class Response {
	Response() {
	}
}
