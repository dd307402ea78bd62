/*
 * Record of a smoothie offer: id, restaurant id, coordinates, available count, image, start and
 * expiry, and stamps. The coordinates and times stay text, while the count is an Integer.
 */
package com.rennobex.mc.entities;

public class Smoothie {
    private String id;
    private String restaurant_id;
    private String lat;
    private String lon;
    private Integer items_available;
    private String image_url;
    private String starts;
    private String expires;
    private String created;
    private String modified;

    public String getId() {
        return id;
    }

    public String getRestaurantId() {
        return restaurant_id;
    }

    public String getLatitude() {
        return lat;
    }

    public String getLongitude() {
        return lon;
    }

    /**
     * Returns null when the count was never set; unboxing that into an int throws
     * NullPointerException.
     */
    public Integer getItems_available() {
        return items_available;
    }

    public String getImageUrl() {
        return image_url;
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

    public String getModified() {
        return modified;
    }

}
