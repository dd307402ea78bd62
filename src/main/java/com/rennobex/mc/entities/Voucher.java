/*
 * Voucher record tying a name to a restaurant id, with id and stamps as text and no setters.
 * toString prints id, name and both stamps but not restaurant_id, with a null field shown as null.
 */
package com.rennobex.mc.entities;

public class Voucher {
    private String id;
    private String restaurant_id;
    private String name;
    private String created;
    private String modified;

    public String getId() {
        return id;
    }

    public String getRestaurantId()  {
        return restaurant_id;
    }

    public String getName() {
        return name;
    }

    public String getCreated() {
        return created;
    }

    public String getModified() {
        return modified;
    }

    @Override
    public String toString() {
        String str = "(id=" + id+",";
        str += "name=" + name+",";
        str += "created=" + created+",";
        str += "modified=" + modified;

        return str;
    }

}
