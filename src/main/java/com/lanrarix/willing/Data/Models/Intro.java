package com.lanrarix.willing.Data.Models;

/**
 * One intro page: title, description and the drawable resource id of its image.
 */
public class Intro {
    private String title;
    private String description;
    private int imageID;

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

    public int getImageID() {
        return imageID;
    }

    public void setImageID(int imageID) {
        this.imageID = imageID;
    }
}
