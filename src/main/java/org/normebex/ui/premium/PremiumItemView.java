/*
 * Draws one premium feature row: a rounded, tinted icon on the left and, beside it, a title, a
 * description and an optional row comparing free and premium limits. The constructor builds the
 * view tree once. bind then fills it from a PremiumItem, choosing colors by the item's type and
 * hiding the limits row when there is no free value. An optional animated badge, set through the
 * public field, is positioned and drawn over the children on each draw, and is started and stopped
 * with window attachment.
 */
package org.normebex.ui.premium;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.DrawableComponents;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class PremiumItemView extends FrameLayout {
    public PremiumItem data;
    private final TextView titleView;
    private final TextView descriptionView;
    private LinearLayout valuesLayout;
    private TextView freeValueView;
    private TextView premiumValueView;

    private GradientDrawable freeBackground = new GradientDrawable();
    private GradientDrawable premiumBackground = new GradientDrawable();
    private GradientDrawable iconBackground = new GradientDrawable();

    public ImageView iconView;
    private Drawable iconDrawable;

    /**
     * Set by bind; when true, a one-pixel divider is drawn along the bottom.
     */
    boolean drawDivider;

    /**
     * Assigned from outside. It is only started if set before the view is attached, since start
     * runs in onAttachedToWindow.
     */
    public DrawableComponents.AnimatedDrawable badgeDrawable;

    public PremiumItemView(Context context) {
        this(context, null);
    }

    public PremiumItemView(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);

        // Holds the content column. Its 62dp left margin below keeps it clear of the 40dp icon,
        // and the divider also starts at 62dp.
        android.widget.LinearLayout contentLayout = new android.widget.LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(14), AndroidUtilities.dp(6));
        setClipChildren(false);
        contentLayout.setClipChildren(false);

        titleView = new TextView(context);
        titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleView.setTextSize(15);
        titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText", resourcesProvider));
        contentLayout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        descriptionView = new TextView(context);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        descriptionView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText", resourcesProvider));
        descriptionView.setLineSpacing(AndroidUtilities.dp(2), 1f);
        contentLayout.addView(descriptionView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 0, 0f, 1f, 0f, 0f));

        valuesLayout = new LinearLayout(context);
        valuesLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout freeLayout = new LinearLayout(context);
        freeBackground.setColor(Theme.getColor(Theme.key_free));
        // Corner radii run top-left, top-right, bottom-right, bottom-left as x/y pairs, so only
        // the free half's left corners are rounded. The premium half below rounds only its right
        // corners, and together the two halves form one rounded bar.
        freeBackground.setCornerRadii(new float[]{AndroidUtilities.dp(8), AndroidUtilities.dp(8), 0, 0, 0, 0, AndroidUtilities.dp(8), AndroidUtilities.dp(8)});
        freeLayout.setBackground(freeBackground);
        // Each half holds a left-aligned label plus a right-aligned value view that takes the
        // remaining width through weight 1.
        freeLayout.addView(createValueView(context, false, false), LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
        freeValueView = createValueView(context, false, true);
        freeLayout.addView(freeValueView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1f));

        LinearLayout premiumLayout = new LinearLayout(context);
        premiumBackground.setCornerRadii(new float[]{0, 0, AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), 0, 0});
        iconBackground.setCornerRadius(AndroidUtilities.dp(8));
        premiumLayout.setBackground(premiumBackground);
        premiumLayout.addView(createValueView(context, true, false), LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
        premiumValueView = createValueView(context, true, true);
        premiumLayout.addView(premiumValueView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1f));

        valuesLayout.addView(freeLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1f));
        valuesLayout.addView(premiumLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1f));
        contentLayout.addView(valuesLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 32, Gravity.CENTER, 0, 10, 0, 0));

        addView(contentLayout, LayoutHelper.createFrame(-1, -2f, 0, 62f, 8f, 0f, 9f));
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(iconView, LayoutHelper.createFrame(40, 40f, 0, 0f, 14f, 0f, 0f));
    }

    /**
     * Builds one of two kinds of view. With value false it builds a label carrying the localized
     * Premium or PremiumFree string and left padding. Otherwise it builds an empty value view
     * aligned right with right padding. Premium views use white text.
     */
    private TextView createValueView(Context context, boolean premium, boolean value) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(premium ? Color.WHITE : Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setGravity(Gravity.CENTER_VERTICAL | (value ? Gravity.RIGHT : Gravity.LEFT));
        textView.setPadding(value ? 0 : AndroidUtilities.dp(9), 0, value ? AndroidUtilities.dp(9) : 0, 0);
        if (!value) {
            textView.setText(LocaleController.getString(premium ? R.string.Premium : R.string.PremiumFree));
        }
        return textView;
    }

    /**
     * Can be called repeatedly on a reused view; the badge is not touched here.
     */
    public void bind(PremiumItem data, boolean divider) {
        this.data = data;
        titleView.setText(data.title);
        descriptionView.setText(data.description);

        // Types 0 to 10 each map to a fixed opaque tint for the icon background. Any other type
        // gets 0, a fully transparent color, so no background shows.
        int color;
        switch (data.type) {
            case 0:
                color = 0xFFF27C2E;
                break;
            case 1:
                color = 0xFFEA7142;
                break;
            case 2:
                color = 0xFFE06555;
                break;
            case 3:
                color = 0xFFD6556D;
                break;
            case 4:
                color = 0xFFCC4C81;
                break;
            case 5:
                color = 0xFFC44895;
                break;
            case 6:
                color = 0xFFB948A5;
                break;
            case 7:
                color = 0xFFB049B6;
                break;
            case 8:
                color = 0xFFA849C5;
                break;
            case 9:
                color = 0xFF9F4BD5;
                break;
            case 10:
                color = 0xFF924FE2;
                break;
            default:
                color = 0;
                break;
        }
        iconBackground.setColor(color);
        iconView.setBackground(iconBackground);
        iconView.setImageResource(data.icon);
        drawDivider = divider;

        // For type 7 the plain description set above is replaced. Two spaces are appended and the
        // last one is covered by an ImageSpan, leaving one space between the text and the icon.
        if (data.type == 7) {
            SpannableString sb = new SpannableString(data.description + "  ");
            ImageSpan span = new ImageSpan(getContext(), R.drawable.icon_setting_sign_vip_list);
            sb.setSpan(span, sb.length() - 1, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            descriptionView.setText(sb);
        }
        // Shows the limits row only for a non-empty free value. Otherwise GONE removes the row
        // from layout, so it takes no height.
        if (data.hasFreeValue) {
            valuesLayout.setVisibility(View.VISIBLE);
            freeValueView.setText(data.freeValue);
            premiumValueView.setText(data.premiumValue);

            int premiumColor;
            // Only types 0 to 6 have their own premium-half color; other types fall back to the
            // theme's icon color.
            switch (data.type) {
                case 0:
                    premiumColor = 0xFFDE6708;
                    break;
                case 1:
                    premiumColor = 0xFFD6583F;
                    break;
                case 2:
                    premiumColor = 0xFFCD4351;
                    break;
                case 3:
                    premiumColor = 0xFFBC486D;
                    break;
                case 4:
                    premiumColor = 0xFFAF4C91;
                    break;
                case 5:
                    premiumColor = 0xFF9153E6;
                    break;
                case 6:
                    premiumColor = 0xFF825CF0;
                    break;
                default:
                    premiumColor = Theme.getColor(Theme.key_icon);
                    break;
            }
            premiumBackground.setColor(premiumColor);
        } else {
            valuesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Places the badge at its intrinsic size, with its right edge 21dp in from the view's right
     * edge, vertically centered. For example, a 400 by 80 view with a 40 by 20 badge at density 1
     * gives bounds 339, 30, 379, 50. Requires badgeDrawable to be set.
     */
    public void layoutBadge() {
        badgeDrawable.setBounds(getWidth() - badgeDrawable.getIntrinsicWidth() - AndroidUtilities.dp(21), (getHeight() - badgeDrawable.getIntrinsicHeight()) / 2, getWidth() - AndroidUtilities.dp(21), (getHeight() + badgeDrawable.getIntrinsicHeight()) / 2);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The badge and divider are drawn after the children, so they appear on top. Bounds and
        // color are recomputed on every draw, so size and theme changes apply without rebinding.
        super.dispatchDraw(canvas);
        if (badgeDrawable != null) {
            layoutBadge();
            badgeDrawable.setColor(Theme.getColor(Theme.key_badge));
            badgeDrawable.draw(canvas);
        }
        if (drawDivider) {
            // Draws a one-pixel strip along the bottom edge, starting 62dp from the left to line
            // up with the text column.
            canvas.drawRect(AndroidUtilities.dp(62), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight(), Theme.dividerPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Starts the badge animation when the view enters a window. onDetachedFromWindow stops it,
        // pairing each start with a stop.
        if (badgeDrawable != null) {
            badgeDrawable.start();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (badgeDrawable != null) {
            badgeDrawable.stop();
        }
        super.onDetachedFromWindow();
    }
}
