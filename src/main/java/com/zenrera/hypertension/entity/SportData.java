package com.zenrera.hypertension.entity;

/**
 * Steps of one day: timestr is the day (yyyy-MM-dd), time the last update in epoch ms.
 */
public class SportData {

    private int stepNum;
    private String timestr;
    private long time;

    public int getStepNum() {
        return stepNum;
    }

    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
    }

    public String getTimestr() {
        return timestr;
    }

    public void setTimestr(String timestr) {
        this.timestr = timestr;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
