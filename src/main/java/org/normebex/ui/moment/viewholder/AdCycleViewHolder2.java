/*
 * Binds a feed moment's list of ads into one row and steps through them with a self-posting
 * runnable on the UI thread. bind cancels any pending step, shows an ad and, for two or more ads,
 * schedules advance. advance shows the next ad, wrapping round, unless the shared static flags say
 * the feed is paused or scrolling, and then posts itself again. Clicks on the name, the text, the
 * row and the close word each report whichever ad is shown at that moment.
 */
package org.normebex.ui.moment.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.ad.AdDetailInfo;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.moment.db.dbmodel.MomentDM;

import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The feed's row of a group of ads, shown one at a time: the shown ad moves on every
 * autoScrollDelay ms while the feed is neither paused nor scrolling. A tap opens the ad, the
 * close word removes it.
 */
public class AdCycleViewHolder2 extends RecyclerView.ViewHolder {

    /** The feed list's scroll state (0 = idle) and whether the feed is in the background. */
    public static int scrollState;
    /**
     * Static, so one value set by the feed holds for every ad row at once.
     */
    public static boolean paused;

    public interface AdCycleClickListener {
        void onAdRemoved(AdDetailInfo adInfo);

        void onAdClicked(AdDetailInfo adInfo);

        void onAdTextClicked(AdDetailInfo adInfo);

        void onAdAvatarClicked(AdDetailInfo adInfo);
    }

    private final int autoScrollDelay = 3000;
    private final TextView nameView;
    private final TextView textView;
    private final TextView closeView;
    private AdCycleClickListener itemClickListener;
    private List<AdDetailInfo> ads;
    private int current;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            // Fewer than two ads ends the cycle: the runnable returns without posting itself
            // again.
            if (ads == null || ads.size() < 2) {
                return;
            }
            // A paused or scrolling feed only skips this step; the runnable keeps ticking and
            // tries again after the delay.
            if (!paused && scrollState == 0) {
                show((current + 1) % ads.size());
            }
            // Example: three ads starting at 0 show 1, 2, 0, 1 at 3 s, 6 s, 9 s and 12 s while the
            // feed stays idle.
            AndroidUtilities.runOnUIThread(this, autoScrollDelay);
        }
    };

    public AdCycleViewHolder2(Context context, View view, BaseFragment fragment) {
        super(view);
        // The item view must be a LinearLayout holding tv_empty; the name is inserted at index 0
        // above it and the close word is added last.
        LinearLayout layout = (LinearLayout) view;
        textView = view.findViewById(R.id.tv_empty);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        nameView = new TextView(context);
        nameView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        layout.addView(nameView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        closeView = new TextView(context);
        closeView.setText(LocaleController.getString("Close", R.string.Close));
        closeView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"));
        layout.addView(closeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = AndroidUtilities.dp(16);
        layout.setPadding(pad, pad / 2, pad, pad / 2);

        nameView.setOnClickListener(v -> {
            if (itemClickListener != null && currentAd() != null) itemClickListener.onAdAvatarClicked(currentAd());
        });
        textView.setOnClickListener(v -> {
            if (itemClickListener != null && currentAd() != null) itemClickListener.onAdTextClicked(currentAd());
        });
        view.setOnClickListener(v -> {
            if (itemClickListener != null && currentAd() != null) itemClickListener.onAdClicked(currentAd());
        });
        closeView.setOnClickListener(v -> {
            if (itemClickListener != null && currentAd() != null) itemClickListener.onAdRemoved(currentAd());
        });
    }

    public void setItemClickListener(AdCycleClickListener listener) {
        this.itemClickListener = listener;
    }

    public void bind(@NonNull MomentDM moment, int adapterPosition) {
        // Cancelled first so that a rebound row never has two cycles posted.
        stopAutoScroll();
        ads = moment.getAdCycleDetailInfo();
        if (ads == null || ads.isEmpty()) {
            // An empty or missing group hides the row. ads keeps that value, so currentAd returns
            // null and clicks are ignored.
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        // current survives rebinding: a row that showed ad 2 keeps showing ad 2 for a group of
        // four, but starts at 0 for a group of two.
        show(current < ads.size() ? current : 0);
        if (ads.size() > 1) {
            AndroidUtilities.runOnUIThread(advance, autoScrollDelay);
        }
    }

    public void stopAutoScroll() {
        AndroidUtilities.cancelRunOnUIThread(advance);
    }

    private AdDetailInfo currentAd() {
        return ads == null || current >= ads.size() ? null : ads.get(current);
    }

    private void show(int index) {
        current = index;
        AdDetailInfo ad = ads.get(index);
        nameView.setText(ad.getNickName());
        textView.setText(ad.getText());
    }
}
