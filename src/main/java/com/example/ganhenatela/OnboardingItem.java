/*
 * Plain holder for one onboarding page, filled through its setters by whatever builds the list and
 * read back through its getters.
 */
package com.example.ganhenatela;

/**
 * One onboarding page: texts, drawables, and its 1-based position in actual.
 */
public class OnboardingItem {
    private String title;
    private String description;
    /**
     * image and background hold drawable resource ids, not bitmaps.
     */
    private int image;
    private int background;
    private int indicator_1;
    private int indicator_2;
    private int indicator_3;
    /**
     * 1 for the first page, so a test for the first page compares with 1, not 0.
     */
    private int actual;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public void setIndicator_1(int indicator_1) {
        this.indicator_1 = indicator_1;
    }

    public void setIndicator_2(int indicator_2) {
        this.indicator_2 = indicator_2;
    }

    public void setIndicator_3(int indicator_3) {
        this.indicator_3 = indicator_3;
    }

    public int getActual() {
        return actual;
    }

    public void setActual(int actual) {
        this.actual = actual;
    }
}
