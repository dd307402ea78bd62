/*
 * Records that a user received a restaurant voucher: its id, user id, voucher id and creation
 * stamp as text, with getters only and no modified stamp.
 */
package com.rennobex.mc.entities;

public class VoucherCreated {
    private String id;
    private String restaurant_voucher_id;
    private String user_id;
    private String created;

    public String getId() {
        return id;
    }

    public String getUserId()  {
        return user_id;
    }

    public String getRestaurantVoucherId() {
        return restaurant_voucher_id;
    }

    public String getCreated() {
        return created;
    }

}
