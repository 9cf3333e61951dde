/*
 * Binds one row of a list of reactions to a moment: an author avatar and name, a comment or a like
 * icon in the middle, a date, and a preview of the moment on the right. The view tree comes from
 * the opinion_msg_item layout inflated into this cell. The right slot has four modes: image, video
 * thumbnail with a play overlay, text excerpt, or audio icon. Each mode setter switches on its own
 * views and hides the others, so the last call made wins. The image and video setters load files
 * through MomentsProtoController and use the view tag to drop results that arrive after the cell
 * has been bound to another row.
 */
package org.normebex.ui.moment.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.EmojiUtils;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.MomentsProtoController;
import org.normebex.messenger.UserConfig;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.moment.componets.EmojiTextView;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;

import x260ky.m720gs.a2m0t.wz00h.R;

public class OpinionMsgCell extends FrameLayout {

    // head
    private BackupImageView headImageView;
    // name
    private EmojiTextView nameView;
    // msg content
    private EmojiTextView commentView;
    // opinion state icon view
    private ImageView likeView;
    private TextView dateView;
    private BackupImageView rightImageView;


    private View dividerView;

    private StaticLayout contentLayout;

    private Rect touchRect = new Rect();

    private ImageView audioView;
    private EmojiTextView rightContentView;

    private ImageView rightPlayView;

    private ItemClickDelegate delegate;


    public OpinionMsgCell(@NonNull Context context) {
        super(context);
        // FrameLayout skips drawing by default, so this turns drawing on for the cell.
        setWillNotDraw(false);
        // Child views never take focus, so the row gets focus and key events as a whole.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        initViews(context);
    }

    private void initViews(Context context) {
        final View view = LayoutInflater.from(context).inflate(R.layout.opinion_msg_item, this);
        headImageView = view.findViewById(R.id.head);
        headImageView.setRoundRadius(AndroidUtilities.dp(20));
        rightPlayView = view.findViewById(R.id.rightplayview);
        audioView = view.findViewById(R.id.msg_audioview);

        rightImageView = view.findViewById(R.id.rightImage);
        // The default picture stays until a load replaces it.
        rightImageView.setImageResource(R.drawable.img_momentdefault);
        rightContentView = view.findViewById(R.id.rightContent);
        nameView = view.findViewById(R.id.name);
        commentView = view.findViewById(R.id.comment);
        likeView = view.findViewById(R.id.like);
        dateView = view.findViewById(R.id.date);
        dividerView = view.findViewById(R.id.divider);

        nameView.setTextColor(Theme.getColor("actionBarDefaultIcon"));
        rightContentView.setTextColor(Theme.getColor("moment_contentTextColor"));
        dateView.setTextColor(Theme.getColor("actionBarDefaultSubtitle"));
        dividerView.setBackgroundColor(Theme.getColor("divider"));
    }

    public BackupImageView getHeadImageView() {
        return headImageView;
    }

    public BackupImageView getRightImageView() {
        return rightImageView;
    }

    public void showAudioState() {
        this.rightImageView.setVisibility(GONE);
        this.rightPlayView.setVisibility(GONE);
        this.rightContentView.setVisibility(GONE);
        this.audioView.setVisibility(VISIBLE);
    }

