/*
 * Measures and draws a reply header inside a ChatMessageCell for messages whose media is
 * TL_messageMediaFromUser: a title from StoryController above a "From <name>" line with the name
 * in medium type. updateLayout must run before draw, since it builds both layouts and sets the
 * size and offsets that draw uses. Outgoing messages anchor the header to the cell's right side;
 * incoming ones anchor it after the avatar space when the avatar shows.
 */
package org.normebex.ui.Cells;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.MessagesController;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Stories.StoryController;
import org.normebex.ui.components.CustomTypefaceSpan;

import x260ky.m720gs.a2m0t.wz00h.R;

public class ReplyQuote {
    public boolean visible;
    StaticLayout titleLayout;
    StaticLayout bodyLayout;
    int width;
    int height;

    float textX;
    float textY;
    float topOffset;
    float startOffset;

    public void draw(Canvas canvas, ChatMessageCell parent) {
        // Text starts 8dp below the top offset, 2dp higher when the bubble is pinned to the
        // message above.
        textY = topOffset + AndroidUtilities.dp(8);
        if (parent.pinnedTop) {
            textY -= AndroidUtilities.dp(2);
        }
        RectF rect = AndroidUtilities.rectTmp;
        if (parent.getMessageObject().isOutOwner()) {
            // For outgoing messages the text is anchored from the right: the cell width minus the
            // header width and startOffset, corrected by the bubble's left edge and extra inset.
            textX = -parent.backgroundDrawableLeft - AndroidUtilities.dp(12) + parent.getExtraInsetWidth() + parent.getMeasuredWidth() - width + AndroidUtilities.dp(24) - startOffset;
            rect.set(parent.getMeasuredWidth() - width - startOffset, topOffset, parent.getMeasuredWidth() - startOffset, parent.getMeasuredHeight() - topOffset);
        } else {
            float offset = parent.isAvatarVisible ? AndroidUtilities.dp(48) : 0.0f;
            // Example: avatar shown, with startOffset 12dp, gives textX = 48 + 12 + 12 = 72dp.
            textX = offset + startOffset + AndroidUtilities.dp(12);
            rect.set(offset + startOffset, topOffset, offset + startOffset + width, parent.getMeasuredHeight() - topOffset);
        }

        if (parent.getMessageObject().isOutOwner()) {
            // The shared static paint is recoloured on every draw because both layouts were built
            // with it and read its colour when drawn.
            Theme.replyNamePaint.setColor(parent.getThemedColor("chat_outReplyNameText"));
        } else {
            Theme.replyNamePaint.setColor(parent.getThemedColor("chat_inReplyNameText"));
        }

        canvas.save();
        canvas.translate(textX, textY);
        if (titleLayout != null) {
            titleLayout.draw(canvas);
            // The body is drawn 2dp below the title's bottom.
            canvas.translate(0, titleLayout.getHeight() + AndroidUtilities.dp(2));
        }
        if (bodyLayout != null) {
            bodyLayout.draw(canvas);
        }
        canvas.restore();
    }

    public void updateLayout(ChatMessageCell parent) {
        CharSequence title = StoryController.getReplyTitle();
        MessageObject messageObject = parent.getMessageObject();
        if (messageObject != null && messageObject.messageOwner != null && messageObject.messageOwner.media instanceof TLRPC.TL_messageMediaFromUser) {
            TLRPC.TL_messageMediaFromUser from = (TLRPC.TL_messageMediaFromUser) messageObject.messageOwner.media;
            MessagesController messagesController = MessagesController.getInstance(parent.currentAccount);
            TLRPC.User user = messagesController.getUser(from.peer.user_id);
            // A user missing from the cache shows as "DELETED". A null first name becomes ""
            // below.
            String name = user == null ? "DELETED" : user.first_name;

            // Example: a 1000px parent on a phone gives a maxWidth of 400px.
            int maxWidth = (int) ((AndroidUtilities.isTablet() ? AndroidUtilities.getMinTabletSide() : parent.getParentWidth()) * 0.4f);
            CharSequence fromPrefix = LocaleController.getString("From", R.string.From);
            int prefixWidth = (int) Math.ceil(Theme.replyPrefixPaint.measureText(fromPrefix + " "));
            if (name == null) {
                name = "";
            }
            name = name.replace('\n', ' ');
            // The name is first made one line, then ellipsized to the space left after the "From "
            // prefix. Example: 400px minus a 60px prefix leaves 340px.
            name = TextUtils.ellipsize(name, Theme.replyNameMeasurePaint, maxWidth - prefixWidth, TextUtils.TruncateAt.END).toString();

            String fromFormat;
            fromFormat = LocaleController.getString("FromFormatted", R.string.FromFormatted);
            // The placeholder's position in the localized format is where the name starts in the
            // result. If the format has no placeholder, the name stays in normal type.
            int checkPositionIndex = fromFormat.indexOf("%1$s");
            CharSequence fromName = String.format(fromFormat, name);
            if (checkPositionIndex >= 0) {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(fromName);
                stringBuilder.setSpan(new CustomTypefaceSpan(AndroidUtilities.getTypeface("fonts/rmedium.ttf")), checkPositionIndex, checkPositionIndex + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                fromName = stringBuilder;
            }

            // Each layout is as wide as its measured text, plus 1px and 10dp, so the text fits on
            // a single line.
            titleLayout = new StaticLayout(title, Theme.replyNamePaint, (int) (Theme.replyNamePaint.measureText(title, 0, title.length()) + 1) + AndroidUtilities.dp(10), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            bodyLayout = new StaticLayout(fromName, Theme.replyNamePaint, (int) (Theme.replyNamePaint.measureText(fromName, 0, fromName.length()) + 1) + AndroidUtilities.dp(10), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

            height = 0;
            topOffset = AndroidUtilities.dp(4);
            startOffset = AndroidUtilities.dp(12);
            // Example at density 2 with 40px layouts: 8 + 40 + 4 + 40 + 8 = 100px, plus 2 × 8 =
            // 116px.
            height += AndroidUtilities.dp(4) + titleLayout.getHeight() + AndroidUtilities.dp(2) + bodyLayout.getHeight() + AndroidUtilities.dp(4);
            height += topOffset * 2;
            // The width is the wider layout plus 12dp and 20dp of padding plus the cell's extra
            // inset.
            width = Math.max(titleLayout.getWidth(), bodyLayout.getWidth()) + AndroidUtilities.dp(12) + AndroidUtilities.dp(20) + parent.getExtraInsetWidth();
        } else {
            topOffset = AndroidUtilities.dp(4);
            startOffset = AndroidUtilities.dp(12);
            // For other messages the size is zeroed, but the layouts from an earlier call are
            // kept, so draw would still paint them.
            height = width = 0;
        }
    }
}
