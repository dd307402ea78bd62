/*
 * Read-only menu category: an id and a name, getters only.
 */
package com.rennobex.mc.entities;

public class MenuCategories {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
