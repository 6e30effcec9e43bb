/*
 * Mutable model of one news item: setters let code fill it and getters read it back. user_points
 * has no setter and is boxed, so it is null whenever the source leaves it out.
 */
package com.example.ganhenatela.models;

/**
 * A news item with its question. user_points is the user's total that viewed-news sends back.
 */
public class News {
    /**
     * A primitive; HomeActivity reads 0 from NewsDAO as no news left.
     */
    private int id;
    private String title;
    private String image_dir;
    private String content;
    private int points;
    private String question;
    /**
     * Unboxing it while null throws NullPointerException.
     */
    private Integer user_points;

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

    public String getImage_dir() {
        return image_dir;
    }

    public void setImage_dir(String image_dir) {
        this.image_dir = image_dir;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public Integer getUser_points() {
        return user_points;
    }
}
