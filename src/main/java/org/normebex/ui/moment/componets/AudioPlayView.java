package org.normebex.ui.moment.componets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/** The play mark on a moment's video or audio: its icon shows whether the media plays. */
public class AudioPlayView extends ImageView {

    public AudioPlayView(Context context) {
        this(context, null);
    }

    public AudioPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    /**
     * Shows the icon resId; playing marks the view selected (a playing media); animated fades the
     * new icon in.
     */
    public void setPlayIcon(Context context, int resId, boolean playing, boolean animated) {
        setImageDrawable(ContextCompat.getDrawable(context, resId));
        setSelected(playing);
        if (animated) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(150).start();
        } else {
            animate().cancel();
            setAlpha(1f);
        }
    }
}
