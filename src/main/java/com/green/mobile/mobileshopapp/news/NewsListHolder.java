/*
 * Wraps a news item list in one Serializable object so it can go into a Bundle as a single value;
 * the list reference is kept as given.
 */
package com.green.mobile.mobileshopapp.news;

import java.io.Serializable;
import java.util.List;

public class NewsListHolder implements Serializable{

    private List<NewsItem> items;
    public NewsListHolder (List<NewsItem> items) {
        this.items = items;
    }

    public List<NewsItem> getItems() {
        return items;
    }
}
