/*
 * Draws the voice-to-text parts of a chat message cell and handles touches on them, reading and
 * writing the owning ChatMessageCell's layout fields directly. measure() picks the bubble width
 * and then one of three height layouts from the message's convert_state: 0 before any request, 1
 * once handleTouch asks for conversion, and 2 where the converted text is laid out. draw() paints
 * the play button, then the hint button, a looping Lottie loading animation or the converted text
 * lines, and last a status dot. drawConvertState paints the backgrounds for each state and records
 * the hit rectangle that drawTextLines copies into contentBounds for isTouchOnContent. handleTouch
 * depends on clickBounds having been set by an earlier drawHintButton pass.
 */
package org.normebex.ui.Cells;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.MotionEvent;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;

import java.util.ArrayList;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.MessagesController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.ChatActivityConstants;

import x260ky.m720gs.a2m0t.wz00h.R;

public class VoiceToTextDrawer {
    /**
     * Assigned in drawConvertState for convert_state 1 or 2, by message direction, and kept
     * between calls, so later draws reuse the last chosen drawable.
     */
    public Drawable finishBackground = null;
    Drawable startBackground = null;
    private Context context;
    private boolean buttonVisible = false;
    private boolean pressed = false;
    private boolean disabled = false;
    /**
     * Resolved once at construction; initHintLayout builds the hint layout from this text.
     */
    private String hintText = LocaleController.getString("ChatVoiceToText", R.string.ChatVoiceToText);
    private LottieDrawable loadingAnimation;
    private StaticLayout hintLayout;
    /**
     * Rectangle of the hint button from the last drawHintButton pass. It starts all zero, and an
     * empty RectF contains no point, so no touch matches until the button has been drawn once.
     */
    private RectF clickBounds = new RectF();
    /**
     * Filled in drawTextLines from the hit values, and tested on DOWN events by isTouchOnContent.
     */
    private RectF contentBounds = new RectF();

    private ChatMessageCell cell;

    private String cellTag = "";
    private boolean touchActive = false;
    /**
     * Set by drawHintButton whenever it decides not to draw the button; handleTouch ignores a DOWN
     * while this is true.
     */
    private boolean buttonHidden = false;
    /**
     * Static, so it is converted to pixels once with the density in effect when the class loads.
     */
    private static final int iconSize = AndroidUtilities.dp(80);
    /**
     * These four are set by drawConvertState for convert_state 2 to the rectangle of the result
     * background. drawTextLines uses hitLeft as the text x for the user's own messages and copies
     * all four into contentBounds.
     */
    private float hitTop;
    private float hitBottom;
    private float hitLeft;
    private float hitRight;


    /**
     * Holds the current locale's short name; wherever it contains "en", both the hint layout and
     * the button are made wider.
     */
    private String logTag = "";
    /**
     * Used as a width: each layout method subtracts it from the bubble width when the cell has a
     * side button.
     */
    public int textTopOffset = AndroidUtilities.dp(15);

    /**
     * The locale tag must be read before initHintLayout, which sizes the hint from it. The
     * animation and the hint layout are both built here, so they exist before any draw or touch.
     */
    public VoiceToTextDrawer(Context context, ChatMessageCell cell) {
        this.cell = cell;
        this.cellTag = "ChatMessageCell";
        this.logTag = LocaleController.getInstance().getCurrentLocaleInfo().shortName;
        this.context = context;
        initHintLayout(context);
    }

    /**
     * Draws a 2.5dp dot placed 25dp right of and 25dp below the cell's button origin. It uses the
     * inactive paint when voice-to-text is blocked or the chat is a channel, and the normal paint
     * otherwise. Nothing is drawn when disabled, or when the message hides its indicator and the
     * cell has no side button.
     */
    private void drawIndicator(Canvas canvas, MessageObject messageObj) {
        if (disabled) {
            return;
        }

        if (messageObj.isIndicatorHidden() && !cell.hasSideButton) {
            return;
        } else if (messageObj.isVoiceToTextBlocked() || isMessageHidden()) {
            canvas.drawCircle(cell.buttonX + AndroidUtilities.dp(25), cell.buttonY + AndroidUtilities.dp(25), AndroidUtilities.dp(2.5f), Theme.chat_voiceToTextDotInactivePaint);
        } else {
            canvas.drawCircle(cell.buttonX + AndroidUtilities.dp(25), cell.buttonY + AndroidUtilities.dp(25), AndroidUtilities.dp(2.5f), Theme.chat_voiceToTextDotPaint);
        }
    }

