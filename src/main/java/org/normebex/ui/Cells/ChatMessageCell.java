/*
 * Builds and draws one chat message bubble. setMessageObject takes a message, looks up its chat
 * and sender, and then either hands a voice message to voiceToTextDrawer or lays out the text in a
 * StaticLayout. It then adds the reply quote's height to totalHeight, which onMeasure reports.
 * onDraw re-runs the placement in measureContent on each frame, paints the rounded bubble in the
 * incoming or outgoing colour, and draws the voice parts or the text below the quote. Touches go
 * first to voiceToTextDrawer, then to the play button's hit box, which reports to delegate.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.style.CharacterStyle;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ImageReceiver;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.ChatActivityConstants;

/**
 * A message of the chat screen drawn in its bubble: a voice message with its play button and its
 * voice-to-text parts (VoiceToTextDrawer), any other as its text, with the quote of a story reply
 * (ReplyQuote) above it.
 */
public class ChatMessageCell extends BaseCell {

    /**
     * Every method has a default body, so a listener overrides only the events it needs. When a
     * query is not overridden, canPerformActions answers true, and needPlayMessage and
     * isChatAdminCell answer false.
     */
    public interface Delegate {
        /** The voice-to-text button of the message was tapped; its state is already 1 (converting). */
        default void didPressVoiceToText(MessageObject messageObject) {
        }

        default void didPressVoteButton(ChatMessageCell cell, TLRPC2.PollAnswer answer) {
        }

        default void didPressMessage(ChatMessageCell cell, TLRPC.Message message) {
        }

        /** Whether taps on the cell act at all. */
        default boolean canPerformActions() {
            return true;
        }

        default void didUpdateUser(boolean changed, TLRPC.User user) {
        }

        default void didPressImage(ChatMessageCell cell, float x, float y) {
        }

        default void didPressBotButton(ChatMessageCell cell, TLRPC.KeyboardButton button) {
        }

        default void didPressUrl(MessageObject messageObject, CharacterStyle url, boolean longPress) {
        }

        default void didPressInstantButton(ChatMessageCell cell, int type) {
        }

        default void videoTimerReached() {
        }

        default void didLongPress(ChatMessageCell cell, float x, float y) {
        }

        default void didPressChannelAvatar(ChatMessageCell cell, TLRPC.Chat chat, int postId) {
        }

        default void didPressUserAvatar(ChatMessageCell cell, TLRPC.User user) {
        }

        default void didPressCancelSendButton(ChatMessageCell cell) {
        }

        default void needOpenWebView(String url, String title, String description, String originalUrl, int width, int height) {
        }

        default boolean needPlayMessage(MessageObject messageObject) {
            return false;
        }

        default void didSelectMessage(int id) {
        }

        default void didPressOther(ChatMessageCell cell, float x, float y) {
        }

        default void didPressReplyMessage(ChatMessageCell cell, int id) {
        }

        default void didPressShare(ChatMessageCell cell) {
        }

        default boolean isChatAdminCell(int uid) {
            return false;
        }

        default void didPressViaBot(ChatMessageCell cell, String username) {
        }
    }

    /**
     * Taken from the selected account when the cell is created; setMessageObject looks up chats
     * and users through this account's MessagesController.
     */
    public int currentAccount = UserConfig.selectedAccount;
    public Delegate delegate;
    public TLRPC.User currentUser;
    public TLRPC.Chat currentChat;
    /** A group's message: incoming ones show their sender's avatar. */
    public boolean isChat;
    public boolean isAvatarVisible;
    public final ImageReceiver avatarImage = new ImageReceiver(this);
    /** The album the message belongs to; messages here go one by one, so it stays null. */
    public Object messagesGroup;
    public boolean nearBottom;
    public boolean nearTop;
    public boolean pinnedTop;
    public boolean embedded;
    public boolean standalone = true;
    public boolean hasSideButton;
    public int sideButtonY;
    public boolean shrinkNamesOffset;
    public final AtomicInteger voiceState = new AtomicInteger();

    public Drawable backgroundDrawable;
    public int backgroundDrawableLeft;
    public int backgroundWidth;
    public int totalHeight;
    public int namesOffset;
    public int extraOffsetY;
    public StaticLayout headerLayout;
    public int contentX;
    public int buttonX;
    public int buttonY;
    public int textY;
    public final ChatActivityConstants playButton = new ChatActivityConstants(this);

