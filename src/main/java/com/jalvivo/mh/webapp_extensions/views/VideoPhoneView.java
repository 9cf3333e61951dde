/*
 * Keeps a given TextView showing the current clock time as hours and minutes, and redraws it on
 * each tick of a one-minute interval timer. getSystemInfo shows the time once, startTimerGetInfo
 * attaches the tick listener and starts the timer, and destroyView cancels the timer.
 */
package com.jalvivo.mh.webapp_extensions.views;

import android.content.Context;
import android.widget.TextView;

import com.common.use.util.IntervalTimer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoPhoneView {
    private Context mContext;
    private TextView tvSystemTime;
    private IntervalTimer timerHandler;

    public VideoPhoneView(TextView tvSystemTime, Context context) {
        super();

        this.tvSystemTime = tvSystemTime;
        this.mContext = context;
        // ticks once a minute, effectively without end
        timerHandler = new IntervalTimer(Integer.MAX_VALUE, 60000L);
    }

    public void getSystemInfo() {
        setSystemTime();
    }

    static void refreshSystemTime(VideoPhoneView videoPhoneView) {
        videoPhoneView.setSystemTime();
    }

    private void setSystemTime() {
        long currentTime = System.currentTimeMillis();
        // The pattern gives 24-hour time in the device's default time zone, so 2:05 pm prints as
        // "14:05". A new formatter is created on every call.
        DateFormat formatter = new SimpleDateFormat("HH:mm");
        try {
            Date currentDate = new Date(currentTime);
            String dateString = formatter.format(currentDate);
            tvSystemTime.setText(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startTimerGetInfo(){
        timerHandler.setTimerListener(new IntervalTimer.TimerListener() {
            @Override
            public void execInterval(int tick) {
                // Each tick simply reads the clock again, and the tick number is not used.
                VideoPhoneView.refreshSystemTime(VideoPhoneView.this);
            }

            @Override
            public void autoFinish() {
            }
        });
        timerHandler.start();
    }

    public void destroyView(){
        timerHandler.cancel();
    }
}
