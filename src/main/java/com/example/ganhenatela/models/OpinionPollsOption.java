/*
 * Read-only model of one poll option: its id and display name.
 */
package com.example.ganhenatela.models;

public class OpinionPollsOption {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
