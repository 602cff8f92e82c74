package com.zenrera.hypertension.entity;

/**
 * Time (epoch ms) and count of the main screen's ad (stored as "mainad_data").
 */
public class MainAdData {

    private long time;
    private int count;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
