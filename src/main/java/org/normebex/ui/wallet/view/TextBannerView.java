/*
 * Rotating text banner. A ViewFlipper fills the layout with one child per item, and a Runnable
 * that reposts itself advances it on the UI thread. setItems or setItemsWithIcon rebuild the
 * children and start the timer, pause and resume stop or restart it, and a click reports the shown
 * item to the listener. Child order must match the items list, because the displayed child index
 * is used to look up the clicked item.
 */
package org.normebex.ui.wallet.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.ListUtils;
import org.normebex.ui.wallet.model.WalletModel;

import x260ky.m720gs.a2m0t.wz00h.R;

public class TextBannerView extends RelativeLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_PAUSED = 2;

    private static final int ALIGN_START = 0;
    private static final int ALIGN_END = 1;
    private static final int ALIGN_CENTER = 2;
    private static final int ALIGN_STRETCH = 3;

    // configs
    private int intervalMs = 5000;
    private boolean singleLine = true;
    private int textColor = Theme.getColor("key_walletAssetText");
    private int textSize = 12;
    private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    private boolean autoStart = false;
    private int startIndex = 0;
    @androidx.annotation.AnimRes
    private int inAnimRes = R.anim.anim_right_in;
    @androidx.annotation.AnimRes
    private int outAnimRes = R.anim.anim_left_out;

    private List<WalletModel.AssetDetails.AssetInfoItem> items;
    /**
     * One shared instance, so scheduleFlip and cancelFlip act on the same Runnable that FlipTask
     * reposts.
     */
    private FlipTask flipTask = new FlipTask();
    private ViewFlipper flipper;
    private OnBannerClickListener listener;
    /**
     * Applied to both animations and added to the gap after each flip. With the defaults, the
     * first flip comes 5000 ms after scheduling and every later one 5500 ms apart.
     */
    private int animDurationMs = 500;
    private int textStyle = Typeface.NORMAL;

    public TextBannerView(Context context) {
        this(context, null);
    }

    public TextBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs, 0);
    }

    private void setup(Context context, AttributeSet attrs, int defStyle) {

        inAnimRes = R.anim.anim_bottom_in;
        outAnimRes = R.anim.anim_top_out;

        flipper = new ViewFlipper(getContext());
        flipper.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(flipper);

        // items is still null at this point, so nothing is scheduled; the timer first starts from
        // setItems or setItemsWithIcon.
        scheduleFlip();

        flipper.setOnClickListener(this::onItemClicked);
    }

    private void onItemClicked(View v) {
        // The displayed child index is used as the item index; nothing is reported unless a
        // listener is set and the list is non-empty.
        int index = flipper.getDisplayedChild();
        if (listener != null && items != null && items.size() > 0)
            listener.onLinkClicked(items.get(index).getLink(), index);
    }

    /**
     * Loads fresh Animation objects on each call and replaces their resource durations with
     * animDurationMs.
     */
    private void setAnimations(@androidx.annotation.AnimRes int inAnimationIdx, @androidx.annotation.AnimRes int outAnimationIdx) {


        Animation inAnim = AnimationUtils.loadAnimation(getContext(), inAnimationIdx);
        inAnim.setDuration(animDurationMs);
        flipper.setInAnimation(inAnim);

        Animation outAnim = AnimationUtils.loadAnimation(getContext(), outAnimationIdx);
        outAnim.setDuration(animDurationMs);
        flipper.setOutAnimation(outAnim);
    }

    private void bindItem(TextView tv, int itemIdx) {
        tv.setText(items.get(itemIdx).getTitle());

        tv.setSingleLine(singleLine);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextColor(textColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        tv.setGravity(gravity);

        tv.setTypeface(null, textStyle);
    }

    public void pause() {
        cancelFlip();
    }

    public void resume() {
        scheduleFlip();
    }

    /**
     * A null or empty list still replaces items but keeps the existing children. scheduleFlip then
     * schedules nothing, because it needs two or more items.
     */
    public void setItems(List<WalletModel.AssetDetails.AssetInfoItem> newItems) {
        items = newItems;
        if (ListUtils.isNotEmpty(newItems)) {
            TextView tv;
            flipper.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                tv = new TextView(getContext());

                bindItem(tv, i);
                flipper.addView(tv, i);
            }
        }

        scheduleFlip();
    }

    public void setItemsWithIcon(List<WalletModel.AssetDetails.AssetInfoItem> newItems, Drawable dr, int drawableSize, int gravity) {
        items = newItems;
        // Unlike setItems, an empty list returns here, before scheduleFlip is reached.
        if (ListUtils.isEmpty(newItems)) {
            return;
        }
        TextView tv;
        flipper.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            tv = new TextView(getContext());
            bindItem(tv, i);

            tv.setCompoundDrawablePadding(AndroidUtilities.dp(10));
            // Converts dp to pixels with rounding: 20 dp at density 2.75 gives 20 × 2.75 + 0.5 =
            // 55.5, truncated to 55.
            int sizePx = (int) (drawableSize * getResources().getDisplayMetrics().density + 0.5f);
            // The same Drawable instance goes on every TextView, so they all share these bounds.
            dr.setBounds(0, 0, sizePx, sizePx);
            // Only exactly LEFT, TOP, RIGHT or BOTTOM attaches the drawable; any other value, such
            // as Gravity.START, leaves the text without it.
            if (gravity == Gravity.LEFT) {
                tv.setCompoundDrawables(dr, null, null, null);
            } else if (gravity == Gravity.TOP)
                tv.setCompoundDrawables(null, dr, null, null);
            else if (gravity == Gravity.RIGHT)
                tv.setCompoundDrawables(null, null, dr, null);
            else if (gravity == Gravity.BOTTOM)
                tv.setCompoundDrawables(null, null, null, dr);
            LinearLayout r = new LinearLayout(getContext());
            r.setOrientation(LinearLayout.HORIZONTAL);
            r.setGravity(this.gravity);
            r.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            flipper.addView(r, i);
        }
        scheduleFlip();
    }

    public void setInterval(int interval) {
        this.intervalMs = interval;
    }

    // listeners
    public void setListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    public void scheduleFlip() {
        // Rotation needs at least two items. Cancelling first keeps repeated calls, such as
        // setItems followed by resume, from posting a second task.
        if (items != null && items.size() > 1) {
            AndroidUtilities.cancelRunOnUIThread(flipTask);
            AndroidUtilities.runOnUIThread(flipTask, intervalMs);
        }
    }

    public void cancelFlip() {
        AndroidUtilities.cancelRunOnUIThread(flipTask);
    }

    private class FlipTask implements Runnable {
        @Override
        public void run() {

            setAnimations(inAnimRes, outAnimRes);
            // showNext wraps from the last child back to the first, so the banner keeps cycling
            // until cancelFlip removes the task.
            flipper.showNext();
            // the next flip waits for the interval plus the running animation
            AndroidUtilities.runOnUIThread(this, intervalMs + animDurationMs);
        }
    }
}
