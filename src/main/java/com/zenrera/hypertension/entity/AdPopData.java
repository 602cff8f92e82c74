package com.zenrera.hypertension.entity;

/**
 * Interstitial ad pacing (stored as "adpop_datas"): gap and total_time in seconds, time of the last show in epoch ms.
 */
public class AdPopData {

    private int pop_gap_time;
    private int pop_add_num;
    private int total_time;
    private long time;

    public int getPop_gap_time() {
        return pop_gap_time;
    }

    public void setPop_gap_time(int pop_gap_time) {
        this.pop_gap_time = pop_gap_time;
    }

    public int getPop_add_num() {
        return pop_add_num;
    }

    public void setPop_add_num(int pop_add_num) {
        this.pop_add_num = pop_add_num;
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
