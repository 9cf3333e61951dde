/*
 * Builds the screen that sets which reactions a group's messages accept. createView makes an
 * all/some/none radio group and one checkbox per enabled reaction. Both are prefilled from
 * chatFull.available_reactions, so setChatInfo has to run before createView. The checkboxes go
 * into reactionBoxes, which chosenReactions reads on Done to build the ChatReactions sent with
 * setChatReactions. The screen closes right after that call, without waiting for a result.
 */
package org.normebex.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import java.util.ArrayList;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The reactions a group's messages take, from group management: all the server offers, some of
 * them (checked here) or none. Done saves them on the server; reactionsChanged tells the group's
 * screens.
 */
public class ReactionsEditActivity extends BaseFragment {

    /**
     * Menu id for Done. It must differ from -1, the back button id checked in onItemClick.
     */
    private static final int done_button = 1;

    private final int chatId;
    private TLRPC.ChatFull chatFull;
    private RadioButton allButton;
    private RadioButton someButton;
    /**
     * Holds one box per entry of getEnabledReactionsList, in that order. Each box's tag is the
     * reaction string that chosenReactions reads back.
     */
    private final ArrayList<CheckBox> reactionBoxes = new ArrayList<>();

    public ReactionsEditActivity(Bundle args) {
        super(args);
        chatId = args.getInt("chat_id", 0);
    }

    public void setChatInfo(TLRPC.ChatFull chatFull) {
        this.chatFull = chatFull;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("EmojiReaction", R.string.EmojiReaction));
        actionBar.createMenu().addItem(done_button, LocaleController.getString("Done", R.string.Done));
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == done_button) {
                    // chosenReactions runs before finishFragment, while the buttons and boxes
                    // still hold the user's choice.
                    getMessagesController().setChatReactions(chatId, chosenReactions());
                    finishFragment();
                }
            }
        });
        // With no chatFull, current is null: "none" gets checked and every box starts unchecked.
        TLRPC.ChatReactions current = chatFull == null ? null : chatFull.available_reactions;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(12), AndroidUtilities.dp(20), 0);
        RadioGroup group = new RadioGroup(context);
        allButton = new RadioButton(context);
        allButton.setId(View.generateViewId());
        allButton.setText(LocaleController.getString("ReactionsAll", R.string.ReactionsAll));
        someButton = new RadioButton(context);
        someButton.setId(View.generateViewId());
        someButton.setText(LocaleController.getString("ReactionsSome", R.string.ReactionsSome));
        RadioButton noneButton = new RadioButton(context);
        noneButton.setId(View.generateViewId());
        noneButton.setText(LocaleController.getString("ReactionsOff", R.string.ReactionsOff));
        group.addView(allButton);
        group.addView(someButton);
        group.addView(noneButton);
        layout.addView(group, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        LinearLayout boxes = new LinearLayout(context);
        boxes.setOrientation(LinearLayout.VERTICAL);
        for (TLRPC.AvailableReaction reaction : getMediaDataController().getEnabledReactionsList()) {
            CheckBox box = new CheckBox(context);
            // The label is the reaction, two spaces, then its title; a null title shows nothing
            // after the spaces.
            box.setText(reaction.reaction + "  " + (reaction.title == null ? "" : reaction.title));
            // The tag keeps the bare reaction string, so chosenReactions can rebuild a
            // ReactionEmoji without parsing the label.
            box.setTag(reaction.reaction);
            // A box starts checked only if the group's current "some" list already holds this
            // reaction.
            box.setChecked(isChosen(current, reaction.reaction));
            boxes.addView(box);
            reactionBoxes.add(box);
        }
        layout.addView(boxes, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 0, 0, 0));
        // null or ChatReactionsNone picks "none", and ChatReactionsSome picks "some". Any other
        // type, such as ChatReactionsAll, falls through to "all".
        group.check(current == null || current instanceof TLRPC.ChatReactionsNone ? noneButton.getId()
                : current instanceof TLRPC.ChatReactionsSome ? someButton.getId() : allButton.getId());
        // Sets the first visibility after check(), because the listener below is added afterwards
        // and doesn't fire for this initial check.
        boxes.setVisibility(someButton.isChecked() ? View.VISIBLE : View.GONE);
        // Hiding the boxes keeps their checked state, but chosenReactions only reads them while
        // "some" is checked.
        group.setOnCheckedChangeListener((g, checkedId) -> boxes.setVisibility(checkedId == someButton.getId() ? View.VISIBLE : View.GONE));
        // The scroll view wraps the whole layout so a long reaction list can scroll, and it
        // carries the white background.
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        scrollView.addView(layout);
        fragmentView = scrollView;
        return fragmentView;
    }

    /**
     * Returns true only if current is a ChatReactionsSome and its list holds a ReactionEmoji whose
     * emoticon equals emoticon. Other Reaction types in the list are skipped. Example: with a list
     * holding "x" and "y", "y" gives true and "z" gives false.
     */
    private static boolean isChosen(TLRPC.ChatReactions current, String emoticon) {
        if (!(current instanceof TLRPC.ChatReactionsSome)) {
            return false;
        }
        for (TLRPC.Reaction reaction : ((TLRPC.ChatReactionsSome) current).reactions) {
            if (reaction instanceof TLRPC.ReactionEmoji && emoticon.equals(((TLRPC.ReactionEmoji) reaction).emoticon)) {
                return true;
            }
        }
        return false;
    }

    /** All, the checked ones (none checked is none), or none. */
    private TLRPC.ChatReactions chosenReactions() {
        // "all" is checked first. If none of the three is checked, both tests fail and the result
        // is none.
        if (allButton.isChecked()) {
            return new TLRPC.ChatReactionsAll();
        }
        if (someButton.isChecked()) {
            TLRPC.ChatReactionsSome some = new TLRPC.ChatReactionsSome();
            for (CheckBox box : reactionBoxes) {
                if (box.isChecked()) {
                    TLRPC.ReactionEmoji emoji = new TLRPC.ReactionEmoji();
                    emoji.emoticon = (String) box.getTag();
                    some.reactions.add(emoji);
                }
            }
            // A "some" with no boxes checked returns nothing here and falls through to
            // ChatReactionsNone, so no empty ChatReactionsSome is ever sent.
            if (!some.reactions.isEmpty()) {
                return some;
            }
        }
        return new TLRPC.ChatReactionsNone();
    }
}
