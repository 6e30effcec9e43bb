package com.example.ganhenatela.models;

/**
 * Reply of reset-code and reset-token: status "1" on success, "0" otherwise.
 */
public class ResetPassword {
    private String status;

    public String getStatus() {
        return status;
    }
}
