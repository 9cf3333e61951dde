/*
 * Runs a background thread that draws onto this surface about every 16 ms for as long as the
 * surface exists, passing each frame the milliseconds elapsed since that thread started. When the
 * surface is created, the subclass's createDrawers is asked for a list: a null list makes every
 * frame call drawCustom, an empty list throws, and any other list is drawn in order. The render
 * loop and surfaceDestroyed share one lock, so stopping waits for any frame in progress to be
 * posted before the surface goes away.
 */
package org.normebex.ui.moment.componets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

public abstract class DrawingSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Called on the render thread, not the UI thread; every drawer in the list gets the same
     * canvas for a frame, in list order.
     */
    public interface FrameDrawer {
        void drawFrame(Canvas canvas, long millisPassed);
    }

    /**
     * Held by the render loop for each whole frame and by surfaceDestroyed while clearing the
     * running flag.
     */
    private final Object lock = new Object();

    private List<FrameDrawer> drawers;

    /**
     * Creates drawers, that will be called in order, given into constructed list.
     * If not overloaded, then drawCustom that we defined below here will be used as custom view logic.
     */
    protected List<FrameDrawer> createDrawers() {
        // Returning null makes each frame use drawCustom; an empty list is rejected when the
        // surface is created.
        return null;
    }

    /**
     * Defines custom drawing logic if createDrawers() is not overloaded
     */
    protected void drawCustom(Canvas canvas, long millisPassed) {

    }

    private RenderThread renderThread;

    public DrawingSurfaceView(Context context) {
        this(context, null, 0);
    }

    public DrawingSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawingSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registering this view as the callback is what starts and stops the render thread with
        // the surface.
        getHolder().addCallback(this);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Asked again on each surface creation, so every new surface gets a fresh drawer list.
        drawers = createDrawers();
        if(drawers != null) {
            if(drawers.isEmpty()) {
                throw new IllegalStateException();
            }
        }
        // A new thread is started for each created surface, since a finished thread cannot be
        // restarted.
        renderThread = new RenderThread(holder);
        renderThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Blocks until a frame being drawn has been posted, so no frame touches the holder after
        // destruction returns.
        synchronized (lock) {
            renderThread.setRunning(false);
        }
    }

    private void drawFrame(Canvas canvas, long millisPassed) {
        if(drawers != null) {
            for (int i = 0, drawersSize = drawers.size(); i < drawersSize; i++) {
                drawers.get(i).drawFrame(canvas, millisPassed);
            }
        } else {
            drawCustom(canvas, millisPassed);
        }
    }

    private class RenderThread extends Thread {
        /**
         * The sleep comes after drawing, so the real rate is below 60 frames per second by the
         * drawing time.
         */
        private static final long FRAME_DELAY_MS = 16;
        /**
         * Read and written only inside the lock, which also makes the change visible to the render
         * thread.
         */
        private boolean running = true;
        private SurfaceHolder holder;

        public RenderThread(SurfaceHolder holder) {
            super("RenderThread");
            this.holder = holder;
        }

        public void setRunning(boolean isRun) {
            running = isRun;
        }

        @Override
        public void run() {
            // Each new thread restarts the elapsed time at zero, so a recreated surface starts its
            // animation over.
            long startTimeMillis = System.currentTimeMillis();
            while(true) {
                synchronized (lock) {
                    if(!running) {
                        return;
                    } else {
                        Canvas canvas = holder.lockCanvas();
                        // lockCanvas can return null while the surface is not ready; the frame is
                        // then skipped and the loop goes on.
                        if (canvas != null) {
                            drawFrame(canvas, System.currentTimeMillis() - startTimeMillis);
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
                try {
                    Thread.sleep(FRAME_DELAY_MS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
