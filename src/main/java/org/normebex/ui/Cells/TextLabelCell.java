/*
 * Builds a row from an inflated layout holding a status indicator, left and right texts, a right
 * image, an arrow and a bottom divider, each kept in a field after lookup. Every setter returns
 * the cell so calls can be chained, and the setters other than the arrow and divider ones can only
 * turn their part on. reset() is the step that hides parts shown by an earlier setup, so it
 * belongs before the setters that describe the new row.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.myviews.StatusView;

import x260ky.m720gs.a2m0t.wz00h.R;

public class TextLabelCell extends LinearLayout {

    private TextView leftText;
    private TextView rightText;
    private ImageView rightImage;
    private ImageView arrow;
    private StatusView statusView;
    private View divider;

    public TextLabelCell(Context context) {
        super(context);

        // With attachToRoot true, the layout's children are added to this cell and the returned
        // view is the cell itself, so the lookups below search this cell.
        View view = LayoutInflater.from(context).inflate(R.layout.text_label_cell_layout, this, true);

        statusView = view.findViewById(R.id.svStatus);
        leftText = view.findViewById(R.id.tvLeft);
        rightText = view.findViewById(R.id.tvRight);
        rightImage = view.findViewById(R.id.ivRight);
        arrow = view.findViewById(R.id.ivArrow);
        divider = view.findViewById(R.id.divider);

        divider.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
        setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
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

    public ImageView getArrow() {
        return arrow;
    }

    public TextView getLeftText() {
        return leftText;
    }

    public TextView getRightText() {
        return rightText;
    }

    public TextLabelCell reset() {
        statusView.setVisibility(GONE);

        leftText.setVisibility(GONE);
        // Compound drawables on the left text are cleared too, since they can be set from outside
        // through getLeftText().
        leftText.setCompoundDrawables(null, null, null, null);

        rightText.setVisibility(GONE);

        rightImage.setVisibility(GONE);
        arrow.setVisibility(GONE);
        // INVISIBLE, not GONE, keeps the space the divider takes in the layout whether or not it
        // is shown.
        divider.setVisibility(INVISIBLE);
        return this;
    }

    public TextLabelCell setRightImage(int resourceId) {
        // Goes through the null-checked helper, which also makes the image visible; reset() hides
        // the image but leaves the old one set.
        setImageResourceIfPresent(resourceId, rightImage);
        return this;
    }

    public TextLabelCell setRightDrawable(Drawable drawable) {
        setImageDrawableIfPresent(drawable, rightImage);
        return this;
    }

    public TextLabelCell setLeftText(CharSequence text) {
        return setLeftTextWithColor(text, Theme.getColor("windowBackgroundWhiteBlackText"));
    }

    public TextLabelCell setLeftTextWithColor(CharSequence text, int color) {
        if (leftText == null) {
            return this;
        }
        leftText.setText(text);
        leftText.setTextColor(color);
        leftText.setVisibility(VISIBLE);
        return this;
    }

    public TextLabelCell setRightText(CharSequence text) {
        // Right text defaults to a grey theme colour, unlike the left text's black.
        return setRightTextWithColor(text, Theme.getColor("key_item_right_text_gray_color"));
    }

    public TextLabelCell setRightTextWithColor(CharSequence text, int color) {
        if (rightText == null) {
            return this;
        }
        rightText.setText(text);
        rightText.setTextColor(color);
        rightText.setVisibility(VISIBLE);
        return this;
    }

    public TextLabelCell setStatus(TLRPC2.OnlineStatus onlineStatus) {
        statusView.setVisibility(VISIBLE);
        statusView.setStatus(onlineStatus);
        return this;
    }

    /**
     * Unlike the text, image and status setters, this one can also hide its part.
     */
    public TextLabelCell setArrowVisible(boolean isVisible) {
        if (isVisible) {
            arrow.setVisibility(VISIBLE);
        } else {
            arrow.setVisibility(GONE);
        }
        return this;
    }

    public TextLabelCell setDividerVisible(boolean isVisible) {
        if (isVisible) {
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(INVISIBLE);
        }
        return this;
    }
}
