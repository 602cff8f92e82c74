/*
 * Holds one sport tip's title and body text for display.
 */
package com.zenrera.hypertension.entity;

/**
 * One sport tip: title and description.
 */
public class SportKnowData {

    private String title;
    private String desc;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
