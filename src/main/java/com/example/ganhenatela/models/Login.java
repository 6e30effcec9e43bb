package com.example.ganhenatela.models;

/**
 * Reply of sign-in, refresh-token and reset-password. accessToken comes without the "Bearer "
 * prefix.
 */
public class Login {
    private String accessToken;
    private User user;

    public String getAccessToken() {
        return accessToken;
    }

    public User getUser() {
        return user;
    }
}
