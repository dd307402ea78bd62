/*
 * Read-only record of id, name, content and image_url; getImageUrl returns the image_url field,
 * and there are no setters.
 */
package com.rennobex.mc.entities;

/**
 * A text page of the server: a name, its text and an image.
 */
public class Generic {
    private String id;
    private String name;
    private String content;
    private String image_url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return image_url;
    }

}
