/*
 * Builds a bottom sheet with one 48dp row per sticker set, each showing the set's title, in a
 * scrollable column. A tap on a row closes the sheet and opens StickerSetDetailFragment from the
 * parent fragment, passing the set's id under "coveredId".
 */
package org.normebex.ui.components;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.sticker.StickerSetDetailFragment;

import java.util.ArrayList;

/** A sheet listing sticker sets by title; a tap opens the set's page over the parent screen. */
public class StickerSetsSheet extends BottomSheet {

    public StickerSetsSheet(BaseFragment parentFragment, Context context, Theme.ResourcesProvider resourcesProvider, ArrayList stickerSets) {
        super(context, false);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (Object item : stickerSets) {
            // An entry that is not a TL_messages_stickerSet, or that carries no set, gets no row,
            // so the sheet can show fewer rows than the list holds.
            if (!(item instanceof TLRPC.TL_messages_stickerSet) || ((TLRPC.TL_messages_stickerSet) item).set == null) {
                continue;
            }
            TLRPC.StickerSet set = ((TLRPC.TL_messages_stickerSet) item).set;
            TextView row = new TextView(context);
            row.setText(set.title);
            row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            row.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(AndroidUtilities.dp(21), 0, AndroidUtilities.dp(21), 0);
            // Each listener captures its own row's set, so every row opens the set it shows.
            row.setOnClickListener(v -> {
                // The sheet closes first, and then the page is opened from the parent fragment,
                // not from the sheet.
                dismiss();
                Bundle args = new Bundle();
                args.putLong("coveredId", set.id);
                StickerSetDetailFragment page = new StickerSetDetailFragment();
                page.setArguments(args);
                parentFragment.presentFragment(page);
            });
            list.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        }
        // The column sits in a ScrollView so that a long list of sets can be scrolled inside the
        // sheet.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        setCustomView(scroll);
    }
}
