/*
 * Links a user id to a smoothie id with a was_claimed value and two stamps, all as text, so
 * callers read the claim state from the stored string. There is no toString override.
 */
package com.rennobex.mc.entities;

public class SmoothieCreated {
    private String id;
    private String user_id;
    private String smoothie_id;
    private String was_claimed;
    private String created;
    private String modified;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return user_id;
    }

    public String getSmoothieId() {
        return smoothie_id;
    }

    public String getWasClaimed() {
        return was_claimed;
    }

    public String getCreated() {
        return created;
    }

    public String getModified() {
        return modified;
    }

}
