/*
 * An image view that tints itself grey while pressed. It is its own touch listener: a press
 * applies a gray MULTIPLY filter, and release or cancel removes it. stringTag is a free-form value
 * that is only stored and returned.
 */
package org.normebex.ui.moment.componets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class TouchTintImageView extends ImageView implements View.OnTouchListener {

    private String stringTag;

    public TouchTintImageView(Context context) {
        this(context, null);
    }

    public TouchTintImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchTintImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchListener();
    }

    /**
     * 初始化 OnTouchListener, 给自己设置
     */
    private void initTouchListener() {
        // Any later setOnTouchListener call replaces this listener and ends the tinting.
        this.setOnTouchListener(this);
    }

    public String getStringTag() {
        return stringTag;
    }

    public void setStringTag(String stringTag) {
        this.stringTag = stringTag;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:   // 手指按在上面, 添加滤镜
                setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                break;
            case MotionEvent.ACTION_UP:     // 手指离开, 清除滤镜
            case MotionEvent.ACTION_CANCEL:
                // Color 0 is fully transparent, so the image no longer looks tinted.
                setColorFilter(0);
                break;
        }
        // Returning false leaves the event unconsumed, so normal touch handling such as click
        // listeners still runs.
        return false;
    }
}
