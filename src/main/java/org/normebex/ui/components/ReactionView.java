/*
 * Shows a message's reactions as a single line of text, each emoji followed by its count, and
 * tells every registered listener whenever the list is replaced.
 */
package org.normebex.ui.components;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.normebex.tgnet.TLRPC;

/** The reactions under a message: each reaction with how many chose it. */
public class ReactionView extends TextView {

    public interface ReactionsListener {
        void onReactionsChanged(List<TLRPC.ReactionCounter> reactions);
    }

    private List<TLRPC.ReactionCounter> reactions = new ArrayList<>();
    private final ArrayList<ReactionsListener> listeners = new ArrayList<>();

    public ReactionView(Context context) {
        super(context);
    }

    public List<TLRPC.ReactionCounter> getReactions() {
        return reactions;
    }

    public void setReactions(List<TLRPC.ReactionCounter> reactions) {
        // Only the reference is stored, so getReactions returns the same list object the caller
        // passed in.
        this.reactions = reactions;
        StringBuilder text = new StringBuilder();
        for (TLRPC.ReactionCounter counter : reactions) {
            // Entries are separated by two spaces and each has one space before its count; e.g.
            // counters of 3 and 1 give "E1 3  E2 1", where E1 and E2 stand for their emojis.
            text.append(text.length() > 0 ? "  " : "").append(ReactionsPageView.getEmoticon(counter.reaction)).append(' ').append(counter.count);
        }
        setText(text);
        // Iterates over a copy, so a listener that adds a listener during the callback causes no
        // ConcurrentModificationException.
        for (ReactionsListener listener : new ArrayList<>(listeners)) {
            listener.onReactionsChanged(reactions);
        }
    }

    public void addReactionsListener(ReactionsListener listener) {
        listeners.add(listener);
    }
}
