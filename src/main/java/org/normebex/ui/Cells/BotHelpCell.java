/*
 * Shows a block of text, with optional links and emoji, beside a single icon, and lets the user
 * tap the links. setText builds the spannable and requests a layout. onMeasure wraps the text into
 * a StaticLayout that fits the width, and onDraw paints it at a fixed offset, with any
 * pressed-link highlight behind it. onTouchEvent hit-tests the layout using the offset from the
 * last onDraw. ACTION_DOWN picks the span under the finger and traces its highlight path.
 * ACTION_UP dispatches the chosen span to the delegate, the browser or the span's own onClick.
 */
package org.normebex.ui.Cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.EmojiUtils;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.browser.BrowserLauncher;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.LinkPath;
import org.normebex.ui.components.UrlSpanNoUnderline;

public class BotHelpCell extends FrameLayout {

    private ImageView iconView;
    private ClickableSpan clickSpan;
    /**
     * Outline of the pressed link. It is rebuilt on each ACTION_DOWN that lands on a span and is
     * drawn only while clickSpan is set.
     */
    private LinkPath spanPath = new LinkPath();
    private StaticLayout layout;
    /**
     * Origin of the text inside the cell. onDraw writes these values and onTouchEvent subtracts
     * them from touch coordinates, so hit-testing assumes the cell has been drawn at least once.
     */
    private int textX, textY;
    private String text;
    private BotHelpCellDelegate delegate;
    /**
     * Stays null until the first non-empty setText; onMeasure rebuilds the layout only while this
     * is set.
     */
    private SpannableStringBuilder spannable;

    public interface BotHelpCellDelegate {
        void onUrlClick(String url);
    }

    public BotHelpCell(Context context) {
        super(context);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        iconView.setColorFilter(new PorterDuffColorFilter(Theme.getColor("windowBackgroundWhiteGrayIcon"), PorterDuff.Mode.MULTIPLY));
        // The icon sits 16dp in from the left edge in LTR, and in RTL it moves to the right edge
        // with the same 16dp inset.
        addView(iconView, LayoutHelper.createFrameWithMargins(LayoutHelper.WRAP_CONTENT, -2.0F, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, LocaleController.isRTL ? 0 : 16, 0, LocaleController.isRTL ? 16 : 0, 0));
        setWillNotDraw(false);
    }

    private void clearClickSpan() {
        if (clickSpan != null) {
            clickSpan = null;
        }
        invalidate();
    }

    public ImageView getIconView() {
        return iconView;
    }

    public void setDelegate(BotHelpCellDelegate delegate) {
        this.delegate = delegate;
    }

