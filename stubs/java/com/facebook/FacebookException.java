/*
 * Stand-in for the Facebook SDK's exception: what the sign-in service stand-in gives when a login
 * or a request fails.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