    public void setDate(String date) {
        this.dateView.setText(date);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        if (touchRect.contains((int) x, (int) y)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setDelegate(ItemClickDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Shares commentView with setNotice and differs only in text color; both hide the like icon,
     * so a row shows either text or the icon.
     */
    public void setComment(SpannableString text) {
        likeView.setVisibility(GONE);
        commentView.setTextColor(Theme.getColor(Theme.textColorKey));
        commentView.setVisibility(VISIBLE);
        commentView.setText(text);

    }

    /**
     * Visibility and corner radius are updated before the early return, so even a call that loads
     * nothing switches the slot to image mode.
     */
    public void setRightImageFile(String fileKey, String fileName, boolean isGameMoment) {
        rightContentView.setVisibility(GONE);
        audioView.setVisibility(GONE);
        rightPlayView.setVisibility(GONE);
        rightImageView.setVisibility(VISIBLE);
        MomentFileDM imgFile = new MomentFileDM();
        imgFile.setThumbnailFileKey(fileKey);
        // Type 1 is the same value setRightVideo uses.
        imgFile.setType(1);
        imgFile.setFileName(fileName);

        rightImageView.setRoundRadius(isGameMoment ? AndroidUtilities.dp(6) : 0);

        // Returns early on an empty key or name, or when this key is already the tag, meaning its
        // download was started for this view.
        if (TextUtils.isEmpty(fileKey) || TextUtils.isEmpty(fileName) || fileKey.equals(rightImageView.getTag())) {
            return;
        }
        // prevent multiple request for same photo
        rightImageView.setTag(fileKey);
        // Clears the previous row's picture while the download runs.
        rightImageView.setImageResource(R.drawable.img_url_empty);

        MomentsProtoController.Companion.getInstance(UserConfig.selectedAccount).downloadFileInternal(imgFile, file -> {
                    // The cell may have been bound to another file before the download finished;
                    // only a tag that still equals this key lets the image be set.
                    if (!fileKey.equals(rightImageView.getTag())) {
                        return null;
                    }
                    rightImageView.setImage(file.getPath(), "150_150", null);
                    return null;
                }, e -> {
                    // Errors are only logged, so the empty placeholder stays on screen.
                    FileLog.e("msg imgae err" + e.getMessage());
                    return null;
                }, f -> null,
                1, isGameMoment);
    }

    /**
     * Fits the text into at most three lines of a 48dp-wide layout. Emoji are replaced first, then
     * the text is cut with an ellipsis to a width that starts at three line widths (144dp).
     * Example at density 2: the cut width starts at 288px and the layout width is 96px. If
     * wrapping still gives four lines, for instance because words break early, the width drops to
     * 268px, then 248px, and so on until three lines or fewer remain.
     */
    public void setContent(String mText) {
        CharSequence spannedText = EmojiUtils.replaceEmoji(SpannableString.valueOf(mText), Theme.textPaint.getFontMetricsInt(), AndroidUtilities.dp(14), false);
        TextPaint paint = new TextPaint();
        // The layout measures and draws with this 10dp gray paint, not the view's own text
        // settings.
        paint.setTextSize(AndroidUtilities.dp(10));
        paint.setColor(Color.parseColor("#666666"));
        float width = AndroidUtilities.dp(48) * 3;
        CharSequence ellipsizedText = TextUtils.ellipsize(spannedText, paint, width, TextUtils.TruncateAt.END);
        StaticLayout staticLayout = new StaticLayout(ellipsizedText, paint, AndroidUtilities.dp(3 * 16), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        // shrink the ellipsize width until the text fits in three lines
        while (staticLayout.getLineCount() > 3) {
            width = width - 20;
            ellipsizedText = TextUtils.ellipsize(spannedText, paint, width, TextUtils.TruncateAt.END);
            staticLayout = new StaticLayout(ellipsizedText, paint, AndroidUtilities.dp(3 * 16), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        }
        rightContentView.setLayout(staticLayout);

        rightContentView.setVisibility(VISIBLE);
        audioView.setVisibility(View.GONE);
        rightPlayView.setVisibility(View.GONE);
        rightImageView.setVisibility(View.GONE);
    }

    /**
     * true shows btn_zan_unselect and false shows btn_cai_unselect; both hide the comment text.
     */
    public void setLikeState(boolean b) {
        commentView.setVisibility(GONE);
        likeView.setVisibility(View.VISIBLE);
        if (b) {
            likeView.setImageResource(R.drawable.btn_zan_unselect);
        } else {
            likeView.setImageResource(R.drawable.btn_cai_unselect);
        }
    }

    /**
     * Changes no visibility, so it is only seen when the image view is already shown, for example
     * after setRightImageFile.
     */
    public void setRightImageUrl(String url) {
        rightImageView.setImage(url, "150_150", null);
    }

    /**
     * Uses the small photo when there is one; otherwise the avatar drawable built from the user is
     * shown alone.
     */
    public void setHeadUser(TLRPC.User mAuthor) {
        TLRPC.FileLocation avatar = null;
        if (mAuthor != null && mAuthor.photo != null) {
            avatar = mAuthor.photo.photo_small;
        }
        AvatarDrawable avatarDrawable = new AvatarDrawable(mAuthor, false);
        headImageView.setImage(avatar, "50_50", avatarDrawable);
    }

    public void setName(String name) {
        nameView.setText(name);
    }


    public void setRightVideo(String momentFileKey, String momentFileName) {
        rightImageView.setVisibility(VISIBLE);
        rightPlayView.setVisibility(View.VISIBLE);
        rightContentView.setVisibility(GONE);
        audioView.setVisibility(GONE);

        MomentFileDM video = new MomentFileDM();
        video.setFileKey(momentFileKey);
        video.setFileName(momentFileName);
        video.setType(1);
        // The tag is this new object and is compared by reference. It also replaces any key tag
        // from setRightImageFile, so a pending image download is dropped, and a later
        // setRightImageFile with the same key loads again.
        rightImageView.setTag(video);
        // Unlike setRightImageFile nothing returns early here, so every call starts a fetch; the
        // tag only drops a thumbnail that arrives after the view was bound again. Errors are
        // dropped, and the previous image stays until a thumbnail arrives.
        MomentsProtoController.Companion.getInstance(UserConfig.selectedAccount).fetchMomentFile(video,
                thumbnailFile -> {
                    if (rightImageView.getTag() != video) {
                        return null;
                    }
                    rightImageView.setImage(thumbnailFile.getPath(), "150_150", null);
                    return null;
                },
                ignoreError -> null);
    }

    public void setNotice(CharSequence str) {
        likeView.setVisibility(View.GONE);
        commentView.setVisibility(View.VISIBLE);
        commentView.setTextColor(Theme.getColor("contactNameText"));
        commentView.setText(str);
    }

    public interface ItemClickDelegate {
        void onClick();
    }
}