    public void setText(String text, int resId, boolean parseLinks) {
        // Returns early for null, empty or unchanged text, so in those cases resId is ignored and
        // the icon keeps its current image.
        if (TextUtils.isEmpty(text) || text != null && this.text != null && text.equals(this.text)) {
            return;
        }
        this.text = text;
        spannable = new SpannableStringBuilder(this.text);
        if (parseLinks) {
            MessageObject.addLinks(false, spannable, false);
        }
        // Runs after link parsing, so emoji spans are added on top of any link spans already
        // present.
        EmojiUtils.replaceEmoji(spannable, Theme.chatTextPaint.getFontMetricsInt(), AndroidUtilities.dp(20), false);
        // The StaticLayout is only rebuilt in onMeasure, so new text needs a fresh measure pass
        // before it appears.
        requestLayout();
        if( resId == 0 )
            iconView.setImageDrawable(null);
        else
            iconView.setImageResource(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // In LTR the text starts 71dp from the left, past the icon; in RTL the icon is on the
        // right, so 16dp is enough.
        textX = AndroidUtilities.dp(LocaleController.isRTL ? 16 : 71);
        textY = AndroidUtilities.dp(8);
        canvas.translate(textX, textY);
        if (clickSpan != null) {
            // Drawn before the text so the link highlight sits behind the glyphs.
            canvas.drawPath(spanPath, Theme.linkSelectionPaint);
        }
        try {
            if (layout != null) {
                layout.draw(canvas);
            }
        } catch (Exception e) {
            FileLog.error(e);
        }
        canvas.restore();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (spannable != null) {
            // Text width is the cell width less 87dp; for example, a 360dp-wide cell wraps the
            // text to 273dp.
            int textWidth = MeasureSpec.getSize(widthMeasureSpec) - AndroidUtilities.dp(87);
            layout = StaticLayout.Builder.obtain(spannable, 0, spannable.length(), Theme.chatTextPaint, textWidth)
                    .setBreakStrategy(StaticLayout.BREAK_STRATEGY_HIGH_QUALITY)
                    .setHyphenationFrequency(StaticLayout.HYPHENATION_FREQUENCY_NONE)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .build();
        }

        // The reused variable carries the available width as an exact spec and is passed as the
        // width argument below.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        int textHeight = (layout != null ? layout.getHeight() : AndroidUtilities.dp(20));
        // Height is the text height plus 16dp (8dp above, matching textY, and 8dp below), or 20dp
        // plus 16dp when no layout exists yet.
        super.onMeasure(heightMeasureSpec, MeasureSpec.makeMeasureSpec(textHeight + AndroidUtilities.dp(16), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        boolean result = false;
        if (layout != null) {
            // Only ACTION_DOWN, or ACTION_UP after a span was picked, is handled; moves are passed
            // on, and a cancel just drops the selection.
            if (event.getAction() == MotionEvent.ACTION_DOWN || clickSpan != null && event.getAction() == MotionEvent.ACTION_UP) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clearClickSpan();
                    try {
                        int line = layout.getLineForVertical((int) (y - textY));
                        final int offset = layout.getOffsetForHorizontal(line, (int) (x - textX));
                        final float left = layout.getLineLeft(line);
                        // Rejects taps to the left or right of the line's ink, because
                        // getOffsetForHorizontal would otherwise snap to the nearest character and
                        // select a link that was not touched.
                        if (left <= (int) (x - textX) && left + layout.getLineWidth(line) >= (int) (x - textX)) {
                            Spannable buffer = (Spannable) layout.getText();
                            ClickableSpan[] link = buffer.getSpans(offset, offset, ClickableSpan.class);
                            if (link.length == 0) {
                                clearClickSpan();
                            } else {
                                clearClickSpan();
                                // If several spans overlap at this offset, the first one returned
                                // is taken.
                                clickSpan = link[0];
                                result = true;
                                try {
                                    int start = buffer.getSpanStart(clickSpan);
                                    spanPath.setCurrentLayout(layout, start, 0);
                                    // Fills spanPath with the span's selection shape from its
                                    // start to its end offset; setCurrentLayout is called first so
                                    // the path knows which layout and start it belongs to.
                                    layout.getSelectionPath(start, buffer.getSpanEnd(clickSpan), spanPath);
                                } catch (Exception e) {
                                    FileLog.error(e);
                                }
                            }
                        } else {
                            clearClickSpan();
                        }
                    } catch (Exception e) {
                        clearClickSpan();
                        FileLog.error(e);
                    }
                } else if (clickSpan != null) {
                    try {
                        // UrlSpanNoUnderline is tested first, so such spans never reach the
                        // browser branch below.
                        if (clickSpan instanceof UrlSpanNoUnderline) {
                            String url = ((UrlSpanNoUnderline) clickSpan).getURL();
                            // Only mention, hashtag and command style URLs are forwarded to the
                            // delegate; other UrlSpanNoUnderline URLs are ignored.
                            if (url.startsWith("@") || url.startsWith("#") || url.startsWith("/")) {
                                if (delegate != null) {
                                    delegate.onUrlClick(url);
                                }
                            }
                        } else if (clickSpan instanceof URLSpan) {
                            BrowserLauncher.openUrl(getContext(), ((URLSpan) clickSpan).getURL());
                        } else {
                            clickSpan.onClick(this);
                        }
                    } catch (Exception e) {
                        FileLog.error(e);
                    }
                    // Cleared after dispatch, even when dispatch throws, so the highlight
                    // disappears and the next UP is not handled without a new DOWN.
                    clearClickSpan();
                    result = true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                clearClickSpan();
            }
        }
        // Returning true on a DOWN that hit a link keeps the rest of the gesture, including the
        // UP, coming to this view.
        return result || super.onTouchEvent(event);
    }
}
