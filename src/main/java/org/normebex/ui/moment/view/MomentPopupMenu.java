package org.normebex.ui.moment.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * A layer over a feed cell that shows a Delete bubble at a point; a tap on the bubble tells the
 * listener, a tap anywhere else only closes it.
 */
public class MomentPopupMenu extends FrameLayout {

    public interface DeleteListener {
        void onDelete();
    }

    private final TextView bubble;
    private DeleteListener listener;

    public MomentPopupMenu(Context context) {
        super(context);
        setVisibility(GONE);
        bubble = new TextView(context);
        bubble.setText(LocaleController.getString("Delete", R.string.Delete));
        bubble.setTextColor(Color.WHITE);
        bubble.setBackgroundColor(0xcc333333);
        bubble.setGravity(Gravity.CENTER);
        bubble.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(6), AndroidUtilities.dp(12), AndroidUtilities.dp(6));
        addView(bubble, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
        bubble.setOnClickListener(v -> {
            setVisibility(GONE);
            if (listener != null) {
                listener.onDelete();
            }
        });
        setOnClickListener(v -> setVisibility(GONE));
    }

    public void setDeleteListener(DeleteListener listener) {
        this.listener = listener;
    }

    /** Shows the bubble centred on x (in the window) and above y (in this layer). */
    public void showAt(int x, int y) {
        int[] own = new int[2];
        getLocationInWindow(own);
        bubble.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        bubble.setTranslationX(x - own[0] - bubble.getMeasuredWidth() / 2f);
        bubble.setTranslationY(y - bubble.getMeasuredHeight() - AndroidUtilities.dp(4));
        setVisibility(View.VISIBLE);
    }
}
