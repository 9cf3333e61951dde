/*
 * Handles action bar menu clicks on the moment-send screen. Item id 1 opens a bottom sheet with
 * Cancel and Delete rows, and any other id closes the media viewer. Both rows work directly on the
 * shared state of MomentsSendActivity: its current dialog, the media grid, the add-photo frame,
 * videoMode, mediaPath and selectedPhotos. Cancel only dismisses the sheet. Delete also removes
 * the view given at construction and resets the media state.
 */
package org.normebex.ui.moment.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.MomentMediaViewer;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

class MenuActionListener extends ActionBarView.ActionBarMenuListener {
    /**
     * Owner whose dialog and media fields both click handlers change directly.
     */
    private final MomentsSendActivity sendActivity;
    /**
     * View removed from mediaGrid on Delete; it is fixed at construction, so one listener always
     * deletes the same view.
     */
    private final View targetView;

    MenuActionListener(MomentsSendActivity mtGalleryActivity, View view) {
        this.sendActivity = mtGalleryActivity;
        this.targetView = view;
    }


    private void dismissMenu(View view) {
        sendActivity.dismissCurrentDialog();
    }

    /**
     * Clears the attached media in order: close the sheet, detach the view, swap the container for
     * the add button, and clear videoMode before updateSendButton runs. The map is replaced with a
     * new empty map, not null.
     */
    private void deleteMedia(View targetView, View view) {
        sendActivity.dismissCurrentDialog();
        // This removes the single view given at construction, then hides the whole grid, so this
        // code leaves no other media visible.
        sendActivity.mediaGrid.removeView(targetView);
        sendActivity.mediaGrid.setVisibility(View.GONE);
        sendActivity.addPhotoFrame.setVisibility(View.VISIBLE);
        sendActivity.videoMode = false;
        sendActivity.updateSendButton();
        // Restores the label text the screen shows when no media is attached.
        sendActivity.mediasLabel.setText(LocaleController.getString("Medias", R.string.Medias));
        sendActivity.mediaPath = null;
        sendActivity.selectedPhotos = new HashMap<>();
        MomentMediaViewer.getInstance().closeViewer(false);
    }

    @Override
    public void onMenuItemClick(int id) {
        if (id == 1) {
            final BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(sendActivity.getParentActivity(), false);
            LinearLayout linearLayout = new LinearLayout(sendActivity.getParentActivity());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            TextView cancel = new TextView(sendActivity.getParentActivity());
            cancel.setTextSize(AndroidUtilities.dp(5.0f));
            cancel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            cancel.setTextColor(Theme.getColor("moment_itemContentText"));
            cancel.setText(LocaleController.getString("Cancel", R.string.Cancel));
            // Cancel leaves every media field unchanged.
            cancel.setOnClickListener(view ->dismissMenu(view));
            linearLayout.addView(cancel, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));

            TextView delete = new TextView(sendActivity.getParentActivity());
            delete.setTextSize(AndroidUtilities.dp(5.0f));
            delete.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            delete.setText(LocaleController.getString("Delete", R.string.Delete));
            delete.setTextColor(Theme.getColor("key_personalinfo_icon_red_delete_color"));
            // The lambda passes the field targetView, so the view removed is the one from the
            // constructor, not the clicked Delete row.
            delete.setOnClickListener(view ->deleteMedia(targetView, view));
            linearLayout.addView(delete, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));

            builder.setCustomView(linearLayout);
            // The sheet is handed to the activity, which lets both rows close it later through
            // dismissCurrentDialog.
            sendActivity.showDialog(builder.create());
        } else {
            MomentMediaViewer.getInstance().closeViewer(true);
        }
    }
}
