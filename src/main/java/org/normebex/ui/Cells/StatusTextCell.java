/*
 * Lays out a 16dp status indicator followed by a text label in one horizontal row. Callers chain
 * clear() to hide both parts, then setText, setTextWithColor or setStatus, each of which makes
 * only its own part visible again, so a part not set after clear() stays hidden.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.myviews.StatusView;

public class StatusTextCell extends LinearLayout {

	private StatusView statusView;
	private TextView textView;

	public StatusTextCell(Context context) {
		super(context);

		setOrientation(HORIZONTAL);

		statusView = new StatusView(context);

		textView = new TextView(context);
		// The one-argument setTextSize uses scaled pixels, so this 12 follows the user's font
		// scale.
		textView.setTextSize(12);
		textView.setTextColor(Color.parseColor("#222222"));
		// Left padding keeps 8dp between the status indicator and the text.
		textView.setPadding(AndroidUtilities.dp(8), 0, 0, 0);

		addView(statusView, LayoutHelper.createLinear(16, 16));
		addView(textView);
	}

	private void setImageResourceIfPresent(int resourceId, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		imageView.setImageResource(resourceId);
		imageView.setVisibility(VISIBLE);
	}

	private void setImageDrawableIfPresent(Drawable drawable, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		imageView.setImageDrawable(drawable);
		imageView.setVisibility(VISIBLE);
	}

	public TextView getTextView() {
		return textView;
	}

	public StatusTextCell clear() {
		statusView.setVisibility(GONE);
		textView.setVisibility(GONE);
		// Removes compound drawables so none added to the text through getTextView() carry over to
		// the next setup.
		textView.setCompoundDrawables(null, null, null, null);
		return this;
	}

    public StatusTextCell setText(CharSequence text) {
        // The theme's black text colour replaces the #222222 set in the constructor whenever this
        // method is used.
        return setTextWithColor(text, Theme.getColor("windowBackgroundWhiteBlackText"));
    }

    public StatusTextCell setTextWithColor(CharSequence text, int color) {
        if (textView == null) {
            return this;
		}
        textView.setText(text);
        textView.setTextColor(color);
        textView.setVisibility(VISIBLE);
        return this;
    }

    public StatusTextCell setStatus(TLRPC2.OnlineStatus onlineStatus) {
        statusView.setVisibility(VISIBLE);
        statusView.setStatus(onlineStatus);
        return this;
    }
}
