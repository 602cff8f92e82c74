/*
 * Drives a repeating short vibration on a background Timer thread. Start schedules a 50 ms pulse
 * every 1550 ms, beginning immediately; stop cancels the timer and any pulse in progress. The
 * isVibrating flag makes a repeated start or stop do nothing, and start also does nothing on a
 * device without a vibrator.
 */
package com.zenrera.hypertension.utils;

import android.content.Context;
import android.os.Vibrator;

import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatVibrator {
    private Vibrator vibrator;
    private Timer timer;
    private long vibrationDuration = 50;  // Duration of each vibration
    private long interval = 1500;  // Pause between vibrations in milliseconds

    private boolean isVibrating = false;

    public HeartbeatVibrator(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void startHeartbeatVibration() {
        if (!isVibrating && vibrator.hasVibrator()) {
            isVibrating = true;
            timer = new Timer();
            // The period adds the pulse length to the pause, so each gap stays 1500 ms; fixed-rate
            // scheduling runs late pulses in quick succession if the timer thread was delayed.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    vibrator.vibrate(vibrationDuration);
                }
            }, 0, vibrationDuration + interval);  // Start immediately and repeat every total interval
        }
    }

    public void stopHeartbeatVibration() {
        if (isVibrating) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            vibrator.cancel();
            isVibrating = false;
        }
    }


}
