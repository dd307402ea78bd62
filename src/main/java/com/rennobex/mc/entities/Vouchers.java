/*
 * Voucher listing entry with its own id, a separate voucher_id, restaurant id, name, image URL,
 * expiry and stamps, all as text. It has no setters, so fields stay null until assigned from
 * outside.
 */
package com.rennobex.mc.entities;

public class Vouchers {
    private String id;
    private String name;
    private String voucher_id;
    private String restaurant_id;
    private String image_url;
    /**
     * expires is text; nothing here compares it with the current time.
     */
    private String expires;
    private String created;
    private String modified;

    public String getId() {
        return id;
    }

    public String getVoucherId() {
        return voucher_id;
    }

    public String getRestaurantId()  {
        return restaurant_id;
    }

    public String getImageUrl()  {
        return image_url;
    }

    public String getName() {
        return name;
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

    /**
     * Prints id, name and both stamps only; voucher_id, restaurant_id, image_url and expires are
     * left out.
     */
    @Override
    public String toString() {
        String str = "(id=" + id+",";
        str += "name=" + name+",";
        str += "created=" + created+",";
        str += "modified=" + modified;

        return str;
    }

}