    /**
     * The asset loads asynchronously, so the drawable has no composition and draws nothing until
     * the listener fires. The night or day asset is chosen once here, and each animation frame
     * invalidates the cell so the loop keeps repainting while it runs.
     */
    private void initLoadingAnimation(Context context) {
        loadingAnimation = new LottieDrawable();
        loadingAnimation.enableMergePathsForKitKatAndAbove(true);

        LottieCompositionFactory.fromAsset(context.getApplicationContext(), Theme.isNightTheme() ? "json/anim/loading_night.json" : "json/anim/loading_day.json")
                .addListener(new LottieListener<LottieComposition>() {
                    @Override
                    public void onResult(LottieComposition result) {
                        loadingAnimation.setComposition(result);
                    }
                });
        loadingAnimation.setRepeatCount(LottieDrawable.INFINITE);
        loadingAnimation.setRepeatMode(LottieDrawable.RESTART);
        loadingAnimation.addAnimatorUpdateListener((animator) -> onAnimationFrame(animator));
    }

    /**
     * The bubble is narrowed before measureContent so the content is measured against the reduced
     * width. The height of 50dp plus namesOffset is taken before the optional 1dp shrink of
     * namesOffset, so the shrink affects later drawing but not this height.
     */
    private void layoutIdle(MessageObject message) {
        if (cell.hasSideButton) {
            cell.backgroundWidth = cell.backgroundWidth - textTopOffset;
        }

        cell.measureContent(cell.backgroundWidth, message);
        cell.updateContent(message);
        cell.totalHeight = AndroidUtilities.dp(50) + cell.namesOffset;
        if(cell.shrinkNamesOffset){
            cell.namesOffset = cell.namesOffset - AndroidUtilities.dp(1);
        }
    }

    /**
     * Builds the converted text layout on demand from converted_string. A single-line result gets
     * a fixed 98dp; a multi-line result gets 50dp plus the text height plus 15dp, and a header
     * adds 37dp. For example, a two-line layout with convertedTextHeight 120px at density 2 gives
     * 100 + 120 + 30 = 250px.
     */
    private void layoutConverted(MessageObject message) {

        if (cell.hasSideButton) {
            cell.backgroundWidth = cell.backgroundWidth - textTopOffset;
        }
        cell.measureContent(cell.backgroundWidth, message);
        cell.updateContent(message);

        MessageObject m = cell.getMessageObject();
        if (m.convertedTextLayout == null) {
            m.generateConvertedTextLayout(m.messageOwner.converted_string);
        }
        cell.totalHeight = AndroidUtilities.dp(m.convertedTextLayout.getLineCount() > 1 ? 50 : 98);
        if (m.convertedTextLayout.getLineCount() > 1) {
            cell.totalHeight += m.convertedTextHeight;
            cell.totalHeight += AndroidUtilities.dp(15);
        }
        cell.totalHeight += AndroidUtilities.dp(m.hasHeader() ? 37 : 0);
    }

    /**
     * Fixed 100dp height while converting, plus 37dp when the message has a header.
     */
    private void layoutConverting(MessageObject message) {
        if (cell.hasSideButton) {
            cell.backgroundWidth = cell.backgroundWidth - textTopOffset;
        }
        cell.measureContent(cell.backgroundWidth, message);
        cell.updateContent(message);
        cell.totalHeight = AndroidUtilities.dp(100);
        cell.totalHeight += AndroidUtilities.dp(cell.getMessageObject().hasHeader() ? 37 : 0);
    }

