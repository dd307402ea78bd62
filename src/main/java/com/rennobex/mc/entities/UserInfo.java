/*
 * Holds a user account record as text behind getters: ids, contact details, opt-in and age values,
 * login name and password, login count and last login, a pending new email, a hash with its
 * expiry, and stamps.
 */
package com.rennobex.mc.entities;

/**
 * There is no toString override, so printing an instance shows the class name and hash code rather
 * than any field.
 */
public class UserInfo {
    private String id;
    private String fbuid;
    private String name;
    private String email;
    private String phone;
    private String optin;
    private String agever;
    private String username;
    private String password;
    private String logins;
    private String last_login;
    private String new_email;
    private String hash;
    private String hash_expires;
    private String created;
    private String modified;


    public String getId() {
        return id;
    }

    public String getFbuId() {
        return fbuid;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getOptin() {
        return optin;
    }

    public String getAgever() {
        return agever;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns the password field exactly as stored; nothing here hashes, masks or clears it.
     */
    public String getPassword() {
        return password;
    }

    public String getLogins() {
        return logins;
    }

    public String getLastLogin() {
        return last_login;
    }

    public String getNewEmail() {
        return new_email;
    }

    public String getHash() {
        return hash;
    }

    public String getHashExpires() {
        return hash_expires;
    }

    public String getCreated() {
        return created;
    }

    public String getModified() {
        return modified;
    }

}
