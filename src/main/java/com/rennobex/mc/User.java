/*
 * Plain bean of five strings. McApplication.setUser copies every getter into the default
 * preferences, so a new field is persisted only if that method writes it too, while loadUser keeps
 * the object in memory only.
 */
package com.rennobex.mc;

/**
 * The app's user as kept by McApplication and stored in the preferences. fbuid is set for a
 * Facebook login, pass for an e-mail login.
 */
public class User {
	private String id;
	private String name;
	private String email;
	private String pass;
	private String fbuid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getFbuid() {
		return fbuid;
	}

	public void setFbuid(String fbuid) {
		this.fbuid = fbuid;
	}
}
