/*
 * Plain holder for one ad pick, with a getter and setter per field and no other logic, so any
 * defaults or row mapping come from the code that fills it.
 */
package com.example.ganhenatela.models;

/**
 * The next ad to show, read from advertisements and user_advertisements. id is the
 * user-advertisement id and stays 0 when no ad is eligible.
 */
public class UserAdvertisementMessage {
    /**
     * A primitive long, so a new instance reads 0 until setId is called; AdvertisementTest checks
     * getId() against 0 after an ad is viewed.
     */
    private long id;
    /**
     * This is the advertisements row id, kept apart from id; the tests compare it with 1 and 2.
     */
    private int advertisementId;
    private String image_dir;
    private int points;
    private int seconds;
    private String link;
    private int google_ad;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAdvertisementId() {
        return advertisementId;
    }

    public void setAdvertisementId(int advertisementId) {
        this.advertisementId = advertisementId;
    }

    public String getImage_dir() {
        return image_dir;
    }

    public void setImage_dir(String image_dir) {
        this.image_dir = image_dir;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getGoogle_ad() {
        return google_ad;
    }

    public void setGoogle_ad(int google_ad) {
        this.google_ad = google_ad;
    }
}
