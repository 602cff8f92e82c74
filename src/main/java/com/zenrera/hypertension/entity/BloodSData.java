/*
 * Value holder for one blood sugar reading. The value is a BigDecimal, so a decimal reading keeps
 * its digits exactly.
 */
package com.zenrera.hypertension.entity;

import java.math.BigDecimal;

/**
 * One blood sugar record: state -1 low, 0 normal, 1 high; time in epoch ms.
 */
public class BloodSData {

    /**
     * Null until set. Compare values with compareTo, not equals: equals also weighs the scale, so
     * 5.0 and 5.00 are not equal.
     */
    private BigDecimal bsNum;
    private int state;
    private String unit;
    private long time;

    public BigDecimal getBsNum() {
        return bsNum;
    }

    public void setBsNum(BigDecimal bsNum) {
        this.bsNum = bsNum;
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
