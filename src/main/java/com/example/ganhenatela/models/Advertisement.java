/*
 * Read-only model of one advertisement from the get-ads reply; it has getters only, so its values
 * come from deserialization. Most numbers are boxed Integer and return null when the reply omits
 * them, so unboxing such a getter into int throws NullPointerException; id is a primitive int.
 */
package com.example.ganhenatela.models;

/**
 * An advertisement as get-ads sends it, with the user-advertisement ids provisioned to the user.
 * status 1 means active.
 */
public class Advertisement {
    private int id;
    private String name;
    private String image_dir;
    private Integer points;
    private Integer seconds;
    private Integer interval;
    private Integer quantity;
    private Integer quantity_users;
    private Integer provisioned;
    private String link;
    private Integer status;
    private String created_at;
    private String updated_at;
    private Integer google_ad;
    private int[] userAdvertisementsIds;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage_dir() {
        return image_dir;
    }

    public Integer getPoints() {
        return points;
    }

    public Integer getSeconds() {
        return seconds;
    }

    public Integer getInterval() {
        return interval;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Integer getQuantity_users() {
        return quantity_users;
    }

    public Integer getProvisioned() {
        return provisioned;
    }

    public String getLink() {
        return link;
    }

    public Integer getStatus() {
        return status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    /**
     * Integer, so == against another Integer compares references; unbox it or use equals.
     */
    public Integer getGoogle_ad() {
        return google_ad;
    }

    /**
     * Empty, never null, when the server sends no ids.
     */
    public int[] getUserAdvertisementsIds() {
        // A new empty array is made on each call while the field is null, so callers can loop over
        // the result with no null check.
        return userAdvertisementsIds == null ? new int[0] : userAdvertisementsIds;
    }
}
