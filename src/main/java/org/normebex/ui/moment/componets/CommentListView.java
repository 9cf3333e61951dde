/*
 * Renders comments as stacked rows. Every row is rebuilt from the stored comment list whenever the
 * list, the comment color or the link color changes. Each row shows a clickable author name, an
 * optional clickable reply target, and the linkified body with emoji spans. A long press opens a
 * copy/share menu at the press point, with Delete added for the current account's own comments.
 * Row taps and menu choices report the comment's position to the item click listener, and name
 * taps report the user id to the name listener; a removal can be animated by collapsing one row
 * before a full rebuild.
 */
package org.normebex.ui.moment.componets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;


import java.util.ArrayList;
import java.util.List;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.EmojiUtils;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.moment.componets.spannable.CenterHighlightMovementMethod;
import org.normebex.ui.moment.componets.spannable.ColoredClickableSpan;
import org.normebex.ui.moment.db.dbmodel.CommentDM;
import org.normebex.ui.moment.messenger.MomentMediaHelper;
import org.normebex.ui.moment.messenger.TextLinkifier;
import org.normebex.ui.moment.view.MomentContentTextView;

import x260ky.m720gs.a2m0t.wz00h.R;

public class CommentListView extends LinearLayout {

    private static final String TAG = "CommentListView";

    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    private UserNameClickListener userNameClickListener;

    /**
     * Read only when a name span is built, which is why setLinkColor rebuilds every row.
     */
    private int linkColor;

    private LayoutInflater inflater;

    /**
     * Kept by reference as passed to setComments or animateRemoveItem; positions sent to listeners
     * are indexes into this list. It stays null until a setter runs, and refreshViews treats null
     * as empty.
     */
    private List<CommentDM> comments;

    // 高亮色
    private int highlightColor;
    // 当前用户
    private int accountId = UserConfig.selectedAccount;
    // 表情重绘次数
    private int emojiRedrawCount;

