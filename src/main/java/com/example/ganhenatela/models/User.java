/*
 * Mutable model shared by the local store and the server replies: UserDAO returns it, Retrofit
 * fills it, and setters let code build or change one. Screens read points, token, id and migrated
 * from the copy UserDAO returns; a setter changes only this object, not the stored row.
 * invitation_won and invitation_code have getters only.
 */
package com.example.ganhenatela.models;

/**
 * The signed-in user, an invitee or a server reply. id 0 means no user; a reply with id 0 carries
 * its message in name. token is stored with its "Bearer " prefix.
 */
public class User {
    private int id;
    private String name;
    private String email;
    private int datebirth;
    private String cellphone;
    private String ddd;
    private String genre;
    private String operator;
    private String uid;
    /**
     * InstallAppActivity and HomeActivity pass it to the API exactly as stored.
     */
    private String token;
    /**
     * HomeActivity shows this value through R.string.points.
     */
    private int points;
    /**
     * HomeActivity shows DialogOldUser whenever this is 1.
     */
    private int migrated;
    private int invitation_won;
    private String invitation_code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getDatebirth() {
        return datebirth;
    }

    public void setDatebirth(int datebirth) {
        this.datebirth = datebirth;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getDdd() {
        return ddd;
    }

    public void setDdd(String ddd) {
        this.ddd = ddd;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getMigrated() {
        return migrated;
    }

    public void setMigrated(int migrated) {
        this.migrated = migrated;
    }

    public int getInvitation_won() {
        return invitation_won;
    }

    public String getInvitation_code() {
        return invitation_code;
    }

    /**
     * The name, which the invited-friends filter matches against.
     */
    @Override
    public String toString() {
        // Returns null when name was never set.
        return name;
    }
}
