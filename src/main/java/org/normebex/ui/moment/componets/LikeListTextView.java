/*
 * Shows the names of users who gave "up" comments, optionally followed by all "down" names, as one
 * text in which each name is a link that reports its index to a listener. Names arrive through
 * setComments, which takes the two lists directly, or refresh, which splits a stored list by
 * operation and comment type. buildText writes into one reused builder, breaks lines itself by
 * measuring text against a wrap width, and when more than three lines result, rebuilds with fewer
 * up names plus a total count, and finally with part of the last name cut out. Setters for flags
 * only take effect at the next rebuild.
 */
package org.normebex.ui.moment.componets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.moment.componets.spannable.ColoredClickableSpan;
import org.normebex.ui.moment.db.dbmodel.CommentDM;
import org.normebex.ui.moment.messenger.MomentMediaHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class LikeListTextView extends EmojiTextView {
    private static final String TAG = "SupportList";
    /**
     * Zero means the width is taken as screen width minus 100dp on the next build.
     */
    private int maxWidth;
    private List<CommentDM> comments;

    private int downCount;
    private int upCount;
    private boolean showDownList;
    private int linkColor;
    /**
     * When true, the text is never shrunk, however many lines it needs.
     */
    private boolean showAllUp;
    /**
     * When true, each build prefixes the text with the like icon.
     */
    private boolean needStartImageSpan;
    private int textColor;

    public LikeListTextView(Context context) {
        super(context);
        initColors();
    }

    /**
     * Captured once when the view is created; later account switches do not change which users are
     * looked up.
     */
    private int accountId = UserConfig.selectedAccount;

    /**
     * Emoji ranges of the last built text, found before line breaks were inserted.
     */
    List<MomentMediaHelper.EmojiRange> spans = new ArrayList<>();
    /**
     * One builder is reused and handed to setText; every build clears and refills it.
     */
    private SpannableStringBuilder builder = new SpannableStringBuilder();

    @SuppressLint("CheckResult")
    private void updateText(int size, boolean needShowRightIcon, int removeCounter) {
        buildText(size, removeCounter);
        setText(builder);
        setMovementMethod(new SelectionClearingMovementMethod());
    }

    /**
     * Builds the text from the first size up comments. If the result needs more than three lines,
     * it is rebuilt with one name fewer. Once only one name is left, removeCounter is raised
     * instead, which cuts more of that name, as long as that name can still be cut.
     */
    private void buildText(int size, int removeCounter) {
        // Required because the shrinking recursion rebuilds into this same builder.
        builder.clear();
        // At least one up name is always shown while any exist, so size never drops below 1.
        if (size <= 0) {
            size = 1;//校验
        }
        // Dropping names is only possible while more than one is shown; the single-name case is
        // decided at the loop below.
        boolean canShrink = size > 1;
        if (upComments.size() > 0) {
            if (needStartImageSpan) {
                addStartIcon();
            }
            // Expects size not to exceed the up list's size; callers pass the full count and only
            // lower it.
            for (int i = 0; i < size; i++) {
                CommentDM item = upComments.get(i);
                TLRPC.User user = MessagesController.getInstance(accountId).getUser(item.getUid());
                String formattedString = user != null ? MomentMediaHelper.getInstance().formatUserName(user).replace(" ", "") : null;
                if (formattedString == null) {
                    // Users not found by the controller are shown with this fixed name.
                    formattedString = "Unknow";
                }
                if (size == 1) {
                    // With R ranges found in the name plus "...", cutting stays possible while R -
                    // 3 - (removeCounter + 1) - 2 >= 0; e.g. R = 10 and removeCounter = 2 gives 10
                    // - 3 - 3 - 2 = 2, so one more cut is allowed.
                    canShrink = MomentMediaHelper.findEmojiRanges(formattedString + "...").size() - 3 - (removeCounter + 1) - 2 >= 0;
                }
                if (removeCounter != 0) {
                    String addDot = formattedString + "...";
                    List<MomentMediaHelper.EmojiRange> spans = MomentMediaHelper.findEmojiRanges(addDot);
                    // Removes removeCounter + 2 ranges that sit just before the last three ranges;
                    // e.g. R = 10 and removeCounter = 1 takes ranges 4 through 6 out, keeping the
                    // text before them and the final three.
                    MomentMediaHelper.EmojiRange span = spans.get(spans.size() - 3 - removeCounter - 2);
                    MomentMediaHelper.EmojiRange emojiRange = spans.get(spans.size() - 3 - 1);
                    String substring = addDot.substring(span.start, emojiRange.start + emojiRange.length);
                    formattedString = addDot.replace(substring, "");
                }
                if (i == size - 1) {
                    // Position is the index within the up list; down names below restart at 0, so
                    // a listener cannot tell the lists apart by position.
                    SpannableString span = createClickableSpan(formattedString, i);
                    builder.append(span);
                } else {
                    SpannableString span = createClickableSpan(formattedString, i);
                    builder.append(span);
                    builder.append(", ");
                }
            }
            // Shown only when names were dropped; the format gets the total up count, not the
            // number hidden.
            if (size != upComments.size()) {
                SpannableString span = createCountSpan(String.format(LocaleController.getString("formatLike", R.string.formatMoreLike), upComments.size()));
                builder.append(span);
            }
        }
        // Down names are always listed in full and are never dropped by the shrinking.
        if (showDownList && downComments.size() > 0) {
            for (int i = 0; i < downComments.size(); i++) {
                CommentDM item = downComments.get(i);
                TLRPC.User user = MessagesController.getInstance(accountId).getUser(item.getUid());
                String formattedString = user != null ? MomentMediaHelper.getInstance().formatUserName(user).replace(" ", "") : null;
                if (formattedString == null) {
                    formattedString = "Unknow";
                }
                if (i == downComments.size() - 1) {
                    SpannableString span = createClickableSpan(formattedString, i);
                    builder.append(span);
                } else {
                    SpannableString span = createClickableSpan(formattedString, i);
                    builder.append(span);
                    builder.append(", ");
                }
            }
        }
        if (maxWidth == 0) {
            maxWidth = AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dpRounded(100f);

        }
        // Each range is measured from the current line start to its end; when that exceeds
        // maxWidth, a newline is put before the range and a new line starts there. offset counts
        // newlines already inserted, because the ranges were found before any insertion: after two
        // breaks, a range found at 40 sits at 42.
        spans = MomentMediaHelper.findEmojiRanges(builder);
        int lineCounter = 1;
        int maxCounter = 3;
        int offset = 0;
        int lastLineStart = 0;
        for (int i = 0; i < spans.size(); i++) {
            MomentMediaHelper.EmojiRange emojiRange = spans.get(i);
            if (emojiRange != null) {
                String substring = builder.subSequence(lastLineStart, emojiRange.start + emojiRange.length + offset).toString();
                float width = getPaint().measureText(substring);
                if (width > maxWidth) {
                    lineCounter++;
                    int newIndex = emojiRange.start + offset;
                    builder.insert(newIndex, "\n");
                    lastLineStart = emojiRange.start + offset;
                    offset++;
                }
            }
        }
        // A build with four or more lines triggers one more build with less text unless showAllUp
        // is set or nothing can be cut.
        if (lineCounter > maxCounter && !showAllUp && canShrink) {
            if (size == 1) {
                removeCounter++;
            }
            // From size 1 this gives 0, which the clamp turns back to 1, so single-name rebuilds
            // keep size 1 and only raise removeCounter.
            size--;
            buildText(size, removeCounter);
        }
    }

    private void addStartIcon() {
        // The shared theme drawable is given its intrinsic size as bounds here, before the span
        // reads them.
        Drawable drawable = Theme.likeIcon;
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(drawable) {
            @Override
            public void draw(@NonNull Canvas canvas, CharSequence text,
                             int start, int end, float x,
                             int top, int y, int bottom, @NonNull Paint paint) {
                Drawable b = getDrawable();
                canvas.save();

                // Centres the icon between top and bottom: with a 60 px line and a 40 px icon, it
                // is drawn 10 px below top.
                int transY = bottom - top - b.getBounds().bottom;
                transY = top + transY / 2;

                canvas.translate(x, transY);
                b.draw(canvas);
                canvas.restore();
            }

            @Override
            public int getSize(@NonNull Paint paint, CharSequence text,
                               int start, int end,
                               @Nullable Paint.FontMetricsInt fm) {
                Drawable d = getDrawable();
                Rect rect = d.getBounds();

                // Line metrics are rewritten from the icon height: a 40 px icon with 32 px font
                // height gives ascent and top -28 and descent and bottom 12.
                if (fm != null) {
                    Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                    int fontHeight = fmPaint.bottom - fmPaint.top;
                    int drHeight = rect.bottom - rect.top;

                    int top = drHeight / 2 - fontHeight / 4;
                    int bottom = drHeight / 2 + fontHeight / 4;

                    fm.ascent = -bottom;
                    fm.top = -bottom;
                    fm.bottom = top;
                    fm.descent = top;
                }

                // Bounds start at 0, so right is the icon's width.
                return rect.right;
            }
        };
        // The image span covers only the first character, so the icon shows in its place and the
        // space stays as a gap before the first name.
        String text = "1 ";
        builder.insert(0, text);
        builder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void initColors() {
        linkColor = Theme.getColor(Theme.colorKeyLink);
        textColor = 0xffd6d6d6;
    }


    /**
     * 创建可点击的SpannableString
     */
    @NonNull
    private SpannableString createClickableSpan(String nameString, int position) {
        SpannableString spannableString = new SpannableString(nameString);
        // The whole name is the link; a click forwards its list index to the listener if one is
        // set.
        ColoredClickableSpan userSpan = new ColoredClickableSpan(linkColor) {
            @Override
            public void onClick(View widget) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick4(position);
                }
            }
        };
        spannableString.setSpan(userSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 构建展开数量文字SpannableString
     */
    @NonNull
    private SpannableString createCountSpan(String nameString) {
        // The coloured range starts at the first digit and is as long as the total digit count,
        // which matches the number when its digits form one run: "and 12 more" colours "12"; with
        // no digits an empty range at 0 is set.
        SpannableString spannableString;
        //展开文字样式
        int countStart = 0;
        int countEnd = 0;
        for (int i = 0; i < nameString.length(); i++) {
            if (Character.isDigit(nameString.charAt(i))) {
                if (countEnd == 0) {
                    countStart = i;
                    countEnd++;
                } else {
                    countEnd++;
                }
            }
        }
        ForegroundColorSpan countForegroundColorSpan = new ForegroundColorSpan(linkColor);
        spannableString = new SpannableString(nameString);
        spannableString.setSpan(countForegroundColorSpan, countStart, countStart + countEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * A null stored list just rebuilds from the current up and down lists with every up name.
     */
    public void refresh() {
        if (comments == null) {
            updateText(upCount, false, 0);
            return;
        }
        upComments.clear();
        downComments.clear();
        for (int i = 0; i < comments.size(); i++) {
            CommentDM item = comments.get(i);
            // Only comment type 2 is kept: operation 2 goes to down and operation 1 to up, all
            // others are ignored.
            if (item.getOperation() == 2 && item.getCommentType() == 2) {
                downComments.add(item);
            } else if (item.getOperation() == 1 && item.getCommentType() == 2) {
                upComments.add(item);
            }
        }
        upCount = upComments.size();
        downCount = downComments.size();
        // Builds with every up name first; buildText shrinks from there if the lines overflow.
        updateText(upCount, false, 0);
    }


    /**
     * Like the other flag setters, this does not rebuild; the change appears at the next refresh
     * or setComments.
     */
    public void setShowDownList(boolean downVisiable) {
        this.showDownList = downVisiable;
    }


    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
        // Rebuilds so names and count get spans in the new colour.
        refresh();
    }

    private List<CommentDM> upComments = new ArrayList<>();
    private List<CommentDM> downComments = new ArrayList<>();

    /**
     * Takes effect on the next build; passing 0 brings back the screen-based default.
     */
    public void setWrapWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setNeedStartImageSpan(boolean needStartImageSpan) {
        this.needStartImageSpan = needStartImageSpan;
    }

    private OnLikeClickListener onItemClickListener;

    public interface OnLikeClickListener {
        void onClick4(int position);
    }

    public void setOnItemClickListener(OnLikeClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setShowAllUp(boolean showAllUp) {
        this.showAllUp = showAllUp;
    }

    /**
     * The first list fills the up names and the second the down names; a null or empty list leaves
     * its side empty.
     */
    public void setComments(List<CommentDM> comments, List<CommentDM> commentDMS) {
        this.upComments.clear();
        this.downComments.clear();
        if (comments != null && comments.size() > 0) {
            upComments.addAll(comments);
        }
        if (commentDMS != null && commentDMS.size() > 0) {
            downComments.addAll(commentDMS);

        }
        upCount = upComments.size();
        downCount = downComments.size();
        updateText(upCount, false, 0);
    }


    /**
     * Removes the selection after each lift or cancel so a tapped name does not stay highlighted;
     * any exception is logged and the touch reported as unhandled.
     */
    static private class SelectionClearingMovementMethod extends LinkMovementMethod {
        private SelectionClearingMovementMethod() {
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            try {
                boolean result = super.onTouchEvent(widget, buffer, event);
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    Selection.removeSelection(buffer);
                }
                return result;
            } catch (Exception e) {
                FileLog.logException(e);
            }
            return false;
        }
    }


}