    private void initHintLayout(Context context) {
        initLoadingAnimation(context);

        // Wraps the hint at 145dp when the locale tag contains "en" and at 140dp otherwise;
        // drawHintButton applies the same test to widen the button from 54dp to 58dp.
        hintLayout = new StaticLayout(hintText, Theme.chat_voiceToTextHintPaint, AndroidUtilities.dp(logTag.indexOf("en") != -1 ? 145 : 140), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }

    /**
     * True for incoming messages in group chats that draw an avatar; callers then shift the
     * content right, by 48dp in most places.
     */
    private boolean canShowButton(MessageObject m) {
        return cell.isChat && !m.isOutOwner() && m.needDrawAvatar();
    }

    private boolean isMessageHidden() {
        return ChatObject.isChannel(cell.currentChat);
    }

    private void onAnimationFrame(ValueAnimator animator) {
        cell.invalidate();
    }

    /**
     * Places the pill-shaped hint button to the right of the bubble and stores it in clickBounds.
     * The left edge is the bubble width plus 15dp, pushed further by the side button and avatar
     * widths, each plus 5dp. The top depends on state and header, and a side button overrides it
     * to 5dp below sideButtonY. For example, at density 2 with backgroundWidth 500px and a 64px
     * side button: cl = 30 + 500 + 64 + 10 = 604 and cr = 604 + 108 = 712.
     */
    private void drawHintButton(Canvas canvas) {
        // Returning here leaves clickBounds and buttonHidden as the last draw set them.
        if(!MessagesController.getInstance(cell.currentAccount).voiceToTextEnabled){
            return;
        }

        MessageObject message = cell.getMessageObject();

        int width = cell.backgroundWidth;
        int cl = AndroidUtilities.dp(15) + width;
        int rond = AndroidUtilities.dp(25);
        int xad = AndroidUtilities.dp(25);
        int margin = AndroidUtilities.dp(5);
        int text_margin = AndroidUtilities.dp(5);
        int cb = 0;
        if (message.messageOwner.convert_state == 0) {
            if (cell.headerLayout != null || message.hasHeader() ) {
                // The top is half the content height less 8dp (3dp plus margin).
                int ch = (cell.getContentHeight() / 2) - (AndroidUtilities.dp(3) + margin);
                cb = ch;
            }else{
                int ct = cell.buttonY;
                cb = ct + AndroidUtilities.dp(5);
            }
        }else{
            int ch = (cell.getContentHeight() / 2) - (AndroidUtilities.dp(3) + margin);
            cb = ch;
        }
        cl += cell.hasSideButton ? Theme.chat_sideButtonDrawable.getIntrinsicWidth() + text_margin : 0;
        cl += canShowButton(message) ? cell.avatarImage.getImageWidth() + text_margin : 0;

        cb = cell.hasSideButton ? margin + cell.sideButtonY : cb;

        int cr = cl + AndroidUtilities.dp(54);

        if (logTag.indexOf("en") != -1) {
            cr = cl + AndroidUtilities.dp(58);
        }
        int ct = cb + AndroidUtilities.dp(24);

        int l_margin = AndroidUtilities.dp(9);
        int t_margin = AndroidUtilities.dp(5.5f);

        // buttonHidden is updated before clickBounds is touched, so while the button is hidden
        // handleTouch rejects a DOWN even though clickBounds still holds the older rectangle.
        if (disabled || !buttonVisible || isMessageHidden()) {
            buttonHidden = true;
            return;
        }
        buttonHidden = false;

        if (clickBounds == null || hintLayout == null) {
            return;
        }
        clickBounds.set(cl, cb, cr, ct);

        // rond and xad are both 25dp, larger than half of the 24dp height, so the ends are fully
        // rounded.
        canvas.drawRoundRect(clickBounds, rond, xad, Theme.chat_voiceToTextButtonPaint);
        canvas.save();
        // The hint text is inset 9dp from the left and 5.5dp from the top of the button.
        canvas.translate(cl + l_margin, cb + t_margin);
        hintLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Stops the loading animation first; its update listener invalidates the cell, so a running
     * loop would keep forcing redraws after the text has arrived.
     */
    private void drawTextLines(Canvas canvas) {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }

        MessageObject message = cell.getMessageObject();
        if (message == null || message.messageOwner == null) {
            return;
        }

        ArrayList<MessageObject.TextBlock> blocks = message.convertedTextBlocks;
        if (blocks == null || blocks.isEmpty()) {
            return;
        }

        int length = blocks.size();
        // A fixed vertical offset, not a count: 50dp for multi-line results and 58dp for
        // single-line ones.
        int lines = AndroidUtilities.dp(message.convertedTextLayout.getLineCount() > 1 ? 50 : 58);
        float y = 0;
        for (int i = 0; i < length; i++) {
            MessageObject.TextBlock block = message.convertedTextBlocks.get(i);
            if (!block.textLayout.getText().equals("")) {
                canvas.save();

                if (cell.headerLayout != null) {
                    // Each header line pushes the text down by 20dp, and a message header adds 1dp
                    // more below.
                    y = cell.textY + block.textYOffset + lines + (AndroidUtilities.dp(20) * cell.headerLayout.getLineCount());
                } else {
                    y = cell.textY + block.textYOffset + lines;
                }

                y += AndroidUtilities.dp(message.hasHeader() ? 1 : 0);
                // For the user's own ("self") messages the text starts 10dp right of hitLeft; for
                // others it starts at 19dp. Either is shifted 48dp further when an avatar is
                // shown.
                canvas.translate((cell.currentUser != null && cell.currentUser.self ? hitLeft + AndroidUtilities.dp(10) : AndroidUtilities.dp(19)) + (canShowButton(message) ? AndroidUtilities.dp(48) : 0), y);

                // The error is logged so one failing block does not abort drawing the rest of the
                // cell.
                try {
                    block.textLayout.draw(canvas);
                } catch (Exception exception) {
                    FileLog.error(exception);
                }
                canvas.restore();
            }

        }
        // The right edge is at least the bubble width; the other edges come from the last
        // drawConvertState pass.
        contentBounds.set(hitLeft, hitTop, Math.max(hitRight, cell.backgroundWidth), hitBottom);
    }

    /**
     * Incoming messages place the animation 12dp right of contentX, and outgoing ones place it
     * iconSize from the right edge plus 2dp. The y position is 54dp below buttonY plus 20dp per
     * header line. start() is called lazily here, and drawTextLines stops it.
     */
    private void drawLoading(Canvas canvas) {
        MessageObject message = cell.getMessageObject();

        if (loadingAnimation == null) {
            return;
        }

        int x = !message.isOutOwner() ? cell.contentX + AndroidUtilities.dp(12) : cell.getMeasuredWidth() - iconSize + AndroidUtilities.dp(2);
        int y = cell.buttonY + AndroidUtilities.dp(54);

        if (cell.headerLayout != null) {
            y = y + (AndroidUtilities.dp(20) * cell.headerLayout.getLineCount());
        }

        if (!loadingAnimation.isRunning()) {
            loadingAnimation.start();
        }

        canvas.save();
        canvas.translate(x, y);
        loadingAnimation.draw(canvas);
        canvas.restore();
    }

    /**
     * Only DOWN events count, and contentBounds stays empty until drawTextLines has run, so this
     * returns false before any converted text has been drawn.
     */
    public boolean isTouchOnContent(MotionEvent event) {
        if (contentBounds == null) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        return event.getAction() == MotionEvent.ACTION_DOWN && contentBounds.contains(x, y);
    }

    /**
     * Handles only voice messages that are not blocked. A DOWN inside the drawn button arms the
     * touch. A later UP inside the button while armed sends the conversion request, unless
     * converted_string is already non-empty. A CANCEL or an UP elsewhere only disarms it.
     * Returning touchActive for other actions keeps the
     * gesture with this cell.
     */
    public boolean handleTouch(MotionEvent event) {

        // The voice check reads the primary message object, while the rest of the method uses
        // getMessageObject.
        boolean isVoice = cell.getPrimaryMessageObject().isVoice();
        if(!isVoice){
            return false;
        }

        MessageObject message = cell.getMessageObject();
        if (hintLayout == null || message.isVoiceToTextBlocked()) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A DOWN outside the button clears any earlier arming and falls through; the check
            // below then fails, so the method returns false.
            if (clickBounds.contains(x, y) && !buttonHidden) {
                touchActive = true;
                cell.invalidate();
                return true;
            } else {
                touchActive = false;
            }
        }

        if (touchActive && (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)) {
            touchActive = false;
            if (event.getAction() == MotionEvent.ACTION_CANCEL || !clickBounds.contains(x, y)) {
                return false;
            }
            String convert = message.messageOwner.converted_string != null ? message.messageOwner.converted_string : "";
            if (!convert.equals("")) {
                return false;
            }


            // The state and flag are set before the request and the rebind, so the
            // setMessageObject call that follows sees convert_state 1.
            message.messageOwner.convert_state = 1;
            message.convertRequested = true;
            MessagesController.getInstance(cell.currentAccount).convertVoiceToText(message, 1, "");


            cell.setMessageObject(message, cell.messagesGroup, cell.nearBottom, cell.nearTop);
            if (cell.delegate != null) {
                cell.delegate.didPressVoiceToText(message);
            }
            return true;
        }

        return touchActive;
    }

