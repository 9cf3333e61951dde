package org.normebex.messenger;

import org.normebex.tgnet.TLRPC;

import android.text.Layout;
import android.text.StaticLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/** A message as the app shows it: the TL message and what is worked out from it. */
public class MessageObject {

    public final int currentAccount;
    public TLRPC.Message messageOwner;
    public CharSequence messageText;
    /** The month the message was sent in, "yyyy_MM": shared media lists group messages by it. */
    public String groupKey;
    /** 2: a voice message; 0: any other. */
    public int type;
    /** The cell must be drawn again, laid out again, or given the message again. */
    public boolean needsRedraw;
    public boolean needsLayout;
    public boolean needsRelayout;
    /** The reader asked for the voice message's text. */
    public boolean convertRequested;
    /** The voice message's text, laid out once it is known. */
    public StaticLayout convertedTextLayout;
    public int convertedTextWidth;
    public int convertedTextHeight;
    public ArrayList<TextBlock> convertedTextBlocks;
    /** The message this one replies to, and the name its quote shows in place of the sender's. */
    public MessageObject replyMessageObject;
    public String customReplyName;
    /** A row of the day's date between messages, not a message. */
    public boolean isDateObject;
    /** What the row shows: 10 for a date. */
    public int contentType;

    /** A part of a laid-out text and its offset from the text's top. */
    public static class TextBlock {
        public StaticLayout textLayout;
        public float textYOffset;
    }

