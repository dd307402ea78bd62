/*
 * Lightweight menu entry holding only id, category id, name and the two stamps as text, without
 * nutrient or allergen fields. Fields start null because nothing here sets them, and toString
 * prints all five, with a null shown as the word null.
 */
package com.rennobex.mc.entities;

public class MenuItems {
    private String id;
    private String menu_category_id;
    private String name;
    private String created;
    private String modified;

    public String getId() {
        return id;
    }

    public String getMenuCategoryId() {
        return menu_category_id;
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
        str += "menu_category_id=" + menu_category_id+",";
        str += "name=" + name+",";
        str += "created=" + created+",";
        str += "modified=" + modified;

        return str;
    }

}
