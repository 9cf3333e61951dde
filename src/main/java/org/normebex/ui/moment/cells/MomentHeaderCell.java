/*
 * Builds a profile header: a cover image with an overlay, a name and a round avatar at the bottom
 * right of a fixed container, and a hint line below it that starts hidden. The cell's height comes
 * only from setContainerHeight, because onMeasure forces it. applyOffset stretches the container
 * relative to the height it had at the first call. Cover images carry an image key, and setCover
 * and setBackgroundFile check it to skip reloading the same image or to ignore a file that no
 * longer matches.
 */
package org.normebex.ui.moment.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.moment.messenger.MomentMediaHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class MomentHeaderCell extends LinearLayout {

    private static final String TAG = "MomHeaderCell";
    FrameLayout container;
    private BackupImageView avatarView;
    private TextView nameView;
    private TextView hintView;
    private BackupImageView backgroundImage;
    /**
     * Starts at 0, and onMeasure uses it as an EXACTLY spec, so the cell measures 0 pixels high
     * until setContainerHeight is called.
     */
    private int height;
    /**
     * -1 means the container's base height has not yet been captured by applyOffset.
     */
    private int baseHeight = -1;

    public MomentHeaderCell(Context context) {
        // Passing nulls gives a header with no cover and no name text.
        this (context, null, null, null);
    }

    public MomentHeaderCell(Context context, Bitmap cover, Bitmap avatar, String name) {
        super(context);
        setOrientation(VERTICAL);
        container = new FrameLayout(context);
        addView(container, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 320));

        backgroundImage = new BackupImageView(context);
        if (cover != null) {
            setBackground(cover);
        }
        // The 20-unit bottom margin leaves a strip under the cover, and the bottom-aligned avatar
        // reaches down into it.
        container.addView(backgroundImage, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT|Gravity.TOP, 0, 0, 0, 20));

        LinearLayout coverOverlay=  new LinearLayout(context);
        coverOverlay.setOrientation(VERTICAL);
        coverOverlay.setBackgroundResource(R.drawable.layout_momentbgcover);
        // Added after the cover with the same bounds, so the overlay drawable is drawn on top of
        // the cover.
        container.addView(coverOverlay, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT|Gravity.TOP, 0, 0, 0, 20));

        nameView = new TextView(context);
        //set username
        if (!TextUtils.isEmpty(name))
            nameView.setText(name);
        nameView.setTextColor(Color.WHITE);
        nameView.setSingleLine();
        nameView.setMaxWidth(400);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getDimension(R.dimen.px16));
        container.addView(nameView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM|Gravity.RIGHT, 0, 0, 101, 30));

        avatarView = new BackupImageView(context);
        avatarView.setRoundCorners(true);
        // A radius of 38 on the 76-unit square makes the avatar round; setUser later changes it to
        // dp(50).
        avatarView.setRoundRadius(38);
        container.addView(avatarView, LayoutHelper.createFrame(76, 76, Gravity.BOTTOM|Gravity.RIGHT, 0, 0, 13, 0));

        hintView = new TextView(context);
        hintView.setTextSize(14);
        hintView.setSingleLine();
        hintView.setMaxWidth(AndroidUtilities.dpToPx(300));
        hintView.setEllipsize(TextUtils.TruncateAt.END);
        hintView.setTextColor(Theme.getColor(Theme.key_hintText));

        addView(hintView, LayoutHelper.createLinearMargins(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 20, 10, 0, 20));
        // The hint stays hidden until setHint gives it text.
        hintView.setVisibility(GONE);
    }

    public BackupImageView getAvatarView() {
        return avatarView;
    }

    public BackupImageView getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackground(Bitmap background) {
        backgroundImage.setImageBitmap(background);
    }

    public void setCoverResource(int resource) {
        backgroundImage.setImageResource(resource);
    }

    public void setBackgroundFile(File file) {
        String key = file.getName();
        // The file is decoded only when no key is set or the key equals the file name; for
        // example, key "c1.jpg" and file "c1.jpg" match.
        if (backgroundImage.getImageKey() == null || key.equals(backgroundImage.getImageKey())) {
            Bitmap bitmap = MomentMediaHelper.getInstance().decodeScaledBitmap(file, 600, 600);
            backgroundImage.setImageBitmap(bitmap);
        }
    }

    public void onCoverLoaded(String fileKey) {

    }

    public void setContainerHeight(int containerHeight) {
        height = containerHeight;
        // requestLayout is needed so that onMeasure runs again with the new height.
        requestLayout();
    }

    public void setCover(String headUrl) {
        org.normebex.messenger.FileLog.d("setCover " + headUrl);
        String key = backgroundImage.getImageKey();

        // An empty URL, or one equal to the current key, leaves the cover as it is; the key is
        // stored even when the file is missing, so the fallback drawable is set only once.
        if (!TextUtils.isEmpty(headUrl) && !headUrl.equals(key)) {
            backgroundImage.setImageKey(headUrl);
            File file = new File(headUrl);
            if (file.exists()) {
                int[] size = MomentMediaHelper.getInstance().computeScaledSize(file, 1000, 1000);
                new RequestOptions().override(size[0], size[1]);
                backgroundImage.setImagePath(file.getPath(), null, null);
            } else {
                // A path with no file on disk shows the default cover drawable.
                backgroundImage.setImageResource(R.drawable.crcle_friends_cover_bg);
            }
        }
    }
    public void setUser(TLRPC.User user, String headUrl) {
        TLRPC.FileLocation photo = UserObject.getPhotoLocation(user, false);
        AvatarDrawable avatarDrawable = new AvatarDrawable(user, true);
        avatarView.setImageLocation(photo, headUrl, avatarDrawable);
        // This radius replaces the 38 set in the constructor.
        avatarView.setRoundRadius(AndroidUtilities.dp(50));
    }

    public void applyOffset(int offset) {
        if (container != null) {
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            // The first call records the original height, so each offset is measured from it and
            // does not add up; with a base of 320 px, an offset of 40 gives 360 and a later offset
            // of 10 gives 330.
            if (baseHeight == -1)
                baseHeight = layoutParams.height;
            // Only the params object is changed and no layout is requested here, so the new height
            // takes effect on the next layout pass.
            layoutParams.height = (baseHeight + offset);
        }
    }

    public void setHint(String text) {
        hintView.setVisibility(VISIBLE);
        hintView.setText(text);
    }

    public void setName(CharSequence text) {
        nameView.getPaint().setFakeBoldText(true);
        // Replaces the size set in the constructor with 16 scaled sp and makes the text fake-bold.
        nameView.setTextSize(16);
        nameView.setText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored; the cell is exactly the pixel height given to
        // setContainerHeight.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
