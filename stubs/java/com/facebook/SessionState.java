/*
 * Stand-in for the Facebook SDK's session states (sign-in service stand-in).
 */
package com.facebook;

public enum SessionState {
	/**
	 * Lacks the SDK's OPENING state.
	 */
	CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED || this == CLOSED_LOGIN_FAILED;
	}
}
