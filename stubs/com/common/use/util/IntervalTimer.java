// Stand-in for the web-app SDK's timer (com.common.use.util), which is not served: calls the
// listener every interval on the main thread, count times, then autoFinish; cancel stops it.
package com.common.use.util;

import android.os.Handler;
import android.os.Looper;

public class IntervalTimer {
    private final int count;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimerListener listener;
    private int tick;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            tick++;
            if (listener != null) {
                listener.execInterval(tick);
            }
            if (tick < count) {
                handler.postDelayed(this, interval);
            } else if (listener != null) {
                listener.autoFinish();
            }
        }
    };

    public IntervalTimer(int count, long interval) {
        this.count = count;
        this.interval = interval;
    }

    public void setTimerListener(TimerListener listener) {
        this.listener = listener;
    }

    public void start() {
        cancel();
        tick = 0;
        handler.postDelayed(step, interval);
    }

    public void cancel() {
        handler.removeCallbacks(step);
    }

    public interface TimerListener {
        void execInterval(int tick);

        void autoFinish();
    }
}
