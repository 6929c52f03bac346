/*
 * Holds one news article's content, id, title and date, each starting as an empty string so the
 * getters return a non-null value unless a setter was given null.
 */
package com.green.mobile.mobileshopapp.news;

public class NewsDetail{

    private String content = "";
    private String id = "";
    private String title = "";
    private String date = "";
    public NewsDetail () {}

    public String getContent() {
        return content;
    }

    public void setContent(String sContent) {
        this.content = sContent;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String sID) {
        this.id = sID;
    }

    public String getDate() {
        return date;
    }

    public void setTitle(String sTitle) {
        this.title = sTitle;
    }

    public void setDate(String sNewsDate) {
        this.date = sNewsDate;
    }
}
