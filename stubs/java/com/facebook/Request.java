/*
 * Stand-in for the Facebook SDK's Graph API requests (sign-in service stand-in): "/me" answers the
 * signed-in user a test has set, and only on an open session; otherwise a null user.
 */
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request() {
	}

	public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
		final GraphUser user = session != null && session.isOpened() ? Session.getSignedInUser() : null;
		// Calls back at once; the SDK waits for the reply.
		callback.onCompleted(user, new Response());
	}
}
