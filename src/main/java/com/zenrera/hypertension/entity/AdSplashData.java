package com.zenrera.hypertension.entity;

/**
 * Splash ad pacing (stored as "adsplash_datas"): gap and total_time in seconds, time of the last show in epoch ms.
 */
public class AdSplashData {

    private int splash_gap_time;
    private int splash_add_num;
    private int total_time;
    private long time;

    public int getSplash_gap_time() {
        return splash_gap_time;
    }

    public void setSplash_gap_time(int splash_gap_time) {
        this.splash_gap_time = splash_gap_time;
    }

    public int getSplash_add_num() {
        return splash_add_num;
    }

    public void setSplash_add_num(int splash_add_num) {
        this.splash_add_num = splash_add_num;
    }

    public int getTotal_time() {
        return total_time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
