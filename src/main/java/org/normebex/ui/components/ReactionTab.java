/*
 * Draws a rounded highlight behind the tab's children, with an opacity that follows a selection
 * progress from 0 to 1. The highlight's colour is read from the theme once, in the constructor.
 */
package org.normebex.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.FrameLayout;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;

/** A tab of the reactions popup: its rounded highlight shows as much as the tab is selected (0 to 1). */
public class ReactionTab extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float selectionProgress;

    public ReactionTab(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; without this the highlight would never be drawn.
        setWillNotDraw(false);
        paint.setColor(Theme.getColor("chat_inReactionButtonBackground"));
    }

    public void setSelectionProgress(float progress) {
        selectionProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (selectionProgress > 0f) {
            // setAlpha replaces the alpha of the theme colour; e.g. progress 0.5 gives (int) 127.5
            // = 127.
            paint.setAlpha((int) (255 * selectionProgress));
            rect.set(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(rect, AndroidUtilities.dp(14), AndroidUtilities.dp(14), paint);
        }
        // Called after the highlight is drawn, so whatever the base class draws lies on top of it.
        super.onDraw(canvas);
    }
}
