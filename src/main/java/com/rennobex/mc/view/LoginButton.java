/*
 * Finds the host Activity by unwrapping the view's context chain and hands it to
 * Session.openActiveSession together with a private copy of the read permissions. Each state
 * change is first offered to the error listener if it carries a FacebookException, then always to
 * the status callback. logOut works on whatever session the SDK holds as active, normally the one
 * logIn opened.
 */
package com.rennobex.mc.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.List;

/**
 * The Facebook login button of the login and account info screens. A click, or logIn(), opens a
 * read session with the given permissions; the session status callback gets its states and a
 * failure goes to the error listener.
 */
public class LoginButton extends Button {

	/**
	 * Receives a failed Facebook login.
	 */
	public interface OnErrorListener {
		void onError(FacebookException error);
	}

	/**
	 * Starts empty, so a logIn before setReadPermissions passes an empty permission list.
	 */
	private List<String> readPermissions = new ArrayList<String>();
	private Session.StatusCallback sessionStatusCallback;
	private OnErrorListener onErrorListener;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				logIn();
			}
		});
	}

	public void setReadPermissions(List<String> permissions) {
		// Copies the list, so later changes to the caller's list don't alter what the next logIn
		// requests.
		readPermissions = new ArrayList<String>(permissions);
	}

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		sessionStatusCallback = callback;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	/**
	 * Opens a new read session, which becomes the active one.
	 */
	public void logIn() {
		// The true argument lets the SDK show its login UI; getActivity() gives null when no
		// Activity wraps this view's context.
		Session.openActiveSession(getActivity(), true, readPermissions, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// instanceof is false for null, so states without an error skip the listener;
				// other exception types reach only the status callback, and the listener always
				// runs before it.
				if (exception instanceof FacebookException && onErrorListener != null) {
					onErrorListener.onError((FacebookException) exception);
				}
				if (sessionStatusCallback != null) {
					sessionStatusCallback.call(session, state, exception);
				}
			}
		});
	}

	/**
	 * Closes the active session.
	 * 
	 * @param clearToken also forget the session's token
	 */
	public void logOut(boolean clearToken) {
		Session session = Session.getActiveSession();
		if (clearToken) {
			session.closeAndClearTokenInformation();
		} else {
			session.close();
		}
	}

	private Activity getActivity() {
		Context context = getContext();
		// A view's context can be a ContextWrapper around the Activity, so the loop unwraps base
		// contexts until it meets an Activity or a context that is no wrapper.
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}
}
