/*
 * Handles the actions of the moment rows for MomentFragment: cover change, hiding a user, the
 * media viewer, the comment input, user profiles and scrolling after a row is removed. It holds
 * the fragment and a context, and changes the fragment's comment state through its package-visible
 * fields and methods.
 */
package org.normebex.ui.moment.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import x260ky.m720gs.a2m0t.wz00h.R;

import java.util.ArrayList;
import java.util.List;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.MomentMediaViewer;
import org.normebex.ui.chat.UserProfileActivity;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;
import org.normebex.ui.moment.messenger.MomentMediaHelper;
import org.normebex.ui.moment.model.CommentAction;

class MomentItemListener implements org.normebex.ui.moment.viewholder.MomentAdapter2.MomentActionListener {

        final MomentFragment fragment;

        final  Context context;
        MomentItemListener(MomentFragment a,Context ctx){
            fragment = a;
            context = ctx;
        }

        /**
         * Opens the cover change screen and closes the dialog that led to it.
         */
        private void onChangeCoverConfirm(AlertDialog dialg, View vv){
            fragment.presentFragment(new ChangeCoverFragment());
            dialg.dismiss();
        }


        private static void closeMediaViewer() {
            MomentMediaViewer.getInstance().closeViewer(false);
        }

        @Override
        public void onFileClick(MomentFileDM momentFileDM) {
            MomentMediaHelper.getInstance().showMomentFileMenu(momentFileDM,context,fragment,MomentItemListener::closeMediaViewer);
        }

        /**
         * Adds uid to the not-view list: the dialog opens first, and applyPrivacySetting's
         * callbacks close it on failure.
         */
        @Override
        public void onReplyClick(int uid) {
            fragment.showLoading();
            fragment.applyPrivacySetting(uid);
        }

        /**
         * Shows a dialog holding only a centred "change cover" title; tapping the title opens the
         * cover screen.
         */
        @Override
        public void onRefresh(){
            AlertDialog.Builder titleDialogBuilder = new AlertDialog.Builder(fragment.getParentActivity());
            TextView alertTitle = new TextView(fragment.getParentActivity());
            alertTitle.setGravity(Gravity.CENTER);
            alertTitle.setText(LocaleController.getString("ChangeCover",R.string.ChangeCover));
            alertTitle.setTextColor(Color.BLACK);
            alertTitle.setMinHeight(AndroidUtilities.dp(50));
            titleDialogBuilder.setView(alertTitle);
            AlertDialog t = titleDialogBuilder.create();
            fragment.showDialog(t);
            // The click is set after the dialog is created, so the lambda can close that dialog.
            alertTitle.setOnClickListener((vv)->onChangeCoverConfirm(t,vv));
        }

        /**
         * Opens the viewer at index in moment mode with actions and bottom bar hidden;
         * MomentMediaProvider gives it the tapped image views for the opening and closing
         * transitions.
         */
        @Override
        public void onImagesClick(List<BackupImageView> imageViews, ArrayList<MomentFileDM> photos, int index) {
            MomentMediaViewer.getInstance().setParentActivity(fragment.getParentActivity());
            MomentMediaViewer.getInstance().setMomentMode(true);
            MomentMediaViewer.getInstance().setHideActions(true);
            View pip_image = MomentMediaViewer.getInstance().getBottomBar();
            if (pip_image != null) {
                pip_image.setVisibility(View.GONE);
            }
            if(MomentMediaViewer.getInstance().getMenuItem() != null){
                MomentMediaViewer.getInstance().getMenuItem().closeSubMenu();
            }
            MomentMediaViewer.getInstance().openMedia(photos, index, new MomentMediaProvider(this,photos,imageViews));
        }

        /**
         * Acts as a toggle: an open input is closed; a closed one opens for config, clearing the
         * text first when the target id differs from the last one.
         */
        @Override
        public void onActionSelected(int visibility,CommentAction config,long id){
            if(fragment.commentView.getVisibility() == View.VISIBLE) {
                fragment.commentView.closeKeyboard();
                fragment.commentView.hidePopup(false);
                fragment.commentView.setVisibility(View.GONE);
            }else{
                // The same target keeps its unsent text between openings.
                if(id != fragment.lastCommentUid){
                    fragment.commentView.clearInput();
                    fragment.lastCommentUid = id;
                }
                fragment.setCommentInputVisibility(visibility,config);
            }
        }

        @Override
        public void onUserClicked(int uid) {
            Bundle args = new Bundle();
            args.putInt("user_id", uid);
            fragment.presentFragment(new UserProfileActivity(args));
        }

        /**
         * When the removed row was the first visible one, it is scrolled to half the screen height
         * so the rows below it come into view.
         */
        @Override
        public void onMomentRemoved(int pos) {
            if(fragment.layoutManager != null && fragment.layoutManager.findFirstVisibleItemPosition() == pos){
                int off = AndroidUtilities.displayMetrics.heightPixels/2;
                fragment.layoutManager.scrollToPositionWithOffset(pos,off);
            }
        }
}
