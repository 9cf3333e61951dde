/*
 * Video control strip. A 48x48 play button sits at the top left and a time label at the top right.
 * A progress bar is not added as a child but drawn and fed touches by this layout, shifted 48dp
 * right. The latest progress is kept in lastProgress and pushed back into the bar on every layout
 * pass. onMeasure sizes the bar from the width the time text leaves over, using the player's
 * duration if setVideoPlayer was called beforehand. Play clicks are forwarded to an optional
 * PlayClickListener.
 */
package org.normebex.ui.moment.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.AndroidUtilitiesLayout;
import org.normebex.ui.components.PlayerController;
import org.normebex.ui.components.ProgressBarView;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class VideoPlayerControlFrameLayout extends FrameLayout {

    private ProgressBarView progressBar;
    private PlayerController videoPlayer;
    private TextView timeLabel;
    private ImageView playButton;
    private PlayClickListener playClickListener;
    /**
     * Last progress value, written by setProgress and by seek-bar drags, and reapplied in
     * onLayout.
     */
    private float lastProgress;

    public VideoPlayerControlFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public VideoPlayerControlFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerControlFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // ViewGroups skip onDraw by default; without this the progress bar, which is not a child
        // view, would never be drawn.
        setWillNotDraw(false);
        progressBar = new ProgressBarView(context);
        progressBar.setColors(0x66ffffff, 0xffffffff, -1);
        progressBar.setDelegate(new ProgressBarView.SeekBarDelegate() {
            @Override
            public void onSeekBarDrag(float progress) {
                // Dragging only records the value; with or without a player, nothing else happens
                // in this delegate.
                lastProgress = progress;
                if (videoPlayer == null) {
                    return;
                }
            }
        });

        timeLabel = new TextView(context);
        timeLabel.setTextColor(0xffffffff);
        timeLabel.setGravity(Gravity.CENTER_VERTICAL);
        timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        addView(timeLabel, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -1.0f, Gravity.RIGHT | Gravity.TOP, 0, 14, 8, 0));

        playButton = new ImageView(context);
        playButton.setScaleType(ImageView.ScaleType.CENTER);
        playButton.setImageResource(R.drawable.inline_video_play);
        addView(playButton, LayoutHelper.createFrame(48, 48, Gravity.LEFT | Gravity.TOP));
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before setPlayClickListener, or after setting null, are ignored.
                if (playClickListener != null) {
                    playClickListener.onPlayClick();
                }
            }
        });
    }

    public ProgressBarView getProgressBar() {
        return progressBar;
    }

    public TextView getTimeLabel() {
        return timeLabel;
    }

    public void setPlayClickListener(PlayClickListener delegate) {
        playClickListener = delegate;
    }

    public void setProgress(float progress) {
        // Stored as well as applied, so the next layout pass does not lose it.
        lastProgress = progress;
        progressBar.setProgress(progress);
    }

    public void setPlayButtonResource(int resid) {
        playButton.setImageResource(resid);
    }

    public void setVideoPlayer(PlayerController videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    public void setTimeText(String text) {
        timeLabel.setText(text);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The 48dp shift matches the play button's width; onTouchEvent subtracts the same amount,
        // so change both together.
        canvas.translate(AndroidUtilities.dp(48), 0);
        progressBar.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each layout pass reapplies the last known progress, so a value set before layout persists.
        progressBar.setProgress(lastProgress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        long duration;
        if (videoPlayer == null) {
            duration = 0;
        } else {
            // The player duration is divided by 1000 and then split into minutes and seconds
            // below. For example, 125000 becomes 125, shown as 02:05.
            duration = (videoPlayer.getDuration())/ 1000;
        }

        // The progress bar takes the width left over by the time label
        Paint textPaint = timeLabel.getPaint();
        // The full duration fills both halves, e.g. 125 gives "02:05 / 02:05". The width measured
        // therefore does not depend on the playback position.
        String timeString = String.format("%02d:%02d / %02d:%02d", duration / 60, duration % 60, duration / 60, duration % 60);
        int timeWidth = (int) Math.ceil(textPaint.measureText(timeString));
        // The bar gets the measured height and a width computed from 64, the layout's measured
        // width and the measured time text.
        progressBar.setSize(AndroidUtilitiesLayout.getAvailableWidth(64.0f, getMeasuredWidth(), timeWidth), getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Touch x is moved into the bar's own coordinates to match the translated drawing.
        if (progressBar.onTouch(event.getAction(), x - AndroidUtilities.dp(48), y)) {
            // Once the bar takes the gesture, parents are asked not to intercept it, so a drag is
            // not taken over by a scrolling container; invalidate redraws the bar.
            getParent().requestDisallowInterceptTouchEvent(true);
            invalidate();
            return true;
        }
        // Touches the bar does not claim fall through to the default FrameLayout handling.
        return super.onTouchEvent(event);
    }

    /**
     * Callback for taps on the play button.
     */
    public interface PlayClickListener {
        void onPlayClick();
    }
}
