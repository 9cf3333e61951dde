/*
 * The constructor starts the thread, and run builds the looper and handler and then opens the
 * latch. Each post waits on that latch first, so a task posted right after construction waits for
 * the handler instead of finding it null. An interrupted wait logs and drops the task, returning
 * false.
 */
package org.normebex.messenger;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/** A named background thread with its own looper that runs posted tasks one after another. */
public class DispatchQueue extends Thread {

    private volatile Handler handler;
    private final CountDownLatch syncLatch = new CountDownLatch(1);

    public DispatchQueue(final String threadName) {
        setName(threadName);
        setDaemon(true);
        start();
    }

    public boolean postRunnable(Runnable runnable) {
        return postRunnable(runnable, 0);
    }

    public boolean postRunnable(Runnable runnable, long delay) {
        try {
            syncLatch.await();
        } catch (InterruptedException e) {
            FileLog.e(e);
            return false;
        }
        if (delay <= 0) {
            return handler.post(runnable);
        }
        return handler.postDelayed(runnable, delay);
    }

    /** Drops the tasks still waiting. */
    public void cleanupQueue() {
        // Before the thread has built its handler there is nothing queued to drop.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper());
        syncLatch.countDown();
        Looper.loop();
    }
}
