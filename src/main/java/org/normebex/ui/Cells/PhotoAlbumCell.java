/*
 * A settings-style row inflated from a layout that can show a tinted leading icon with a title, a
 * right-hand value, a centered text, a switch, a text input, an arrow and a four-slot photo strip.
 * clearContent hides every optional part, and each setter then shows only the parts it sets. The
 * photo strip is backed by a PhotoAlbum stored per user id as a serialized string in a preferences
 * store under "album_" plus the id. addPhoto reads that album, puts one PhotoInfo at a slot index
 * and writes it back. showAlbum reloads the album and draws each slot.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.BitmapDecoder;
import org.normebex.messenger.config.AppConfigs2;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.Switch;

import x260ky.m720gs.a2m0t.wz00h.R;

public class PhotoAlbumCell extends FrameLayout {

    /**
     * photoViews, photoFrames and videoIcons are parallel arrays indexed by slot 0 to 3 and filled
     * in the constructor. photoCount bounds the loops and index checks over them.
     */
    private final BackupImageView[] photoViews;
    private final FrameLayout[] photoFrames;
    ArrayList<String> fileIds;
    private final ImageView[] videoIcons;
    private final int photoCount = 4;
    private final TextView centerText;
    private TextView valueView;

    private Switch toggleSwitch;
    private TextView lastValueView;
    private EditText inputField;
    HashMap<String, BackupImageView> imageCache = new HashMap<>();
    private final View dividerView;
    /**
     * Theme color key used to tint the leading icon when setTitleAndIcon gets no tint key.
     */
    String defaultThemeKey = "key_global_light_color";

    private ImageView beforeIcon;
    private final LinearLayout albumLayout;
    private ImageView arrowView;
    /**
     * Album most recently loaded by refreshAlbum. It is null when nothing usable is stored for
     * that user.
     */
    private PhotoAlbum currentAlbum;
    boolean expanded;
    private int pendingCount = 0;
    /**
     * Serializable record of one user's album: photoInfo maps a slot index to its entry, and the
     * whole object is what gets serialized into preferences.
     */
    public static class PhotoAlbum implements Serializable {
        public HashMap<Integer, PhotoInfo> photoInfo;

        /**
         * Scans the map values one by one for the entry whose fid equals title. It returns null
         * for an empty title, for a missing or empty map, or when nothing matches.
         */
        public PhotoInfo findPhoto(String title) {
            if (TextUtils.isEmpty(title)) {
                return null;
            }
            if (photoInfo == null || photoInfo.isEmpty()) {
                return null;
            }

            for (Integer index: photoInfo.keySet()) {
                PhotoInfo t = photoInfo.get(index);
                if (t != null && t.fid.equals(title)) {
                    return photoInfo.get(index);
                }
            }
            return null;
        }

        /**
         * Collects each entry's fid in the HashMap's key iteration order, which need not be slot
         * order. If an entry throws while its fid is read, the exception is logged and that entry
         * is skipped, so the list can be shorter than the map.
         */
        public synchronized List<String> getFileIds() {
            ArrayList<String> ret = new ArrayList<>();
            if (photoInfo == null || photoInfo.isEmpty()) {
                return new ArrayList<>();
            }
            for (Integer index: photoInfo.keySet()) {
                try {
                    ret.add(photoInfo.get(index).fid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }

        /**
         * One slot's content: the local file decoded for the thumbnail, whether the slot is drawn
         * as a video, and fid, the value that findPhoto and getFileIds use.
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



    /**
     * Resets one slot to empty: no image, a transparent frame and a hidden video icon. An index
     * outside 0 to 3 throws inside the try and is only logged.
     */
    private void clearPhoto(int index) {
        try {
            photoViews[index].setImageDrawable(null);
            photoFrames[index].setBackgroundColor(Color.TRANSPARENT);
            videoIcons[index].setVisibility(GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the string stored under "album_" plus userId (for user 42, "album_42") and casts what
     * AndroidUtilities.deserialize returns to PhotoAlbum. Callers treat null as no album.
     */
    private synchronized PhotoAlbum loadAlbum(int userId){
        String string = AppConfigs2.Companion.getDefault().getUserAlbumConfig().getString("album_" + userId, null);
        Object deserialize = AndroidUtilities.deserialize(string);
        return (PhotoAlbum) deserialize;
    }

    /**
     * Returns the stored album's slot map, or null when no album is stored.
     */
    private synchronized HashMap<Integer, PhotoAlbum.PhotoInfo> loadPhotoInfo(int userId){
        PhotoAlbum photoAlbum = loadAlbum(userId);
        if (photoAlbum == null){
            return null;
        }
        return photoAlbum.photoInfo;
    }

    /**
     * Overwrites the user's entry with the serialized album. apply updates the in-memory
     * preferences at once and writes to disk in the background, so a loadAlbum that follows sees
     * the new album.
     */
    private void saveAlbum(int userId, PhotoAlbum photoEntity) {
        SharedPreferences.Editor edit = AppConfigs2.Companion.getDefault().getUserAlbumConfig().edit();
        edit.putString("album_" + userId, AndroidUtilities.serialize(photoEntity));
        edit.apply();
    }

    /**
     * Reloads the album and redraws all four slots. A missing album or an empty map clears every
     * slot. Otherwise each slot is handled from its own key: a map with keys 0 and 2 draws slots 0
     * and 2 and clears 1 and 3. An exception stops the redraw partway and is only logged.
     */
    private void refreshAlbum(int userId) {
        try {

            currentAlbum = loadAlbum(userId);
            if (currentAlbum == null) {
                for (int i = 0; i < photoCount; i++) {
                    clearPhoto(i);
                }
                return;
            }
            HashMap<Integer, PhotoAlbum.PhotoInfo> photoInfo = currentAlbum.photoInfo;
            if (photoInfo == null || photoInfo.isEmpty()) {
                for (int i = 0; i < photoCount; i++) {
                    clearPhoto(i);
                }
                return;
            }
            // Slots whose index has no key in the map are cleared. Each slot is drawn from its own key.
            for (int i = 0; i < photoCount; i++) {

                if (!photoInfo.containsKey(i)) {
                    clearPhoto(i);
                    continue;
                }
                // The int is boxed to an Integer key. A slot with a null entry is cleared; one whose
                // file fails to decode keeps whatever it showed before.
                PhotoAlbum.PhotoInfo info = photoInfo.get(i);
                if (info == null) {
                    clearPhoto(i);
                    continue;
                }
                Drawable img = BitmapDecoder.decode(info.file);
                if (img == null) {
                    continue;
                }
                photoViews[i].setImageDrawable(img);

                // Video slots get the shadow-colored frame and the video icon. Photo slots reset
                // both, because the slot may have shown a video before.
                if (info.isVideo) {
                    photoFrames[i].setBackgroundColor(Theme.getColor("key_video_shadowcolor"));
                    videoIcons[i].setVisibility(VISIBLE);
                } else {
                    photoFrames[i].setBackgroundColor(Color.TRANSPARENT);
                    videoIcons[i].setVisibility(GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates the row layout and binds its views by id. The slot views are gathered into arrays
     * so that index 0 maps to fra_1, iv_photo1 and iv_1, index 1 to fra_2, iv_photo2 and iv_2, and
     * so on.
     */
    public PhotoAlbumCell(Context context) {
        super(context);
        setBackgroundColor(Theme.getColor("key_setRewardItemBg"));

        // With a null parent the root's own layout params are dropped. addView then gives the root
        // match-parent width and wrap-content height.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.cell_detail_reward, null);
        addView(root,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        valueView = root.findViewById(R.id.tv_newcellvalue);
        valueView.setTextColor(Theme.getColor("key_global_general_text_color"));

        valueView.setGravity(Gravity.START);
        beforeIcon = root.findViewById(R.id.iv_before);
        arrowView = root.findViewById(R.id.iv_rightarrow);
        toggleSwitch = root.findViewById(R.id.sw_open);
        lastValueView = root.findViewById(R.id.tv_lastvalue);
        lastValueView.setTextColor(Theme.getColor("key_item_right_text_gray_color"));
        inputField = root.findViewById(R.id.input);

        inputField.setTextColor(Theme.getColor("key_setRewardItemContent"));
        inputField.setHintTextColor(Theme.getColor("key_setRewardItemContentHint"));

        dividerView = root.findViewById(R.id.vi_under_line);

        dividerView.setBackgroundColor(Theme.getColor("key_global_divider"));
        centerText = root.findViewById(R.id.tv_center);
        albumLayout = root.findViewById(R.id.llay_album);

        FrameLayout photoContainer1 = root.findViewById(R.id.fra_1);
        FrameLayout photoContainer2 = root.findViewById(R.id.fra_2);
        FrameLayout photoContainer3 = root.findViewById(R.id.fra_3);
        FrameLayout photoContainer4 = root.findViewById(R.id.fra_4);
        photoFrames = new FrameLayout[4];
        photoFrames[0] = photoContainer1;
        photoFrames[1] = photoContainer2;
        photoFrames[2] = photoContainer3;
        photoFrames[3] = photoContainer4;


        BackupImageView photoView1 = root.findViewById(R.id.iv_photo1);
        BackupImageView photoView2 = root.findViewById(R.id.iv_photo2);
        BackupImageView photoView3 = root.findViewById(R.id.iv_photo3);
        BackupImageView photoView4 = root.findViewById(R.id.iv_photo4);
        photoViews = new BackupImageView[4];
        photoViews[0] = photoView1;
        photoViews[1] = photoView2;
        photoViews[2] = photoView3;
        photoViews[3] = photoView4;


        ImageView videoIcon1 = root.findViewById(R.id.iv_1);
        ImageView videoIcon2 = root.findViewById(R.id.iv_2);
        ImageView videoIcon3 = root.findViewById(R.id.iv_3);
        ImageView videoIcon4 = root.findViewById(R.id.iv_4);
        videoIcons = new ImageView[4];
        videoIcons[0] = videoIcon1;
        videoIcons[1] = videoIcon2;
        videoIcons[2] = videoIcon3;
        videoIcons[3] = videoIcon4;
        fileIds = new ArrayList<>();

    }

    /**
     * INVISIBLE rather than GONE keeps the arrow's space. Returns this so calls can be chained.
     */
    public PhotoAlbumCell setArrowVisible(boolean flag) {
        arrowView.setVisibility(flag?View.VISIBLE:View.INVISIBLE);
        return this;
    }

    public String getInputText() {
        return inputField.getText().toString();
    }

    public Switch getToggleSwitch() {
        return toggleSwitch;
    }

    /**
     * Hides every optional part and unchecks the switch. The divider goes INVISIBLE, keeping its
     * space, while the rest go GONE or INVISIBLE. The input field and its text are left untouched.
     */
    public void clearContent() {
        dividerView.setVisibility(INVISIBLE);
        toggleSwitch.setVisibility(GONE);
        toggleSwitch.setChecked(false);
        beforeIcon.setVisibility(GONE);
        lastValueView.setVisibility(GONE);
        centerText.setVisibility(GONE);
        albumLayout.setVisibility(GONE);
        arrowView.setVisibility(INVISIBLE);
        valueView.setVisibility(GONE);
    }

    public boolean isToggleChecked() {
        return toggleSwitch.isChecked();
    }

    /**
     * Does a read-modify-write of the stored album. An index outside 0 to 3 is ignored. A missing
     * album or map is created. The entry at that index replaces any earlier one, so adding index 1
     * to an album holding key 0 leaves keys 0 and 1. The whole step runs under this cell's lock.
     * The screen is not redrawn here; showAlbum does that.
     */
    public synchronized void addPhoto(int index, File file, int userId, boolean isVideo, String fileId) {
        synchronized (this) {

            if (index < 0 || index >= photoCount) {
                return;
            }
            PhotoAlbum entity = loadAlbum(userId);
            if (entity == null) {
                entity = new PhotoAlbum();
            }
            HashMap<Integer, PhotoAlbum.PhotoInfo> photoInfo = entity.photoInfo;
            if (photoInfo == null) {
                photoInfo = new HashMap<>();
            }
            PhotoAlbum.PhotoInfo newInfo = new PhotoAlbum.PhotoInfo(file, isVideo, fileId);
            photoInfo.put(index, newInfo);
            entity.photoInfo = (photoInfo);
            saveAlbum(userId, entity);
        }
    }

    /**
     * A null or empty text becomes an empty string. key is a Theme color key for the text. The
     * arrow is hidden while the center text shows.
     */
    public void setCenterText(String text, String key) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        centerText.setText(text);
        centerText.setVisibility(VISIBLE);
        centerText.setTextColor(Theme.getColor(key));
        arrowView.setVisibility(View.INVISIBLE);
    }

    public void setToggleChecked(boolean value) {
        arrowView.setVisibility(View.INVISIBLE);
        toggleSwitch.setVisibility(VISIBLE);
        toggleSwitch.setChecked(value);
    }

    public void setInputFilters(InputFilter[] lengthFilter) {
        inputField.setFilters(lengthFilter);
    }

    public void setInputHint(CharSequence hint) {
        inputField.setHint(hint);
    }

    public void setDividerVisible(boolean underline) {
        dividerView.setVisibility(underline?View.VISIBLE:View.GONE);
    }

    /**
     * Height is passed as UNSPECIFIED with a 40dp hint, so the row takes the height of its
     * content. Width is forced to exactly the size the parent offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), MeasureSpec.UNSPECIFIED);
        int width_measurespec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(width_measurespec, heightMeasureSpec);
    }

    public void setSwitchListener(Switch.OnCheckedChangeListener listener) {
        toggleSwitch.setOnCheckedChangeListener(listener);
    }

    public void setArrowImage(int rightarrow) {
        arrowView.setVisibility(VISIBLE);
        arrowView.setImageResource(rightarrow);
    }

    public void setArrowDrawable(Drawable rightImage) {
        arrowView.setVisibility(VISIBLE);
        arrowView.setImageDrawable(rightImage);
    }

    /**
     * An empty argument leaves its view as it was; it is neither hidden nor cleared. The leading
     * icon is hidden in every case.
     */
    public void setValues(String value, String rightTxt) {
        if (!TextUtils.isEmpty(value)) {
            valueView.setVisibility(VISIBLE);
            valueView.setText(value);
        }
        if (!TextUtils.isEmpty(rightTxt)) {
            lastValueView.setText(rightTxt);
            lastValueView.setVisibility(VISIBLE);
        }

        beforeIcon.setVisibility(GONE);
    }

    public void setTitleWithIcon(String s, Drawable profile_info) {
        setTitleAndIcon(s, profile_info, null);
    }

    /**
     * A null or empty title shows as empty text, and an empty iconTint falls back to
     * defaultThemeKey. The icon is tinted with MULTIPLY against that theme color, so a white icon
     * turns exactly that color. A null drawable hides the icon.
     */
    public void setTitleAndIcon(String title, Drawable drawable, String iconTint) {
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        valueView.setText(title);
        valueView.setVisibility(VISIBLE);
        if (TextUtils.isEmpty(iconTint)) {
            iconTint = defaultThemeKey;
        }
        if (drawable != null) {
            beforeIcon.setVisibility(VISIBLE);
            beforeIcon.setImageDrawable(drawable);
            beforeIcon.setColorFilter(new PorterDuffColorFilter(Theme.getColor(iconTint), PorterDuff.Mode.MULTIPLY));
        }else{
            beforeIcon.setVisibility(GONE);
        }
    }

    /**
     * Shows the right-hand value even when it is empty, then sets the title and icon with the
     * default tint.
     */
    public void setValueInfo(String s, String last, Drawable profile_info) {
        if (TextUtils.isEmpty(last)) {
            last = "";
        }
        lastValueView.setText(last);
        lastValueView.setVisibility(VISIBLE);
        setTitleWithIcon(s, profile_info);
    }

    public void addInputWatcher(TextWatcher tw) {
        inputField.addTextChangedListener(tw);
    }

    public void setLastValueColor(int colorPrimary) {
        lastValueView.setTextColor(colorPrimary);
    }

    /**
     * Shows the photo strip with its title, icon and arrow, then draws the user's stored photos.
     * Photos added by addPhoto appear only once this or refreshAlbum runs.
     */
    public void showAlbum(String s, Drawable drawable, int userId) {
        albumLayout.setVisibility(VISIBLE);
        setTitleWithIcon(s, drawable);
        arrowView.setVisibility(VISIBLE);
        refreshAlbum(userId);
    }

    public void showInput() {
        inputField.setVisibility(VISIBLE);
        lastValueView.setVisibility(GONE);
    }
}
