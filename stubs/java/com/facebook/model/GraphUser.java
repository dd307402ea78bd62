/*
 * Stand-in for the Facebook SDK's Graph API user (sign-in service stand-in): the user's fields in a
 * map under their Graph API names.
 */
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's GraphUser is an interface over JSON, not a class.
 */
public class GraphUser {
	private final Map<String, Object> map = new HashMap<String, Object>();

	/** Test only: a user with the given id, name and e-mail (the e-mail may be null). */
	public static GraphUser create(String id, String name, String email) {
		final GraphUser user = new GraphUser();
		user.map.put("id", id);
		user.map.put("name", name);
		if (email != null) {
			user.map.put("email", email);
		}
		return user;
	}

	public String getId() {
		return (String) map.get("id");
	}

	public String getName() {
		return (String) map.get("name");
	}

	public Map<String, Object> asMap() {
		return map;
	}
}