    /** Drawn whole, also where it lies outside the list's visible part. */
    public boolean fullyDraw;
    private MessageObject currentMessageObject;
    private StaticLayout textLayout;
    private final VoiceToTextDrawer voiceToTextDrawer;
    private final ReplyQuote replyQuote = new ReplyQuote();

    public ChatMessageCell(Context context) {
        super(context);
        voiceToTextDrawer = new VoiceToTextDrawer(context, this);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setFullyDraw(boolean draw) {
        fullyDraw = draw;
    }

    public MessageObject getMessageObject() {
        return currentMessageObject;
    }

    public MessageObject getPrimaryMessageObject() {
        return currentMessageObject;
    }

    public void setMessageObject(MessageObject messageObject, Object group, boolean bottomNear, boolean topNear) {
        currentMessageObject = messageObject;
        messagesGroup = group;
        nearBottom = bottomNear;
        nearTop = topNear;
        // Cleared before the rebuild, so the needsRedraw check in onDraw rebuilds the cell only
        // once per request.
        messageObject.needsRedraw = false;
        MessagesController controller = MessagesController.getInstance(currentAccount);
        // Negative dialog ids mark chats, and the chat's id is the negated value: dialog -42 looks
        // up chat 42.
        isChat = messageObject.getDialogId() < 0;
        currentChat = isChat ? controller.getChat((int) -messageObject.getDialogId()) : null;
        currentUser = controller.getUser(messageObject.getFromId());
        isAvatarVisible = messageObject.needDrawAvatar();
        // A zero width hides the avatar while its 42dp height is kept.
        avatarImage.setImageCoords(0, 0, isAvatarVisible ? AndroidUtilities.dp(42) : 0, AndroidUtilities.dp(42));
        namesOffset = 0;
        textLayout = null;
        if (messageObject.isVoice()) {
            // The voice-to-text button shows only when the controller enables the feature and the
            // message is not an outgoing one from the account's owner.
            voiceToTextDrawer.setButtonVisible(controller.voiceToTextEnabled && !messageObject.isOutOwner());
            voiceToTextDrawer.measure(messageObject);
        } else {
            // The bubble width is the screen width less room for the avatar (120dp with it, 50dp
            // without), capped at 270dp. For a 1080px screen at density 3 this gives 1080 - 360 =
            // 720 against 810, so 720px.
            backgroundWidth = Math.min(AndroidUtilities.displaySize.x - AndroidUtilities.dp(isAvatarVisible ? 120 : 50), AndroidUtilities.dp(270));
            CharSequence text = messageObject.messageText == null ? "" : messageObject.messageText;
            // The text wraps within the bubble less 24dp of padding, and the width is kept at
            // least 1 so a narrow screen never gives StaticLayout a zero or negative width.
            textLayout = new StaticLayout(text, Theme.chatTextPaint, Math.max(backgroundWidth - AndroidUtilities.dp(24), 1), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            measureContent(backgroundWidth, messageObject);
            updateContent(messageObject);
            // The text's height plus 20dp of vertical padding.
            totalHeight = textLayout.getHeight() + AndroidUtilities.dp(20);
        }
        // The quote's height is added after the content, and onDraw moves the text down by the
        // same amount.
        replyQuote.updateLayout(this);
        totalHeight += replyQuote.height;
        requestLayout();
        invalidate();
    }

    /** Places the bubble's content for a bubble of the given width: incoming at the left, outgoing at the right. */
    public void measureContent(int width, MessageObject messageObject) {
        // The cell's measured width is 0 before its first measure, so the parent's width or the
        // screen's width is used instead.
        int viewWidth = getMeasuredWidth() > 0 ? getMeasuredWidth() : getParentWidth();
        // Outgoing bubbles end 8dp before the right edge. Incoming ones start 9dp from the left,
        // plus 48dp when the avatar shows. For a 1080px view, a 720px bubble and density 3, an
        // outgoing bubble starts at 1080 - 720 - 24 = 336.
        contentX = messageObject.isOutOwner() ? viewWidth - width - AndroidUtilities.dp(8) : AndroidUtilities.dp(9) + (isAvatarVisible ? AndroidUtilities.dp(48) : 0);
        buttonX = contentX + AndroidUtilities.dp(13);
        buttonY = AndroidUtilities.dp(13) + namesOffset;
    }

    /** The play button for a voice message, the text's top for any. */
    public void updateContent(MessageObject messageObject) {
        playButton.setProgressRect(0, 0, AndroidUtilities.dp(44), AndroidUtilities.dp(44));
        // The text starts 10dp below the top, pushed lower by namesOffset.
        textY = AndroidUtilities.dp(10) + namesOffset;
        updatePlaybackState();
    }

    public void updatePlaybackState() {
        playButton.setIcon(Theme.chat_sideButtonDrawable, false, false);
    }

    public int getContentHeight() {
        return totalHeight;
    }

    public void setDrawableBounds(Drawable drawable, int x, int y, int w, int h) {
        if (drawable != null) {
            drawable.setBounds(x, y, x + w, y + h);
        }
    }

    /** The width a bubble gains for the button beside it. */
    public int getExtraInsetWidth() {
        return hasSideButton ? Theme.chat_sideButtonDrawable.getIntrinsicWidth() : 0;
    }

    public int getParentWidth() {
        View parent = (View) getParent();
        // Falls back to the screen width when the cell has no parent or the parent is not measured
        // yet.
        return parent != null && parent.getMeasuredWidth() > 0 ? parent.getMeasuredWidth() : AndroidUtilities.displaySize.x;
    }

    public int getThemedColor(String key) {
        return Theme.getColor(key);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is whatever the parent offers, and the height is the content plus 4dp, so
        // totalHeight must be set by setMessageObject first.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), totalHeight + AndroidUtilities.dp(4));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        MessageObject message = currentMessageObject;
        if (message == null) {
            return;
        }
        // A message marked for redraw is rebuilt in place. setMessageObject clears the flag, so
        // this runs once.
        if (message.needsRedraw) {
            setMessageObject(message, messagesGroup, nearBottom, nearTop);
        }
        // Re-placed on every frame, because the measured width, and with it the left edge of an
        // outgoing bubble, may have changed since setMessageObject.
        measureContent(backgroundWidth, message);
        // A new 12dp-radius bubble is made on each frame, in the outgoing or incoming colour.
        backgroundDrawable = Theme.createRoundRectDrawable(AndroidUtilities.dp(12), getThemedColor(message.isOutOwner() ? "chat_outBubble" : "chat_inBubble"));
        backgroundDrawableLeft = contentX;
        if (message.isVoice()) {
            // Drawn before the bubble, so the convert state lies beneath it; the other voice parts
            // are drawn on top.
            voiceToTextDrawer.drawConvertState(canvas);
        }
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(contentX, 0, contentX + backgroundWidth, totalHeight);
            backgroundDrawable.draw(canvas);
        }
        if (message.isVoice()) {
            voiceToTextDrawer.draw(canvas);
        } else if (textLayout != null) {
            canvas.save();
            // The text sits 12dp inside the bubble and below the reply quote.
            canvas.translate(contentX + AndroidUtilities.dp(12), textY + replyQuote.height);
            textLayout.draw(canvas);
            canvas.restore();
        }
        if (replyQuote.height > 0) {
            replyQuote.draw(canvas, this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The voice-to-text parts see the touch first and keep it when they handle it.
        if (currentMessageObject != null && currentMessageObject.isVoice() && voiceToTextDrawer.handleTouch(event)) {
            return true;
        }
        // The play button of a voice message plays it.
        int playTop = AndroidUtilities.dp(29) + namesOffset + extraOffsetY;
        // The hit box is a 44dp square at buttonX. Only ACTION_UP starts playback, but every event
        // inside the box is consumed, so the down that begins the tap is claimed and the following
        // up comes here. With no delegate, touches fall through to the default handling.
        if (currentMessageObject != null && currentMessageObject.isVoice() && delegate != null
                && event.getX() >= buttonX && event.getX() <= buttonX + AndroidUtilities.dp(44) && event.getY() >= playTop && event.getY() <= playTop + AndroidUtilities.dp(44)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                delegate.needPlayMessage(currentMessageObject);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
