/*
 * Holds one app entry with a name, icon path, package name and points, plus an id that only setId
 * assigns.
 */
package com.example.ganhenatela.models;

public class App {
    private Integer id;
    private String name;
    private String icon_dir;
    private String package_name;
    private Integer points;

    /**
     * Leaves package_name, points and id null, so callers of their getters must handle null.
     */
    public App(String name, String icon_dir){
        this.name = name;
        this.icon_dir = icon_dir;
    }

    /**
     * id is still null here; it is assigned only through setId.
     */
    public App(String name, String icon_dir, String package_name, Integer points) {
        this.name = name;
        this.icon_dir = icon_dir;
        this.package_name = package_name;
        this.points = points;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon_dir() {
        return icon_dir;
    }

    public void setIcon_dir(String icon_dir) {
        this.icon_dir = icon_dir;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }
}
