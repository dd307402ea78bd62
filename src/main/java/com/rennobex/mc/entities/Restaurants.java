/*
 * A shorter restaurant record with id, store name, county id and stamps as text. Fields stay null
 * until assigned from outside these methods, and toString shows every field except county_id.
 */
package com.rennobex.mc.entities;

public class Restaurants {
    private String id;
    private String storename;
    private String created;
    private String modified;
    private String county_id;

    public String getId() {
        return id;
    }

    public String getStorename() {
        return storename;
    }

    public String getCreated() {
        return created;
    }

    public String getModified() {
        return modified;
    }

    public String getCountyId() {
        return county_id;
    }

    @Override
    public String toString() {
        String str = "(id=" + id+",";
        str += "storename=" + storename+",";
        str += "created=" + created+",";
        str += "modified=" + modified;

        return str;
    }

}
