/*
 * Plain holder for one banner's values, set and read through accessors; several getters are named
 * differently from their setters, so getImage returns what setImageBase64 stored, getOrder returns
 * priority and getDuration returns showingDuration.
 */
package com.valritix.mbcphone.structures;

/**
 * One bank banner from the banner configuration: its id, title, link, background colour, image
 * (a base64 data URI), display order and showing time in seconds.
 */
public class Banner {
    /**
     * All fields start null or 0 until set, and no setter checks its value.
     */
    private String id;
    private String name;
    private String link;
    private String backgroundColor;
    private String imageBase64;
    private int priority;
    private int showingDuration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Returns the stored string as given; nothing is decoded here.
     */
    public String getImage() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public int getOrder() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getDuration() {
        return showingDuration;
    }

    public void setShowingDuration(int showingDuration) {
        this.showingDuration = showingDuration;
    }
}
