/*
 * Estimates walking distance and time from a step count using fixed averages of 0.762 m per step
 * and 1.4 m per second, and returns the time as an HH:MM:SS string.
 */
package com.zenrera.hypertension.utils;

public class WalkingCalculator {

    private static final double AVG_WALKING_SPEED = 1.4; // 平均步行速度（米/秒）
    private static final double AVG_STEP_LENGTH = 0.762; // 平均步长（米）
    private static final double CALORIES_PER_MINUTE = 3.5; // 每分钟燃烧的卡路里数（近似值）



    public static String calculateWalkingTimeInSeconds(int steps) {
        double distance = calculateDistance(steps);
        // The distance is in kilometres, so it is scaled back to metres before dividing by speed:
        // 1000 steps give 0.762 km, 762 / 1.4 ≈ 544.3 s, rounded to 544, formatted "00:09:04".
        int totalSeconds = (int) Math.round(distance * 1000 / AVG_WALKING_SPEED);
        return formatTime(totalSeconds);
    }

    private static String formatTime(int totalSeconds) {
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        // Hours do not wrap at 24; %02d pads to at least two digits but allows more.
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }


    public static double calculateCaloriesBurned(int durationInMinutes) {
        double hours = durationInMinutes / 60.0;
        return hours * CALORIES_PER_MINUTE;
    }



    public static double calculateDistance(int steps) {
        double distance = steps * AVG_STEP_LENGTH / 1000.0; // 将米转换为千米
        return distance;
    }



}
