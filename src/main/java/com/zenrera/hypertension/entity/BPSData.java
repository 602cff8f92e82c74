package com.zenrera.hypertension.entity;

/**
 * One shortcut card on a home page: icon and background drawable ids, name and description.
 */
public class BPSData {

    private int imageId;
    private int color;
    private String name;
    private String desc;

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
