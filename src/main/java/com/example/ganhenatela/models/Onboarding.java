package com.example.ganhenatela.models;

//Exemplo
//Já viu o onboarding 1/Onboarding 2/...
public class Onboarding {
    /**
     * Defaults to 0 until setViewed is called.
     */
    private int viewed;

    public int getViewed() {
        return viewed;
    }

    public void setViewed(int viewed) {
        this.viewed = viewed;
    }
}
