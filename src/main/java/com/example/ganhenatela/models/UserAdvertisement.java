/*
 * Holds the same fields as the columns of the user_advertisements table, through plain getters and
 * setters.
 */
package com.example.ganhenatela.models;

public class UserAdvertisement {

    /**
     * A long, matching the long user_advertisements_id that UserAdvertisementDAO.insert writes
     * into the id column.
     */
    private long id;
    private int advertisement_id;
    private int points;
    /**
     * UserAdvertisementDAO writes 0 here on insert and 1 once the advertisement is viewed.
     */
    private int status;
    private int status_server;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAdvertisement_id() {
        return advertisement_id;
    }

    public void setAdvertisement_id(int advertisement_id) {
        this.advertisement_id = advertisement_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus_server() {
        return status_server;
    }

    public void setStatus_server(int status_server) {
        this.status_server = status_server;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
