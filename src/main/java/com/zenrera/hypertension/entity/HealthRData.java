/*
 * Value holder for one heart rate session: its average, highest and lowest readings, a state, the
 * unit text and when it was taken.
 */
package com.zenrera.hypertension.entity;

/**
 * One heart rate record: average, maximum and minimum; state -1 slow, 0 normal, 1 fast; time in epoch ms.
 */
public class HealthRData {

    /**
     * The average. ResultActivity splits a measured average into under 60 slow, 60 to 100 normal
     * and above 100 fast.
     */
    private int hrNum;
    private int maxNum;
    private int minNum;
    private int state;
    private String unit;
    /**
     * ToolUtils.filterHealthRDataByTime keeps the record when this is at or after local midnight
     * of the first day in range.
     */
    private long time;

    public int getHrNum() {
        return hrNum;
    }

    public void setHrNum(int hrNum) {
        this.hrNum = hrNum;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public int getMinNum() {
        return minNum;
    }

    public void setMinNum(int minNum) {
        this.minNum = minNum;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
