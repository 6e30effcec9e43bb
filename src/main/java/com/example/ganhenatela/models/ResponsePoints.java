package com.example.ganhenatela.models;

/**
 * Reply of app-installed: the points earned and the user's new total.
 */
public class ResponsePoints {
    private Integer points;
    private Integer user_points;

    public Integer getPoints() {
        return points;
    }

    public Integer getUser_points() {
        return user_points;
    }
}
