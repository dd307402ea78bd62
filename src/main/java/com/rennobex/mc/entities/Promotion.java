/*
 * Describes a promotion: text, image and button fields, an in-app target, start, expiry and
 * creation stamps, and an attached Nutritional. It is Serializable with no declared
 * serialVersionUID, and the nutrition field's type is Serializable too, so the attached values
 * serialize along with it.
 */
package com.rennobex.mc.entities;

import java.io.Serializable;

public class Promotion implements Serializable {
    private String id;
    private String name;
    private String description;
    private String image_url;
    private String inapp_uri;
    private String button_image_url;
    private String button_text;
    /**
     * starts and expires are kept as text; nothing here compares them with the current time, so
     * callers decide whether the promotion is active.
     */
    private String starts;
    private String expires;
    private String created;
    private Nutritional nutrition;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescr() {
        return description;
    }

    public String getImageUrl() {
        return image_url;
    }

    public String getInappUri() {
        return inapp_uri;
    }

    public String getButtonImageUrl() {
        return button_image_url;
    }

    public String getButtonText() {
        return button_text;
    }

    public String getStarts() {
        return starts;
    }

    public String getExpires() {
        return expires;
    }

    public String getCreated() {
        return created;
    }

    public Nutritional getNutrition() {
        return nutrition;
    }
}