    public CommentListView(Context context) {
        super(context);
        initColors();
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    public CommentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors();
    }

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ItemLongClickListener getItemLongClickListener() {
        return itemLongClickListener;
    }

    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int commentPosition);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(int commentPosition);
    }

    public interface UserNameClickListener {
        void onUserNameClick(int uid);
    }

    /**
     * highlightColor is a fixed opaque grey passed as both colors of each row's
     * CenterHighlightMovementMethod; linkColor is taken from the theme once, at construction.
     */
    protected void initColors() {
        linkColor = Theme.getColor(Theme.KEY_LINK);
        highlightColor = 0xffD6D6D6;
    }

    public void setUserNameClickListener(UserNameClickListener userNameClickListener) {
        this.userNameClickListener = userNameClickListener;
    }

    /**
     * 对带 emoji 标记的文本视图最多重新布局 10 次
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The counter is shared by all children and only rises here. After ten requests in total,
        // no child is relaid out again until resetEmojiCount sets it back to zero.
        if (emojiRedrawCount < 10 && child != null && child instanceof TextView && child.getVisibility() == View.VISIBLE && "emoji".equals(child.getTag())) {
            child.requestLayout();
            emojiRedrawCount++;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Re-arms the ten-request budget that drawChild spends.
     */
    public void resetEmojiCount() {
        emojiRedrawCount = 0;
    }

    private void copyComment(MomentContentTextView contentTv) {
        // The tag holds the length of the name-and-reply prefix set in createItemView, so
        // substring drops the prefix and copies only the body; for "Ann: hi" the tag is 5 and "hi"
        // is copied.
        int position = (int) contentTv.getTag(R.id.commentTv);
        String textMsg = contentTv.getText().toString().substring(position);

        MomentMediaHelper.getInstance().copyToClipboard(textMsg);
    }

    private void shareComment(MomentContentTextView contentTv) {
        // Strips the prefix the same way as copyComment.
        int position = (int) contentTv.getTag(R.id.commentTv);
        String textMsg = contentTv.getText().toString().substring(position);

        // getContext() must be a LaunchActivity here or the cast throws.
        LaunchActivity context = ((LaunchActivity) getContext());

        MomentMediaHelper.getInstance().shareTextToMoments(context, textMsg);
    }

    public void refreshViews() {
        // All rows are discarded and rebuilt in list order, so child index i always shows
        // comments.get(i).
        removeAllViews();

        if (null == comments || comments.size() == 0) {
            return;
        }

        for (int i = 0; i < comments.size(); i++) {
            final int position = i;

            View view = createItemView(position);

            if (view == null) {
                throw new NullPointerException("listview item layout is null, please check getView()...");
            }

            addView(view, i, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
    }

    @NonNull
    private MomentMediaHelper.MenuItem2[] menuItemsFor(CommentDM bean) {
        // The ids 0, 1 and 2 are what onSelect in createItemView switches on. Only comments
        // written by this view's account get id 2.
        MomentMediaHelper.MenuItem2[] menuItems;
        // 操作：复制、分享
        if (bean.getUid() == UserConfig.getInstance(accountId).getClientUserId()) {
            // 自己 多了删除
            menuItems = ownMenuItems();
        } else {
            // 他人
            menuItems = otherMenuItems();
        }
        return menuItems;
    }

    /**
     * Called for menu choice 2, so the item click listener receives Delete selections with the row
     * position, just as it receives plain taps.
     */
    private void fireItemClick(int commentPosition) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(commentPosition);
        }
    }

    /**
     * Returns a user only when some comment in the list was written by rid, fetched through the
     * same MessagesController lookup; otherwise it returns null. The first matching comment ends
     * the search.
     */
    private TLRPC.User findUser(int rid) {
        TLRPC.User user = null;
        for (CommentDM dm : comments) {
            if (dm.getUid() == rid) {
                user = MessagesController.getInstance(accountId).getUser(dm.getUid());
                break;
            }
        }
        return user;
    }

    /**
     * 创建评论项的视图
     */
    private View createItemView(final int position) {

        // Created on first use and then reused for every row.
        if (null == inflater) {
            inflater = LayoutInflater.from(getContext());
        }

        // Inflated without a parent; refreshViews supplies the layout params when it adds the row.
        View commentItem = inflater.inflate(R.layout.item_comment, null, false);

        MomentContentTextView contentTv = commentItem.findViewById(R.id.commentTv);
        LinearLayout popupLayout = commentItem.findViewById(R.id.copytext_container);
        contentTv.setTextColor(Theme.getColor("moment_commentContentColor"));

        // Each row gets its own instance, so the pass-through check in that row's onTextClick
        // reads only that row's state.
        CenterHighlightMovementMethod movementMethod = new CenterHighlightMovementMethod(highlightColor, highlightColor);

        CommentDM bean = comments.get(position);

        // 1. 昵称和正文
        // 昵称和回复
        SpannableStringBuilder spb = new SpannableStringBuilder();

        TLRPC.User user = MessagesController.getInstance(accountId).getUser(bean.getUid());
        // Spaces are removed first, so the 12-character limit below counts only non-space
        // characters.
        String nick = MomentMediaHelper.getInstance().formatUserName(user).replace(" ", "");

        String to = "";
        // A non-zero target id marks a reply; if the controller has no user cached, findUser is
        // tried. Unlike the author's name, the target's name is never shortened.
        if (bean.getToUid() != 0) {
            // 评论
            user = MessagesController.getInstance(accountId).getUser(bean.getToUid());
            // 昵称可能获取失败, 这里查一下本地
            if (null == user) {
                user = findUser(bean.getToUid());
            }
            to = MomentMediaHelper.getInstance().formatUserName(user).replace(" ", "");
        }
        // Names over 12 characters are cut to 12 plus "...". If an emoji spans index 9 or the cut
        // at 12, the cut moves to that emoji's start instead. For example, a 15-character name with
        // a 2-character emoji at 8 becomes its first 8 characters plus "...".
        if (null != nick && nick.length() > 12) {
            List<MomentMediaHelper.EmojiRange> emojis = MomentMediaHelper.findEmojiRanges(nick);
            int start = 12;

            // 不在 emoji 中间截断昵称
            for (int i = 0; i < emojis.size(); i++) {
                MomentMediaHelper.EmojiRange range = emojis.get(i);

                // Only the first emoji crossing position 9 or 12 moves the cut. An emoji ending
                // exactly at 12, such as one at 10 of length 2, leaves the cut at 12.
                if ((range.start <= 9 && (range.start + range.length) > 9)
                        || (range.start < 12 && (range.start + range.length) > 12)) {
                    start = range.start;
                    break;
                }
            }
            nick = nick.substring(0, start) + "...";
        }
        // The uid goes in as a string and is parsed back to an int when the name is tapped.
        spb.append(makeUserLink(nick, bean.getUid() + ""));

        if (bean.getToUid() != 0) {
            spb.append(" " + LocaleController.getString("Reply", R.string.Reply) + " ");
            spb.append(makeUserLink(to, bean.getToUid() + ""));
        }
        spb.append(": ");

        // Stored after ": " is appended and before the body, so it marks where the body begins.
        // With "Reply" as the localized word, "Ann Reply Bob: " gives 15.
        contentTv.setTag(R.id.commentTv, spb.length());

        // 正文
        String commentContent = bean.getContent();
        // emoji
        if (EmojiUtils.isEmojiEnabled()) {
            contentTv.setTag("emoji");
        }

        contentTv.setEnableSpans(true);

        SpannableStringBuilder spb2 = TextLinkifier.linkify(commentContent, null);

        Paint.FontMetricsInt fontMetrics = contentTv.getPaint().getFontMetricsInt();
        // Emoji spans are sized from this text view's own font metrics at 14dp, and are applied to
        // the body alone before it is joined to the prefix.
        EmojiUtils.applyEmojiSpans(spb2, fontMetrics, AndroidUtilities.dp(14), false);

        spb.append(spb2);

        contentTv.setText(spb);

        contentTv.setMovementMethod(movementMethod);
        contentTv.refreshSpans();

        // A tap on the text reaches the item listener only through the pass-through check in
        // onTextClick.
        contentTv.setOnClickListener(view -> onTextClick(movementMethod, position, view));

        MomentMediaHelper.MenuItem2[] menuItems = menuItemsFor(bean);

        // Each row owns its popup, and the switch uses the menu ids from menuItemsFor. Dismissing
        // the popup clears the highlight that showPopupAt put on the row's container.
        PopupWindow popupWindow = MomentMediaHelper.getInstance().createDefaultMenuPopup(getContext(), menuItems, new MomentMediaHelper.PopupActionListener() {
            @Override
            public void onSelect(int which) {
                switch (which) {
                    case 0:
                        copyComment(contentTv);
                        return;
                    case 1:
                        shareComment(contentTv);
                        return;
                    case 2:
                        fireItemClick(position);
                }
            }

            @Override
            public void onDismiss() {
                popupLayout.setBackgroundColor(0x00FFFFFF);
            }
        });

        // The long-press callback passes the press coordinates on, and showPopupAt uses them to
        // place the menu.
        contentTv.setOnLongPressListener((v, x, y) -> showPopupAt(popupWindow, popupLayout, v, x, y));

        return commentItem;
    }

    @NonNull
    private MomentMediaHelper.MenuItem2[] otherMenuItems() {
        return new MomentMediaHelper.MenuItem2[]{
                new MomentMediaHelper.MenuItem2(0, LocaleController.getString("Copy", R.string.Copy)),
                new MomentMediaHelper.MenuItem2(1, LocaleController.getString("share", R.string.share)),
        };
    }

    @NonNull
    private MomentMediaHelper.MenuItem2[] ownMenuItems() {
        return new MomentMediaHelper.MenuItem2[]{
                new MomentMediaHelper.MenuItem2(0, LocaleController.getString("Copy", R.string.Copy)),
                new MomentMediaHelper.MenuItem2(1, LocaleController.getString("share", R.string.share)),
                new MomentMediaHelper.MenuItem2(2, LocaleController.getString("Delete", R.string.Delete)),
        };
    }

    private void onTextClick(CenterHighlightMovementMethod movementMethod, int commentPosition, View view) {
        // When the row's movement method does not report pass-through, the tap is ignored here.
        if (movementMethod.getPassThrough()) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(commentPosition);
            }
        }
    }

    private static void showPopupAt(PopupWindow popupWindow, LinearLayout popupLayout, View v, int xv, int y) {
        // The menu's top-left corner goes 50dp left of and 50dp above the press point; at 3px per
        // dp, a press at (300, 400) puts it at (150, 250). The container stays highlighted until
        // onDismiss makes it transparent again.
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.START, xv - AndroidUtilities.dp(50), y - AndroidUtilities.dp(50));
        popupLayout.setBackgroundColor(Theme.getColor(Theme.KEY_POPUP_BACKGROUND));
    }

    /**
     * 创建用户链接
     */
    @NonNull
    private SpannableString makeUserLink(final String span, final String uid) {
        SpannableString us = new SpannableString(span);

        ColoredClickableSpan clickableSpan = new ColoredClickableSpan(linkColor) {
            @Override
            public void onClick(View view) {
                if (userNameClickListener != null) {
                    userNameClickListener.onUserNameClick(Integer.parseInt(uid));
                }
            }
        };

        // The whole name is one span colored with linkColor, and exclusive bounds keep text
        // appended later, such as ": ", outside it. The tap handler calls Integer.parseInt, so uid
        // must be a decimal int.
        us.setSpan(clickableSpan, 0, us.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return us;
    }


    public void setCommentColor(int commentColor) {
        // Writes the color under the key that createItemView reads, then rebuilds every row so the
        // new color shows.
        Theme.setThemeColor("moment_commentContentColor", commentColor, false);
        refreshViews();
    }

    /** Empties the list and its rows. */
    public void clearComments() {
        this.comments = new ArrayList<>();
        refreshViews();
    }

    public void setComments(List<CommentDM> comments) {
        // A null list becomes a new empty list; a non-null list is kept as the same object and not
        // copied.
        if (comments == null) {
            this.comments = new ArrayList<>();
        } else {
            this.comments = comments;
        }
        refreshViews();
    }


    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
        refreshViews();
    }

    /**
     * Expects comments to be the list after the removal, while position still indexes the old row
     * among the current children. A null or empty list rebuilds at once; a missing child returns
     * with the list swapped and the rows unchanged.
     */
    public void animateRemoveItem(List<CommentDM> comments, int position) {
        this.comments = comments;
        if (null == comments || comments.size() == 0) {
            refreshViews();
            return;
        }

        View child = getChildAt(position);
        if (null == child)
            return;
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        // Vertical margins are included, so an 80px row with 4px margins collapses from 88 to 0.
        int childHeight = child.getHeight() + margin.topMargin + margin.bottomMargin;
        // INVISIBLE hides the content but keeps its space, so only the collapse is seen.
        child.setVisibility(INVISIBLE);

        // 只执行高度掉底的动画, 后面的item会自动补上去
        ValueAnimator remove = ValueAnimator.ofInt(0, childHeight);
        remove.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int fraction = (int) animation.getAnimatedValue();
                // The height is the full span minus the animated value and shrinks toward zero.
                // Each step requests a layout so the rows below move up.
                child.getLayoutParams().height = childHeight - fraction;
                requestLayout();
            }
        });
        remove.setDuration(300);
        remove.start();
        remove.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the row has collapsed, all rows are rebuilt from the new list, which drops
                // the collapsed row.
                refreshViews();
            }
        });
    }

}
