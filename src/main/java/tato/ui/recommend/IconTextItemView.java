package tato.ui.recommend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.myviews.DotCounterView;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Builds a settings-style row in code: an icon at the start, a title shifted past it, an optional
 * divider along the bottom and an optional counter badge at the end. Every gravity and inset flips
 * when LocaleController.isRTL is set. Callers fill the row with setContent and update the badge
 * with setDotCount.
 */
public class IconTextItemView extends FrameLayout {
    private TextView titleView;
    private ImageView iconView;
    private ImageView arrowView;
    private DotCounterView dotCounterView;

    /**
     * Shorthand for a row without a counter badge.
     */
    public IconTextItemView(Context context, boolean devider) {
        this(context, devider, false);
    }

    public void hideArrow() {
        arrowView.setVisibility(GONE);
    }

    /**
     * Needs a view built with hasDot true, because dotCounterView is only created then. A positive
     * count switches the badge to the alert color with white text; zero or less only sets the
     * count.
     */
    public void setDotCount(int count) {
        dotCounterView.setCount(count);
        if(count > 0){
            dotCounterView.setAlertColor();
            dotCounterView.setTextColor(Color.WHITE);
        }
    }

    public  void setContent(Drawable drawable ,String title) {
        iconView.setImageDrawable(drawable);
        titleView.setText(title);
    }

    /**
     * Children are added in the order icon, title, divider, badge. Icon and title share the start
     * edge, centered vertically, and the title's 52 dp start padding keeps its text clear of the
     * icon.
     */
    public IconTextItemView(Context context, boolean devider, boolean hasDot) {
        super(context);
        setPadding(AndroidUtilities.dp(16.0F), 0, AndroidUtilities.dp(16.0F), 0);

        iconView = new ImageView(context);
        iconView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL));
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL));
        titleView.setTextColor(Theme.getColor(Theme.keyTextColor));
        titleView.setPadding(LocaleController.isRTL ? 0 : AndroidUtilities.dp(52), 0, LocaleController.isRTL ? AndroidUtilities.dp(52) : 0, 0);

        arrowView = new ImageView(context);
        arrowView.setLayoutParams(new LayoutParams(AndroidUtilities.dp(16.0F), AndroidUtilities.dp(16.0F),
                (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL));
        arrowView.setImageResource(R.drawable.icon_list_arrow);
        arrowView.setColorFilter(Color.parseColor("#BBBBBB"));

        addView(iconView);
        addView(titleView);

        if (devider) {
            View div = new View(context);
            div.setBackgroundColor(Theme.getColor("key_global_divider"));
            // One unit tall at the bottom, and inset by 52 on the start side only (left, or right
            // in RTL), the same figure as the title's padding.
            addView(div, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM,
                    !LocaleController.isRTL ? 52 : 0, 0, LocaleController.isRTL ? 52 : 0, 0));
        }

        if (hasDot) {
            dotCounterView = new DotCounterView(context);
            dotCounterView.setTextSize(AndroidUtilities.dp(12.0F));
            LayoutParams dotViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
            // The 7 dp gap sits on the badge's end side, between the badge and the row's end
            // padding.
            dotViewParams.setMargins(LocaleController.isRTL ? AndroidUtilities.dp(7.0F) : 0, 0, LocaleController.isRTL ? 0 : AndroidUtilities.dp(7.0F), 0);
            dotCounterView.setLayoutParams(dotViewParams);
            addView(dotCounterView);
        }

        setBackgroundColor(Theme.getColor("dialog_item_background"));
    }
}
