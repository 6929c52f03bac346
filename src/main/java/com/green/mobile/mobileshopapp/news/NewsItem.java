/*
 * Holds one news entry's id, date, title and cover photo, all set only in the constructor. Being
 * Serializable, it can be put into an Intent or Bundle extra.
 */
package com.green.mobile.mobileshopapp.news;

import java.io.Serializable;

public class NewsItem implements Serializable {

    private String id;
    private String date;
    private String title;
    private String coverPhoto;

    public NewsItem(String id, String date, String title, String coverPhoto) {
        this.id = id;
        this.date = date;
        this.title = title;
        this.coverPhoto = coverPhoto;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }
}
