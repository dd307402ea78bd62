/*
 * Read-only county: an id and a name with getters only; nothing in the class sets either field.
 */
package com.rennobex.mc.entities;

public class County {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The name, as the county spinner shows it.
     */
    @Override
    public String toString() {
        return name;
    }

}
