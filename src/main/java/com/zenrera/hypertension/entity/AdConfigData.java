/*
 * Plain holder for the server's ad timing values: splash and interstitial gap times and counts,
 * the quick-start switch and a request count, each written through its setter.
 */
package com.zenrera.hypertension.entity;

/**
 * Ad timing settings from the server (stored as "adconfig_datas"). quick_start 0 skips the splash ad.
 */
public class AdConfigData {

    private int splash_gap_time;
    private int splash_add_num;
    private int pop_gap_time;
    private int pop_add_num;
    private int quick_start;
    private int ad_request_num;

    public void setSplash_gap_time(int splash_gap_time) {
        this.splash_gap_time = splash_gap_time;
    }

    public void setSplash_add_num(int splash_add_num) {
        this.splash_add_num = splash_add_num;
    }

    public void setPop_gap_time(int pop_gap_time) {
        this.pop_gap_time = pop_gap_time;
    }

    public void setPop_add_num(int pop_add_num) {
        this.pop_add_num = pop_add_num;
    }

    /**
     * This is the only getter, so quick_start is the one setting that callers can read back from
     * this object.
     */
    public int getQuick_start() {
        return quick_start;
    }

    public void setQuick_start(int quick_start) {
        this.quick_start = quick_start;
    }

    public void setAd_request_num(int ad_request_num) {
        this.ad_request_num = ad_request_num;
    }
}
