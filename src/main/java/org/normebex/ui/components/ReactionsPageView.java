/*
 * Builds a vertical list of text rows, one for each reaction counter, each showing the reaction's
 * emoji and its count. When the page is made with a filter counter, only rows whose emoji string
 * equals the filter's are kept. Setters return the view, so calls can be chained. When its
 * laid-out height changes, the height listener is told the new height.
 */
package org.normebex.ui.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.MessageObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;

/**
 * A page of a message's reactions popup: one row per reaction and its count, or only the row of
 * the reaction the page was made for. It reports the height it needs as its rows change.
 */
public class ReactionsPageView extends LinearLayout {

    public interface OnReactedUsersClick {
        void onClick(ReactionsPageView view, ArrayList<TLRPC.User> users);
    }

    public interface OnOpenProfile {
        void onOpen(ReactionsPageView view, int dialogId, TLRPC.ReactionType reaction);
    }

    public interface OnHeightChanged {
        void onHeightChanged(ReactionsPageView view, int height);
    }

    /**
     * When null, every counter gets a row; otherwise counters are compared with it by the strings
     * getEmoticon gives, not by identity.
     */
    private final TLRPC.ReactionCounter filter;
    private final Theme.ResourcesProvider resourcesProvider;
    private OnReactedUsersClick onReactedUsersClick;
    private OnOpenProfile onOpenProfile;
    private OnHeightChanged onHeightChanged;
    private int initialTab;

    public ReactionsPageView(Context context, Theme.ResourcesProvider resourcesProvider, int account, MessageObject message,
                             TLRPC.ReactionCounter filter, boolean animated, boolean showTabs) {
        super(context);
        setOrientation(VERTICAL);
        this.resourcesProvider = resourcesProvider;
        this.filter = filter;
    }

    public ReactionsPageView setReactions(List<TLRPC.ReactionCounter> reactions) {
        // Rows from an earlier call are dropped first, so each call replaces the list instead of
        // adding to it.
        removeAllViews();
        for (TLRPC.ReactionCounter counter : reactions) {
            // Two custom emoji reactions with the same document id count as the same reaction
            // here.
            if (filter != null && !getEmoticon(filter.reaction).equals(getEmoticon(counter.reaction))) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText", resourcesProvider));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            row.setText(getEmoticon(counter.reaction) + "  " + counter.count);
            // Each row takes the full width and a height of 48 through LayoutHelper; its text is
            // vertically centred with 16dp of padding at both sides.
            addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        }
        return this;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layouts that change only the width are not reported; the first layout is reported
        // because oldh is 0 then, unless the new height is 0 too.
        if (onHeightChanged != null && h != oldh) {
            onHeightChanged.onHeightChanged(this, h);
        }
    }

    public ReactionsPageView setOnReactedUsersClick(OnReactedUsersClick listener) {
        onReactedUsersClick = listener;
        return this;
    }

    public ReactionsPageView setOnOpenProfile(OnOpenProfile listener) {
        onOpenProfile = listener;
        return this;
    }

    public ReactionsPageView setOnHeightChanged(OnHeightChanged listener) {
        onHeightChanged = listener;
        return this;
    }

    /** The tab the page opens on: 1 for all reactions. */
    public void setInitialTab(int tab) {
        initialTab = tab;
    }

    /** The emoji a reaction shows: a custom emoji's shows as its document id. */
    static String getEmoticon(TLRPC.Reaction reaction) {
        if (reaction instanceof TLRPC.ReactionEmoji) {
            return String.valueOf(((TLRPC.ReactionEmoji) reaction).emoticon);
        }
        return reaction instanceof TLRPC.ReactionCustomEmoji ? String.valueOf(((TLRPC.ReactionCustomEmoji) reaction).document_id) : "";
    }
}
