/*
 * Binds MiniProgramInfo2 or AppInfo items into the same recommend row layout, filling icon, name,
 * description and an entrance button. A tap on a MiniProgramInfo2 row reports an open and hands a
 * MiniProgram to MiniProgramUtils, while a tap on an AppInfo row opens its external URL in a
 * browser. Colors and divider visibility are plain fields read during binding, so their setters
 * must run before rows bind, or be followed by a refresh, to take effect. Color.WHITE doubles as
 * "not set" for several of them.
 */
package org.normebex.ui.miniProgram.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.browser.BrowserLauncher;
import org.normebex.messenger.NotificationCenter;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.miniProgram.AppInfo;
import org.normebex.ui.miniProgram.MiniProgram;
import org.normebex.ui.miniProgram.MiniProgramInfo2;
import org.normebex.ui.miniProgram.MiniProgramReporter;
import org.normebex.ui.miniProgram.MiniProgramUtils;

import x260ky.m720gs.a2m0t.wz00h.R;

public class RecommendAdapter extends BaseListAdapter<Object> {
    /**
     * White means no override: bindItem skips nameColor, infoColor and enterTextColor while they
     * equal Color.WHITE, so the theme or layout color remains, and pure white cannot be forced
     * through these setters.
     */
    private int nameColor = Color.WHITE;
    private int infoColor = Color.WHITE;
    private int enterTextColor = Color.WHITE;
    private int enterBg = Color.WHITE;
    /**
     * Picks the source code reported when a MiniProgramInfo2 row opens (17 when true, 2 when
     * false) and decides whether an AppInfo tap first posts openExternalApp.
     */
    private boolean inActivity;

    public void setBottomLineVisibility(int bottomLineVisibility) {
        this.bottomLineVisibility = bottomLineVisibility;
    }

    /**
     * Applied to every row's bottomLine; GONE by default, so dividers appear only after the setter
     * is called.
     */
    private int bottomLineVisibility = View.GONE;

    public void setBottomLineColor(int bottomLineColor) {
        this.bottomLineColor = bottomLineColor;
    }

    private int bottomLineColor = Color.WHITE;
    /**
     * Fill color of the card background built by createBackground, which only MiniProgramInfo2
     * rows use.
     */
    private int bgColor = Color.WHITE;

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    private static final String TAG = RecommendAdapter.class.getSimpleName();

    public RecommendAdapter() {
        super(R.layout.mini_program_recommend_item);
    }

    @Override
    protected void bindItem(AdapterViewHolder holder, int position) {
        // Items of any other type match neither branch and get no binding.
        Object object = getItem(position);
        if (object instanceof MiniProgramInfo2) {
            MiniProgramInfo2 info = (MiniProgramInfo2) object;
            if (info != null) {
                RelativeLayout layout = holder.getView(R.id.layoutItem);
                layout.setBackground(createBackground(position));
                // The listener captures this item's info, so setting it again on each bind keeps a
                // recycled row pointing at its current item.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int from = inActivity ? 17 : 2;
                        MiniProgramReporter.reportAppOpen(info.getAppId(), from);
                        MiniProgram program = new MiniProgram(info.getAppId(), info.getName(), info.getLogo(), info.getUrl(), "", "", false);
                        MiniProgramUtils.postMiniProgramObject(program);
                    }
                });
                BackupImageView imageView = holder.getView(R.id.iv_img);
                imageView.setRoundRadius(AndroidUtilities.dp(60));
                TextView tvName = holder.getView(R.id.tv_name);
                tvName.setText(info.getName());
                // The theme color is applied first so the row falls back to it whenever nameColor
                // is still white.
                tvName.setTextColor(Theme.getColor("key_day323232_nightffffff"));
                TextView tvMemo = holder.getView(R.id.tv_memo);
                // The name and info colors apply once set (not white), as in the AppInfo branch.
                if (nameColor != Color.WHITE)
                    tvName.setTextColor(nameColor);
                if (infoColor != Color.WHITE)
                    tvMemo.setTextColor(infoColor);
                imageView.setImage(info.getLogo(), null, null);
                tvMemo.setText(info.getDesc());
                TextView tvOpen = holder.getView(R.id.tvOpen);
                tvOpen.setText(LocaleController.getString("MiniProgramEntrance", R.string.MiniProgramEntrance));
                if (enterTextColor != Color.WHITE) {
                    tvOpen.setTextColor(enterTextColor);
                }
                // Unlike the AppInfo branch, the button background is rebuilt on every bind even
                // when enterBg is white, which gives a white pill with 15dp corners.
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(enterBg);
                gradientDrawable.setCornerRadius(AndroidUtilities.dp(15));
                tvOpen.setBackground(gradientDrawable);
                View bottomLine = holder.getView(R.id.bottomLine);

