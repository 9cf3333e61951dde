/*
 * A settings-style list row built from an inflated layout: the constructor looks up each child
 * view and applies theme colors, and the public setters then show, hide or fill single pieces
 * (left icon, main text, right-hand value, center text, toggle, right arrow, update dot, divider).
 * The setters never reset one another, so a reused cell keeps whatever an earlier call showed
 * until hideContent or another setter changes that view. Row height comes from setCellHeight and
 * is applied in onMeasure. The nested serializable album types hold photo records keyed by
 * integer, which loadAlbum rebuilds from a string stored per user.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.UpdateController;
import org.normebex.messenger.browser.DrawableUtils;
import org.normebex.messenger.config.AppConfigs2;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.Switch;
import org.normebex.ui.nearby.ContactTextHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class DetailCell extends FrameLayout {
    /**
     * Height in dp; zero means no fixed height, which onMeasure treats as unconstrained.
     */
    private int cellHeight;
    private TextView primaryText;
    private TextView versionDot;
    private ImageView leftIcon;
    private ImageView rightArrow;
    private final View underLine;
    private Switch toggleSwitch;
    private TextView lastValueText;
    private final TextView centerText;
    public boolean selected;
    /**
     * Fallback theme key for the left icon tint when setTextIconAndTheme gets a null or empty key.
     */
    String defaultIconColorKey = "listMenuIconColor";

    public DetailCell(Context context) {
        super(context);
        setBackgroundColor(Theme.getColor("key_global_item_bg"));
        // Inflated with no parent and then added as MATCH_PARENT width (-1) and WRAP_CONTENT
        // height (-2), so the XML root's own layout params are not used.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_detail_new, null);
        addView(view, -1, -2);
        primaryText = view.findViewById(R.id.tv_newcellvalue);
        primaryText.setTextColor(Theme.getColor("key_global_general_text_color"));
        primaryText.setGravity(Gravity.START);
        versionDot = view.findViewById(R.id.tv_newversiondot);
        GradientDrawable background = new GradientDrawable();
        // The helper receives the dot's background and returns the corner radius that is set on
        // it.
        background.setCornerRadius(DrawableUtils.applyColorAndGetRadius("chats_unreadCounter", background, 2.0f));
        versionDot.setBackground(background);
        leftIcon = view.findViewById(R.id.iv_before);
        rightArrow = view.findViewById(R.id.iv_rightarrow);
        toggleSwitch = view.findViewById(R.id.sw_open);
        lastValueText = view.findViewById(R.id.tv_lastvalue);
        lastValueText.setTextColor(Theme.getColor("key_item_right_text_gray_color"));
        underLine = view.findViewById(R.id.vi_under_line);
        underLine.setBackgroundColor(Theme.getColor("key_global_divider"));
        centerText = view.findViewById(R.id.tv_center);
    }

    /**
     * Reads the string stored under "album_" plus the user id from the user album config and
     * deserializes it; when nothing is stored, null is passed to deserialize. Synchronized on this
     * cell.
     */
    private synchronized AlbumInfo2 loadAlbum(int userId) {
        return (AlbumInfo2) AndroidUtilities.deserialize((AppConfigs2.Companion.getDefault().getUserAlbumConfig().getString("album_" + userId, null)));
    }

    /**
     * Returns null both when no album is stored and when the album's map is null.
     */
    private synchronized HashMap<Integer, AlbumInfo2.PhotoInfo> loadPhotoInfo(int userId) {
        AlbumInfo2 album = loadAlbum(userId);
        return album == null ? null : album.photoInfo;
    }

    public Switch getToggleSwitch() {
        return toggleSwitch;
    }

    public void hideContent() {
        // The divider and the arrow become INVISIBLE so they still take up space, while the other
        // views become GONE.
        underLine.setVisibility(View.INVISIBLE);
        toggleSwitch.setVisibility(View.GONE);
        // Unchecking here keeps a reused cell from carrying the previous row's toggle state.
        toggleSwitch.setChecked(false);
        leftIcon.setVisibility(View.GONE);
        lastValueText.setVisibility(View.GONE);
        centerText.setVisibility(View.GONE);
        rightArrow.setVisibility(View.INVISIBLE);
        primaryText.setVisibility(View.GONE);
        versionDot.setVisibility(GONE);
    }

    public boolean isSwitchChecked() {
        return toggleSwitch.isChecked();
    }

    /**
     * Undoes setContactSource's gray color and 23dp margin, restoring 15dp; the margin is changed
     * in place and takes effect on the next layout pass.
     */
    public void resetTextStyle() {
        primaryText.setTextColor(Theme.getColor("key_global_general_text_color"));
        ((RelativeLayout.LayoutParams) primaryText.getLayoutParams()).leftMargin = AndroidUtilities.dp(15.0F);
    }

    public void setPrimaryTextSize(int size) {
        // Size is given in dp, not pixels.
        if (primaryText != null)
            primaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Null or empty text becomes an empty string; the arrow is hidden but keeps its space.
     */
    public void setCenterText(String text, String colorKey) {
        String value = TextUtils.isEmpty(text) ? "" : text;
        centerText.setText(value);
        centerText.setVisibility(View.VISIBLE);
        centerText.setTextColor(Theme.getColor(colorKey));
        rightArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * The arrow is hidden so the toggle is shown without it.
     */
    public void showSwitch(boolean isChecked) {
        rightArrow.setVisibility(View.INVISIBLE);
        toggleSwitch.setVisibility(VISIBLE);
        toggleSwitch.setChecked(isChecked);
    }

    /**
     * Shows only the main text, indented 23dp and grayed, with text chosen from the source type;
     * resetTextStyle reverses the color and margin.
     */
    public void setContactSource(int sourceType) {
        rightArrow.setVisibility(View.INVISIBLE);
        leftIcon.setVisibility(GONE);
        primaryText.setVisibility(VISIBLE);
        primaryText.setTextColor(Theme.getColor("key_greeter_userinfo_dis"));
        ((RelativeLayout.LayoutParams) primaryText.getLayoutParams()).leftMargin = AndroidUtilities.dp(23.0F);
        primaryText.setText(ContactTextHelper.Companion.contactSourceText(sourceType));
    }

    public void setCellHeight(int height) {
        cellHeight = height;
    }

    /**
     * Tints through setColorFilter with an int color, and leaves the right-hand value and the
     * switch untouched.
     */
    public void setLeftIcon(int drawableRes, String iconColorKey, CharSequence text) {
        leftIcon.setVisibility(View.VISIBLE);
        primaryText.setVisibility(View.VISIBLE);
        leftIcon.setImageResource(drawableRes);
        leftIcon.setColorFilter(Theme.getColor(iconColorKey), PorterDuff.Mode.SRC_IN);
        primaryText.setText(text);
    }

    public void setUnderLineVisible(boolean isVisible) {
        underLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the update flag on each call, so it must be called again after that flag changes.
     */
    public void updateVersionDot() {
        if (UpdateController.getUpdateAvailable()) {
            versionDot.setVisibility(View.VISIBLE);
        } else {
            versionDot.setVisibility(View.GONE);
        }
    }

    public void setSwitchListener(Switch.OnCheckedChangeListener listener) {
        toggleSwitch.setOnCheckedChangeListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is forced to EXACTLY the parent's offered size, whatever mode the parent used.
        int width = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY);
        // Without a fixed height the cell is measured unconstrained with a 40dp hint
        int height = cellHeight == 0 ? 40 : cellHeight;
        // For example, setCellHeight(56) gives EXACTLY dp(56), while 0 gives UNSPECIFIED with
        // dp(40) as the size, which children may exceed.
        int mode = cellHeight == 0 ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
        super.onMeasure(width, View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp((float) height), mode));
    }

    public void setRightIcon(int iconRes) {
        rightArrow.setVisibility(View.VISIBLE);
        rightArrow.setImageResource(iconRes);
    }

    public void setRightIconDrawable(Drawable drawable) {
        rightArrow.setVisibility(View.VISIBLE);
        rightArrow.setImageDrawable(drawable);
    }

    /**
     * An empty argument leaves its view as it was, neither hidden nor cleared; the left icon is
     * hidden in every case.
     */
    public void setPrimaryAndLastValue(String primary, String lastValue) {
        if (!TextUtils.isEmpty(primary)) {
            primaryText.setVisibility(View.VISIBLE);
            primaryText.setText(primary);
        }
        if (!TextUtils.isEmpty(lastValue)) {
            lastValueText.setText(lastValue);
            lastValueText.setVisibility(View.VISIBLE);
        }
        leftIcon.setVisibility(View.GONE);
    }

    public void setTextWithIcon(String text, Drawable iconDrawable) {
        setTextIconAndTheme(text, iconDrawable, null);
    }

    /**
     * A null drawable hides the left icon; otherwise it is tinted SRC_IN with the given color key
     * or the default one.
     */
    public void setTextIconAndTheme(String text, Drawable iconDrawable, String colorKey) {
        String value = TextUtils.isEmpty(text) ? "" : text;
        primaryText.setText(value);
        primaryText.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(colorKey)) {
            colorKey = defaultIconColorKey;
        }
        if (iconDrawable != null) {
            leftIcon.setVisibility(View.VISIBLE);
            leftIcon.setImageDrawable(iconDrawable);
            leftIcon.setColorFilter(new PorterDuffColorFilter(Theme.getColor(colorKey), PorterDuff.Mode.SRC_IN));
        } else {
            leftIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike setPrimaryAndLastValue, the right-hand value is shown even when empty, as blank text.
     */
    public void setTextLastValueAndIcon(String text, String lastValue, Drawable iconDrawable) {
        String value = TextUtils.isEmpty(lastValue) ? "" : lastValue;
        lastValueText.setText(value);
        lastValueText.setVisibility(View.VISIBLE);
        setTextWithIcon(text, iconDrawable);
    }

    /**
     * Always resets the image to the default arrow, replacing any icon from setRightIcon; hiding
     * uses INVISIBLE, so the space is kept. Returns this for chaining.
     */
    public DetailCell showRightArrow(boolean isVisible) {
        rightArrow.setImageResource(R.drawable.btn_menulist_arrow_r);
        rightArrow.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /**
     * Serializable so an album can be stored as a string and rebuilt by loadAlbum.
     */
    public static class AlbumInfo2 implements Serializable {
        public HashMap<Integer, PhotoInfo> photoInfo;

        /**
         * Linear scan over the map that returns the first entry whose fid equals the argument, in
         * HashMap iteration order; null for an empty fid, a null or empty map, or no match.
         */
        public PhotoInfo findPhotoByFid(String fid) {
            if (TextUtils.isEmpty(fid)) {
                return null;
            }
            HashMap<Integer, PhotoInfo> photoInfo = this.photoInfo;
            if (photoInfo != null && !photoInfo.isEmpty()) {
                for (int key : this.photoInfo.keySet()) {
                    PhotoInfo info = this.photoInfo.get(key);
                    if (info != null && info.fid.equals(fid)) {
                        return this.photoInfo.get(key);
                    }
                }
                return null;
            }
            return null;
        }

        /**
         * Synchronized on the album instance. An entry whose lookup throws, such as a null value,
         * is logged and skipped, and the order follows HashMap iteration; a null or empty map
         * gives a new empty list.
         */
        public synchronized List<String> getFidList() {
            ArrayList<String> fidList = new ArrayList<>();
            HashMap<Integer, PhotoInfo> photoInfo = this.photoInfo;
            if (photoInfo != null && !photoInfo.isEmpty()) {
                for (int key : this.photoInfo.keySet()) {
                    try {
                        fidList.add(this.photoInfo.get(key).fid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return fidList;
            }
            return new ArrayList<>();
        }

        /**
         * One stored photo or video: its file, a video flag and the fid that findPhotoByFid and
         * getFidList match on.
         */
        public static class PhotoInfo implements Serializable {
            public File file;
            public boolean isVideo;
            public String fid;

            public PhotoInfo(File file, boolean isVideo, String fid) {
                this.file = file;
                this.isVideo = isVideo;
                this.fid = fid;
            }
        }
    }
}
