/*
 * Carries two Integer values, user_points and points_earned, which stay null until their setters
 * are called.
 */
package com.example.ganhenatela.models;

public class Point {
    Integer user_points;
    Integer points_earned;

    public Integer getUser_points() {
        return user_points;
    }

    public void setUser_points(Integer user_points) {
        this.user_points = user_points;
    }

    public Integer getPoints_earned() {
        return points_earned;
    }

    public void setPoints_earned(Integer points_earned) {
        this.points_earned = points_earned;
    }
}