                bottomLine.setVisibility(bottomLineVisibility);
                bottomLine.setBackgroundColor(Theme.getColor("divider"));
            }
        } else if (object instanceof AppInfo) {
            AppInfo info = (AppInfo) object;
            if (info != null) {
                RelativeLayout layout = holder.getView(R.id.layoutItem);
                // AppInfo rows keep the layout's own background, since createBackground is not
                // applied here.
                layout.setOnClickListener(view -> onItemClick(info, view));
                BackupImageView imageView = holder.getView(R.id.iv_img);
                imageView.setRoundRadius(AndroidUtilities.dp(60));
                TextView tvName = holder.getView(R.id.tv_name);
                tvName.setText(info.getApp_name());
                if (nameColor != Color.WHITE) {
                    tvName.setTextColor(nameColor);
                }
                TextView tvMemo = holder.getView(R.id.tv_memo);
                if (infoColor != Color.WHITE) {
                    tvMemo.setTextColor(infoColor);
                }
                imageView.setImage(info.getLogo(), null, null);
                tvMemo.setText(info.getIntroduction());
                TextView tvOpen = holder.getView(R.id.tvOpen);
                tvOpen.setText(LocaleController.getString("MiniProgramEntrance", R.string.MiniProgramEntrance));
                if (enterTextColor != Color.WHITE) {
                    tvOpen.setTextColor(enterTextColor);
                }
                if (enterBg != Color.WHITE) {
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(enterBg);
                    gradientDrawable.setCornerRadius(AndroidUtilities.dp(15));
                    tvOpen.setBackground(gradientDrawable);
                }
                View bottomLine = holder.getView(R.id.bottomLine);
                bottomLine.setVisibility(bottomLineVisibility);
                bottomLine.setBackgroundColor(Theme.getColor("divider"));
            }
        }
    }

    /**
     * Rounds the list as one card: a single item gets 16dp on all corners; otherwise the first row
     * rounds only its top corners, the last only its bottom ones, and middle rows stay square.
     * setCornerRadii takes x/y pairs clockwise from top-left, so with count 3, position 0 gets
     * {16,16,16,16,0,0,0,0} in dp, position 2 gets {0,0,0,0,16,16,16,16}, and position 1 gets no
     * radii.
     */
    public Drawable createBackground(int position) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bgColor);
        // The count is read at bind time, so the corner choice depends on the list size when each
        // row binds.
        int count = getItemCount();
        if (count == 1) {
            gradientDrawable.setCornerRadius(AndroidUtilities.dp(16));
        } else {
            if (position == 0) {
                gradientDrawable.setCornerRadii(
                        new float[]{AndroidUtilities.dp(16), AndroidUtilities.dp(16),
                                AndroidUtilities.dp(16), AndroidUtilities.dp(16),
                                0, 0,
                                0, 0});
            } else if (position == count - 1) {
                gradientDrawable.setCornerRadii(
                        new float[]{0, 0,
                                0, 0,
                                AndroidUtilities.dp(16), AndroidUtilities.dp(16),
                                AndroidUtilities.dp(16), AndroidUtilities.dp(16)});
            }
        }
        return gradientDrawable;
    }

    /**
     * When inActivity is false, an openExternalApp notification is posted before the browser opens
     * the app's external URL.
     */
    private void onItemClick(AppInfo info, View view) {
        if (!inActivity) {
            NotificationCenter.getInstance().postNotification(NotificationCenter.openExternalApp);
        }
        BrowserLauncher.openUrl(view.getContext(), info.getExternal_url());
    }


    public void setEnterBg(int enterBg) {
        this.enterBg = enterBg;
    }

    public void setEnterTextColor(int enterTextColor) {
        this.enterTextColor = enterTextColor;
    }

    public void setInfoColor(int infoColor) {
        this.infoColor = infoColor;
    }

    public void setInActivity(boolean showClose) {
        this.inActivity = showClose;
    }

    public void setNameColor(int nameColor) {
        this.nameColor = nameColor;
    }
}
