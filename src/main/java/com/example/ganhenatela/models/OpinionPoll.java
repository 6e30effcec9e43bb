package com.example.ganhenatela.models;

/**
 * An opinion poll. id 0 means no poll is pending; google_ad 1 asks for a banner and an interstitial.
 */
public class OpinionPoll {
    private int id;
    private String title;
    private int points;
    private int google_ad;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getGoogle_ad() {
        return google_ad;
    }
}
