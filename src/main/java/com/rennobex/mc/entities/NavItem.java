/*
 * Navigation node set in one step by its constructor from id, name and parent id, with getters
 * only. Nothing here checks that parent_id matches another item's id or is non-null.
 */
package com.rennobex.mc.entities;

public class NavItem {
    private String id;
    private String name;
    private String parent_id;

    public NavItem(String id, String name, String parent_id) {
        this.id = id;
        this.name = name;
        this.parent_id = parent_id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parent_id;
    }

    @Override
    public String toString() {
        String str = "(id=" + id+",";
        str += "name=" + name+",";
        str += "parent_id=" + parent_id;

        return str;
    }

}
