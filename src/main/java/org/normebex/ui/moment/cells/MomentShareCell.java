/*
 * Builds a row for shared content: a 76-unit column on the left holds a name label, and a grey box
 * on the right holds up to two lines of share text above a 45-unit thumbnail with a two-line
 * description. Share and description text go through EmojiUtils.replaceEmoji, and the current
 * system-emoji setting is applied before the view redraws. The thumbnail can come from a bitmap, a
 * resource id or a URL, and the last two load through Glide. A tap on the grey box is passed to
 * the ClickDelegate, if one has been set.
 */
package org.normebex.ui.moment.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.EmojiUtils;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.moment.componets.EmojiTextView;
import org.normebex.ui.moment.componets.StyledTextView;

import x260ky.m720gs.a2m0t.wz00h.R;

public class MomentShareCell extends FrameLayout {

    private final EmojiTextView shareTextView;
    private final LinearLayout contentBox;
    private final FrameLayout thumbBox;
    private final ImageView thumbnailView;
    private final EmojiTextView descriptionView;
    private final StyledTextView nameView;
    private TextView caption;
    private ClickDelegate clickDelegate;
    private Context context;

    public MomentShareCell(@NonNull Context context) {
        super(context);
        this.context = context;
        final FrameLayout rootView = new FrameLayout(context);
        addView(rootView, LayoutHelper.createFrameSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final FrameLayout labelLayout = new FrameLayout(context);
        // The left column is 76 units wide, and the content frame below starts at left margin 76
        // so it sits just to the right of it.
        rootView.addView(labelLayout, LayoutHelper.createFrameGravity(76, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));

        nameView = new StyledTextView(context);
        labelLayout.addView(nameView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextColor(Theme.getColor("moment_blackTextColor"));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.px28));

        final LinearLayout contentFrame = new LinearLayout(context);
        rootView.addView(contentFrame, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL, 76, 7, 13, 7));
        contentFrame.setOrientation(LinearLayout.VERTICAL);

        contentBox = new LinearLayout(context);
        // A 5-unit left margin separates the grey box from the name column.
        contentFrame.addView(contentBox, LayoutHelper.createLinearMargins(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 5,0,0,0));
        contentBox.setBackgroundColor(Theme.getColor("moment_albumBackgroundGray"));
        contentBox.setOrientation(LinearLayout.VERTICAL);

        shareTextView = new EmojiTextView(context);
        contentBox.addView(shareTextView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL,5,5,0,0));
        shareTextView.setGravity(Gravity.CENTER_VERTICAL);
        shareTextView.setMaxLines(2);
        shareTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.px26));
        shareTextView.setEllipsize(TextUtils.TruncateAt.END);
        shareTextView.setTextColor(Theme.getColor("moment_contentTextColor"));

        thumbBox = new FrameLayout(context);
        contentBox.addView(thumbBox, LayoutHelper.createLinearGravity(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL));
        // The 5dp padding on each side keeps the thumbnail and the description off the edges of
        // the grey box.
        thumbBox.setPadding(AndroidUtilities.dp(5), AndroidUtilities.dp(5), AndroidUtilities.dp(5), AndroidUtilities.dp(5));

        thumbnailView = new ImageView(context);
        thumbBox.addView(thumbnailView, LayoutHelper.createFrameGravity(45, 45, Gravity.CENTER_VERTICAL));
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A default image shows until setThumbnail or a loader replaces it.
        thumbnailView.setImageResource(R.drawable.header_bg);

        descriptionView = new EmojiTextView(context);
        // The left margin of 48 starts the description just past the 45-unit thumbnail, so both
        // share the frame side by side.
        thumbBox.addView(descriptionView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 48, 1, 0, 0));
        descriptionView.setMaxLines(2);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.px22));
        descriptionView.setTextColor(Theme.getColor("moment_contentTextColorGray"));

        // Only the grey content box handles taps; the delegate is read when the tap happens, so it
        // can be set after construction.
        contentBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickDelegate != null) {
                    clickDelegate.onClick();
                }
            }
        });
    }

    public void setThumbnail(Bitmap bitmap){
        thumbnailView.setImageBitmap(bitmap);
    }

    public void setDescription(String desc) {
        SpannableString text = SpannableString.valueOf(desc.replace('\n', '\n'));
        // Emoji are drawn at 14dp and sized against the font metrics of the message text paint.
        CharSequence emojiText = EmojiUtils.replaceEmoji(text, Theme.messageTextPaint.getFontMetricsInt(), AndroidUtilities.dp(14), false);
        boolean useSystemEmoji = EmojiUtils.useSystemEmoji();
        descriptionView.setText(emojiText);
        descriptionView.setUseSystemEmoji(useSystemEmoji);
        // updateText runs after both the text and the emoji mode are set, so the redraw uses both.
        descriptionView.updateText();
    }

    public void setDescriptionVisible(boolean visibility) {
        descriptionView.setVisibility(visibility ? View.VISIBLE:View.GONE);
    }

    public void setNameText(SpannableStringBuilder text) {
        // The text "==" shows an empty name; any other text is shown as given.
        if (text.toString().equals("==")) {
            nameView.setContent(new SpannableStringBuilder(""));
        } else {
            nameView.setContent(text);
        }
        nameView.applyContentStyle();
    }

    public void setNameVisible(boolean visibility) {
        if (visibility) {
            nameView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the name column keeps its width while hidden.
            nameView.setVisibility(INVISIBLE);
        }
    }

    public void setClickDelegate(ClickDelegate delegate) {
        clickDelegate = delegate;
    }

    public void loadThumbnailResource(int rid) {
        // The image is cropped to fill the 45-unit view, and Glide caches it on disk.
        Glide.with(getContext())
                .load(rid)
                .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(thumbnailView);
    }

    public void loadThumbnailUrl(String url) {
        Glide.with(getContext())
                .load(url)
                .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_gallery_background))
                .into(thumbnailView);
    }
    public void updateNameLayout(boolean show, int margin) {
        // When show is true, the name is re-centred in its column with a top margin of 10; when it
        // is false, the current params stay.
        if (show) {
            nameView.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 10, 0, 0));
        }
    }
    public void setShareText(String text) {
        // Newlines become spaces so the share text runs on within its two-line limit.
        SpannableString txt = SpannableString.valueOf(text.replace('\n', ' '));
        CharSequence emojiText = EmojiUtils.replaceEmoji(txt, Theme.messageTextPaint.getFontMetricsInt(), AndroidUtilities.dp(14), false);
        boolean useSystemEmoji = EmojiUtils.useSystemEmoji();
        shareTextView.setText(emojiText);
        shareTextView.setUseSystemEmoji(useSystemEmoji);
        shareTextView.updateText();
    }
    public void setShareTextVisible(boolean visibility) {
        shareTextView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
    /**
     * Receives taps on the grey content box; set it with setClickDelegate.
     */
    public interface ClickDelegate {
        void onClick();
    }
}
