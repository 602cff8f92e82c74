/*
 * Value holder for one blood pressure reading with its unit text. The two pressures travel
 * together as one int array.
 */
package com.zenrera.hypertension.entity;

/**
 * One blood pressure record: bpNum is {systolic, diastolic}, state 0..3 normal/mild/moderate/severe, time in epoch ms.
 */
public class BloodPData {

    /**
     * Index 0 is systolic and index 1 is diastolic. The getter returns this same array, so writes
     * to it change the record.
     */
    private int[] bpNum;
    private int state;
    private String unit;
    private long time;

    public int[] getBpNum() {
        return bpNum;
    }

    public void setBpNum(int[] bpNum) {
        this.bpNum = bpNum;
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
