/*
 * Read-only model; every field is boxed, so any value the reply omits reads as null.
 */
package com.example.ganhenatela.models;

/**
 * A redeem as set-redeem records it. user_points is the user's balance after it.
 */
public class Redeem {
    private Integer id;
    private Integer user_id;
    private Integer redeem_type_id;
    private Integer value;
    private String cellphone;
    /**
     * Taking this as the new balance avoids recomputing it from value on the device.
     */
    private Integer user_points;

    public Integer getId() {
        return id;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public Integer getRedeem_type_id() {
        return redeem_type_id;
    }

    public Integer getValue() {
        return value;
    }

    public String getCellphone() {
        return cellphone;
    }

    public Integer getUser_points() {
        return user_points;
    }
}
