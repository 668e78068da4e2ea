package com.melsarix.freeapps.kahani.model;

import com.orm.SugarRecord;

/**
 * A story in the local store; n is 0 for a bundled story and 1 for one downloaded from the server.
 */
public class Item extends SugarRecord {

    String title;
    String shortText;
    String fullText;
    boolean readed;
    int n;

    public Item() {
    }

    public Item(String title, String shortText, String fullText, boolean readed, int n) {
        this.title = title;
        this.shortText = shortText;
        this.fullText = fullText;
        this.readed = readed;
        this.n = n;
    }

    public String getTitle() {
        return title;
    }

    public String getShortText() {
        return shortText;
    }

    public String getFullText() {
        return fullText;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }
}
