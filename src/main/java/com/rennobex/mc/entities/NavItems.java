/*
 * Three private strings, id, name and parent_id, with no methods at all.
 */
package com.rennobex.mc.entities;

/**
 * A navigation item of the server's list; it is only cached, nothing reads its fields.
 */
public class NavItems {
    private String id;
    private String name;
    private String parent_id;

}