    public MessageObject(int accountNum, TLRPC.Message message, boolean generateLayout) {
        currentAccount = accountNum;
        messageOwner = message;
        messageText = message.message;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(message.date * 1000L);
        groupKey = String.format(Locale.US, "%d_%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        type = isVoice() ? 2 : 0;
    }

    /** A reply to the given message. */
    public MessageObject(int accountNum, TLRPC.Message message, MessageObject replyToMessage, boolean generateLayout) {
        this(accountNum, message, generateLayout);
        replyMessageObject = replyToMessage;
    }

    /** A file of an audio type. */
    public boolean isAudioContent() {
        TLRPC.Document document = getDocument();
        return document != null && document.mime_type != null && document.mime_type.startsWith("audio/");
    }

    /** A voice note: recorded audio, sent as ogg. */
    public boolean isVoice() {
        TLRPC.Document document = getDocument();
        return document != null && "audio/ogg".equals(document.mime_type);
    }

    public boolean isVoiceMessage() {
        return isVoice();
    }

    public boolean isOutgoingMessage() {
        return isOutOwner();
    }

    /** A secret chat's dialog id holds the chat's id in its high half and nothing in its low half. */
    public boolean isSecretChat() {
        return getDialogId() != 0 && (int) getDialogId() == 0;
    }

    public boolean isUploading() {
        return messageOwner.send_state == 1;
    }

    public boolean isSendingFailed() {
        return messageOwner.send_state == 2;
    }

    /** A reply: the quote of the message it answers shows above it. */
    public boolean hasHeader() {
        return messageOwner.reply_to_msg_id != 0;
    }

    /** The sender's avatar shows beside incoming messages of groups. */
    public boolean needDrawAvatar() {
        return !isOutOwner() && getDialogId() < 0;
    }

    /** The unheard dot shows only on incoming voice messages not listened to yet. */
    public boolean isIndicatorHidden() {
        return isOutOwner() || messageOwner.audio_played == 1;
    }

    /** Secret chats and messages that failed to send are not sent for their text. */
    public boolean isVoiceToTextBlocked() {
        return isSecretChat() || isSendingFailed();
    }

    public boolean isVoiceToTextPending() {
        return messageOwner.convert_state == 1;
    }

    public boolean isVoiceToTextDone() {
        return messageOwner.convert_state == 2;
    }

    /** Lays out the voice message's text as wide as a bubble allows: one block of all its lines. */
    public void generateConvertedTextLayout(String text) {
        String value = text == null ? "" : text;
        int maxWidth = Math.min(AndroidUtilities.displaySize.x - AndroidUtilities.dp(80), AndroidUtilities.dp(250));
        convertedTextLayout = new StaticLayout(value, org.normebex.ui.ActionBar.Theme.chatTextPaint, Math.max(maxWidth, 1), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        float width = 0;
        for (int i = 0; i < convertedTextLayout.getLineCount(); i++) {
            width = Math.max(width, convertedTextLayout.getLineWidth(i));
        }
        convertedTextWidth = (int) Math.ceil(width);
        convertedTextHeight = convertedTextLayout.getHeight();
        TextBlock block = new TextBlock();
        block.textLayout = convertedTextLayout;
        convertedTextBlocks = new ArrayList<>();
        convertedTextBlocks.add(block);
    }

    public int getId() {
        return messageOwner.id;
    }

    public int getMessageId() {
        return getId();
    }

    /** The sender's user id, 0 when the message has none. */
    public int getFromId() {
        return messageOwner.from_id == null ? 0 : messageOwner.from_id.user_id;
    }

    public long getDialogId() {
        return messageOwner.dialog_id;
    }

    public boolean isOut() {
        return messageOwner.out;
    }

    public boolean isOutOwner() {
        return messageOwner.out;
    }

    /** An animated sticker: a document of the animated sticker type. */
    public static boolean isAnimatedSticker(TLRPC.Document document) {
        return document != null && "application/x-tgsticker".equals(document.mime_type);
    }

    /** The key a document's file is cached under: its datacenter and id. */
    public static String getDocumentKey(TLRPC.Document document) {
        return document.dc_id + "_" + document.id;
    }

    private static final java.util.regex.Pattern LINK_WORDS = java.util.regex.Pattern.compile("(^|\\s)([@#][\\w.]+|/[a-zA-Z][\\w@]*)");

    /**
     * Marks the links in the text: web addresses as URL spans, @names and #tags (and /commands
     * when botCommands is set) as spans without underline whose URL is the word itself.
     */
    public static void addLinks(boolean isOut, CharSequence messageText, boolean botCommands) {
        if (!(messageText instanceof android.text.Spannable)) {
            return;
        }
        android.text.Spannable text = (android.text.Spannable) messageText;
        java.util.regex.Matcher web = android.util.Patterns.WEB_URL.matcher(text);
        while (web.find()) {
            String url = web.group();
            text.setSpan(new android.text.style.URLSpan(url.contains("://") ? url : "http://" + url), web.start(), web.end(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        java.util.regex.Matcher words = LINK_WORDS.matcher(text);
        while (words.find()) {
            String word = words.group(2);
            if (word.startsWith("/") && !botCommands) {
                continue;
            }
            text.setSpan(new org.normebex.ui.components.UrlSpanNoUnderline(word), words.start(2), words.end(2), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** The message's file, for a document message; else null. */
    public TLRPC.Document getDocument() {
        return messageOwner.media != null ? messageOwner.media.document : null;
    }

    /** The id of the message's photo or document, 0 when it has neither. */
    public long getMediaId() {
        if (messageOwner.media instanceof TLRPC.TL_messageMediaPhoto && ((TLRPC.TL_messageMediaPhoto) messageOwner.media).photo != null) {
            return ((TLRPC.TL_messageMediaPhoto) messageOwner.media).photo.id;
        }
        TLRPC.Document document = getDocument();
        return document != null ? document.id : 0;
    }

    /** A song: a document with an audio type other than a voice message's. */
    public boolean isMusic() {
        return org.normebex.messenger.query.SharedMediaType.getMediaType(messageOwner) == org.normebex.messenger.query.SharedMediaType.MUSIC;
    }

    /** Still on its way to the server (send_state 1). */
    public boolean isSending() {
        return messageOwner.send_state == 1;
    }

    /** Being edited: no edit is sent from here, so never. */
    public boolean isEditing() {
        return false;
    }

    /** The server has it (send_state 0). */
    public boolean isSent() {
        return messageOwner.send_state == 0;
    }

    /** Its reader has read it. */
    public boolean isRead() {
        return !messageOwner.unread;
    }

    /** Whether the message has a file that can be fetched: a photo or a document. */
    public static boolean isDownloadable(MessageObject messageObject) {
        return messageObject.getMediaId() != 0;
    }

    /** The file the message was sent from, while it is still there; else null. */
    public static String getCachedPath(TLRPC.Message message) {
        return message.attachPath != null && message.attachPath.length() != 0 && new java.io.File(message.attachPath).exists() ? message.attachPath : null;
    }
}