    /**
     * Only type 2 messages in state 1 or 2 pick in or out drawables and clear the cell's
     * backgroundDrawable here. A voice message in state 0 only applies a pending relayout. Pieces
     * are stacked from the top: first the start background, then in state 1 an iconSize-wide
     * placeholder, or in state 2 the result background, whose rectangle becomes the hit values.
     */
    public void drawConvertState(Canvas canvas) {

        Drawable finishDrawable = null;
        Drawable startTextDrawable = null;

        MessageObject m = cell.getMessageObject();

        if (m.type == 2 && (m.messageOwner.convert_state == 1 || m.messageOwner.convert_state == 2)) {
            cell.backgroundDrawable = null;

            if (!m.isOutOwner()) {
                startBackground = Theme.chat_voiceToTextStartInDrawable;
                finishDrawable = Theme.chat_voiceToTextResultInDrawable;
                finishBackground = Theme.chat_voiceToTextResultInDrawable;

                startTextDrawable = Theme.chat_voiceToTextIconInDrawable;
                if (Theme.isNightTheme()) {
                    startTextDrawable = Theme.chat_voiceToTextIconInNightDrawable;
                }
            } else {
                startBackground = Theme.chat_voiceToTextStartOutDrawable;
                finishDrawable = Theme.chat_voiceToTextResultOutDrawable;
                finishBackground = Theme.chat_voiceToTextResultOutDrawable;

                startTextDrawable = Theme.chat_voiceToTextIconOutDrawable;
                if (Theme.isNightTheme()) {
                    startTextDrawable = Theme.chat_voiceToTextIconOutNightDrawable;
                }
            }
            cell.setDrawableBounds(startTextDrawable, 0, AndroidUtilities.dp(1), AndroidUtilities.dp(20), AndroidUtilities.dp(20));
        }

        if (m.isVoice()) {

            // Rebinding clears needsRelayout, so each raised flag causes exactly one
            // setMessageObject call.
            if (m.messageOwner.convert_state == 0) {
                if (m.needsRelayout) {
                    cell.setMessageObject(m, cell.messagesGroup, cell.nearBottom, cell.nearTop);
                    m.needsRelayout = false;
                }
                return;
            }

            int left = !m.isOutOwner() ? AndroidUtilities.dp(9) : cell.getMeasuredWidth() - cell.backgroundWidth - AndroidUtilities.dp(8);
            int top = 0;


            // The height is 50dp plus 20dp per header line, plus 38dp when the message has a
            // header. For example, two header lines at density 2 give 100 + 80 = 180px, and the
            // next piece starts 10px above that at 170px.
            if (startBackground != null) {
                int min = AndroidUtilities.dp(50);
                if (cell.headerLayout != null && cell.headerLayout.getLineCount() > 0) {
                    min += (AndroidUtilities.dp(20) * cell.headerLayout.getLineCount());
                }
                min += AndroidUtilities.dp(m.hasHeader() ? 38 : 0);

                cell.setDrawableBounds(startBackground, 0, AndroidUtilities.dp(1), cell.backgroundWidth, min);
                top = min;

                canvas.save();
                canvas.translate(left + AndroidUtilities.dp(canShowButton(m) ? 48 : 0), AndroidUtilities.dp(-2));
                startBackground.draw(canvas);
                canvas.restore();

            }


            int positionY = top - AndroidUtilities.dp(5);
            int maxHeight = AndroidUtilities.dp(50);

            // In state 1 an iconSize by 50dp placeholder is drawn just below the start background.
            if (finishDrawable != null && m.messageOwner.convert_state == 1) {
                cell.setDrawableBounds(finishDrawable, 0, AndroidUtilities.dp(1), iconSize, maxHeight);
                canvas.save();
                int l = !m.isOutOwner() ? AndroidUtilities.dp(9) : cell.getMeasuredWidth() - iconSize - AndroidUtilities.dp(8);

                canvas.translate(l + AndroidUtilities.dp(canShowButton(m) ? 48 : 0), positionY);
                finishDrawable.draw(canvas);
                canvas.restore();

                if (m.needsRelayout) {
                    cell.setMessageObject(m, cell.messagesGroup, cell.nearBottom, cell.nearTop);
                    m.needsRelayout = false;
                }
            }

            if (finishBackground != null && m.messageOwner.convert_state == 2) {
                // desiredHeight is passed as the drawable's width: the converted text width plus
                // 20dp, raised to iconSize (80dp) if smaller. desiredWidth, 16dp, is the base for
                // the height.
                int desiredWidth = AndroidUtilities.dp(16);
                int desiredHeight = m.convertedTextWidth + AndroidUtilities.dp(20);
                if (m.convertedTextWidth <= 0) {
                    desiredHeight = iconSize;
                }
                String converted = m.messageOwner.converted_string != null ? m.messageOwner.converted_string : "";
                int totalLength = converted.length();
                if (totalLength == 1 || totalLength > 1 && AndroidUtilities.isEmoji(converted.trim())) {
                    desiredHeight = m.convertedTextWidth < iconSize ? iconSize : desiredHeight;
                }

                // The height is 16dp plus the text height for a multi-line result, and 50dp plus
                // namesOffset for a single line (45dp when there is a header). If the text height
                // is not positive it falls back to 50dp plus namesOffset. For example, 200px of
                // text at density 2 gives 32 + 200 = 232px.
                maxHeight = desiredWidth;
                if (m.convertedTextLayout != null) {
                    if (m.convertedTextLayout.getLineCount() > 1) {
                        maxHeight += m.convertedTextHeight;
                    } else {
                        maxHeight = AndroidUtilities.dp(50);
                        maxHeight += cell.namesOffset;
                        if (m.hasHeader()) {
                            maxHeight = AndroidUtilities.dp(45);
                        }

                    }
                }
                if (m.convertedTextHeight <= 0) {
                    maxHeight = AndroidUtilities.dp(50);
                    maxHeight += cell.namesOffset;
                }

                desiredHeight = desiredHeight > iconSize ? desiredHeight : iconSize;
                cell.setDrawableBounds(finishBackground, 0, AndroidUtilities.dp(1), desiredHeight, maxHeight);
                canvas.save();
                int l = !m.isOutOwner() ? left : cell.getMeasuredWidth() - desiredHeight - AndroidUtilities.dp(8);

                // The hit rectangle includes the avatar shift; drawTextLines positions the user's
                // own text from it and contentBounds copies it.
                hitLeft = l + AndroidUtilities.dp(canShowButton(m) ? 48 : 0);
                hitTop = positionY;
                hitRight = hitLeft + desiredHeight;
                hitBottom = hitTop + maxHeight;

                canvas.translate(hitLeft, hitTop);
                finishBackground.draw(canvas);
                canvas.restore();

                if (m.needsRelayout) {
                    cell.setMessageObject(m, cell.messagesGroup, cell.nearBottom, cell.nearTop);
                    m.needsRelayout = false;
                }
            }
            if (startTextDrawable != null) {
                canvas.save();
                // The start icon sits 14dp into an incoming bubble or 37dp from the right edge for
                // an outgoing one. Its y is 13dp above the top of the next piece (2dp minus 15dp).
                int startX = !m.isOutOwner() ? AndroidUtilities.dp(14) + left : cell.getMeasuredWidth() - AndroidUtilities.dp(37);
                canvas.translate(startX + AndroidUtilities.dp(canShowButton(m) ? 48 : 0), AndroidUtilities.dp(2) + (top - (AndroidUtilities.dp(5) * 3)));
                startTextDrawable.draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * The play button is always drawn at buttonX, 29dp plus namesOffset and extraOffsetY down. The
     * hint, loading or text branch follows, and the indicator dot is drawn last so it lies on top.
     */
    public void draw(Canvas canvas) {

        MessageObject message = cell.getMessageObject();
        if (!message.isVoiceToTextPending() && !message.isVoiceToTextDone()) {
            canvas.save();
            canvas.translate(cell.buttonX, AndroidUtilities.dp(29) + cell.namesOffset + cell.extraOffsetY);
            cell.playButton.draw(canvas);
            canvas.restore();
            drawHintButton(canvas);
        } else {
            canvas.save();
            canvas.translate(cell.buttonX, AndroidUtilities.dp(29) + cell.namesOffset + cell.extraOffsetY);
            cell.playButton.draw(canvas);
            canvas.restore();
            if (message.isVoiceToTextPending()) {
                drawLoading(canvas);
            } else {
                drawTextLines(canvas);
            }
        }

        drawIndicator(canvas, message);
    }

    public void setPressed(boolean set) {
        this.pressed = set;
    }

    /**
     * Takes effect on the next draw, when both the hint button and the dot are skipped.
     */
    public void setDisabled(boolean disable) {
        this.disabled = disable;
    }

    /**
     * Sets the cell's voice state and standalone flag, then the bubble width: the screen width (or
     * the smaller tablet side) minus 120dp (102dp on tablets) when an avatar is shown, or minus
     * 50dp otherwise, capped at 270dp. For example, a 1080px phone at density 3 with no avatar
     * gets min(1080 - 150, 810) = 810. Only type 2 messages then get a height layout by
     * convert_state.
     */
    public void measure(MessageObject message) {
        cell.voiceState.set(ChatActivityConstants.VOICE_TO_TEXT);

        cell.standalone = !cell.embedded;

        if (AndroidUtilities.isTablet()) {
            cell.backgroundWidth = Math.min((AndroidUtilities.getMinTabletSide() - AndroidUtilities.dp(canShowButton(message) && !message.isOutOwner() ? 102 : 50)), AndroidUtilities.dp(270));
        } else {
            cell.backgroundWidth = Math.min(AndroidUtilities.displaySize.x - AndroidUtilities.dp(canShowButton(message) && !message.isOutOwner() ? 120 : 50), AndroidUtilities.dp(270));
        }

        if (message.type == 2 && message.messageOwner.convert_state == 0) {
            layoutIdle(message);
            return;
        }
        if (message.type == 2 && message.messageOwner.convert_state == 1) {
            layoutConverting(message);
            return;
        }
        if (message.type == 2 && message.messageOwner.convert_state == 2) {
            layoutConverted(message);
            return;
        }
    }

    /**
     * Read on the next drawHintButton pass; false hides the button there, which also makes
     * handleTouch ignore a DOWN on it.
     */
    public void setButtonVisible(boolean visible) {
        this.buttonVisible = visible;
    }
}
