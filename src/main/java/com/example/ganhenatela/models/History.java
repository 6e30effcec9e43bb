package com.example.ganhenatela.models;

/**
 * One month of the point history. rescue is true for points spent on a redeem.
 */
public class History {
    private String month;
    private Integer points;
    private Boolean rescue;

    public String getMonth() {
        return month;
    }

    public Integer getPoints() {
        return points;
    }

    public Boolean getRescue() {
        return rescue;
    }
}
