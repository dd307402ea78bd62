/*
 * Stand-in for the Facebook SDK's Session (a sign-in service): no network and no login screen. A
 * session opens only when a test's own call has set a signed-in user with setTestUser; with none, an
 * open attempt fails and the callback gets a FacebookException.
 */
package com.facebook;

import java.util.List;

import android.app.Activity;
import android.content.Intent;

import com.facebook.model.GraphUser;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static GraphUser signedInUser;
	private static Session activeSession;

	private final StatusCallback callback;
	private SessionState state = SessionState.CREATED;

	private Session(StatusCallback callback) {
		this.callback = callback;
	}

	/** Test only: the Facebook user who is signed in on the device, or null for none. */
	public static synchronized void setTestUser(GraphUser user) {
		signedInUser = user;
	}

	static synchronized GraphUser getSignedInUser() {
		return signedInUser;
	}

	/** The session last opened, or a new one in state CREATED. */
	public static synchronized Session getActiveSession() {
		// The SDK gives null when no session is active; this stub makes and keeps a CREATED one.
		if (activeSession == null) {
			activeSession = new Session(null);
		}
		return activeSession;
	}

	/**
	 * Opens a new read session and makes it the active one; the callback gets its state. Without a
	 * signed-in user it fails when the login screen may show, and stays CREATED when it may not.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
			StatusCallback callback) {
		// The activity and permissions are ignored: no login screen shows and no permission is
		// asked for.
		final Session session = new Session(callback);
		synchronized (Session.class) {
			activeSession = session;
		}
		if (getSignedInUser() != null) {
			session.setState(SessionState.OPENED, null);
		} else if (allowLoginUI) {
			session.setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Facebook login failed: no user is signed in"));
		}
		return session;
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		if (callback != null) {
			callback.call(this, newState, exception);
		}
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public void close() {
		if (!state.isClosed()) {
			setState(SessionState.CLOSED, null);
		}
	}

	/** Closes the session; the stand-in keeps no token to clear. */
	public void closeAndClearTokenInformation() {
		close();
	}

	/** The stand-in never starts a login activity, so no result is ever its own. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
