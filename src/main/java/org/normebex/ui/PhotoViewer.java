package org.normebex.ui;

/** The app's one full-screen photo viewer; here only as far as the screens in the build call it. */
public class PhotoViewer {

    private static volatile PhotoViewer Instance;

    private boolean visible;

    public static PhotoViewer getInstance() {
        PhotoViewer localInstance = Instance;
        if (localInstance == null) {
            synchronized (PhotoViewer.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new PhotoViewer();
                }
            }
        }
        return localInstance;
    }

    /** Closes the viewer and forgets what it showed. */
    public void reset() {
        visible = false;
    }

    /** Where a photo opened from a screen sits there, so the viewer opens from and closes to it. */
    public static class PhotoPlaceholder {
        public int viewX;
        public int viewY;
        public android.view.View parentView;
        public org.normebex.messenger.ImageReceiver imageReceiver;
        public long dialogId;
        public android.graphics.Bitmap thumb;
        public int size;
        public int radius;
        public float scale = 1f;
        /** Degrees the photo is turned by there. */
        public int orientation;
        /** How far (px) the list above the place covers it at the top. */
        public int clipTopAddition;
    }

    /** What the screen that opened a photo tells the viewer. */
    public interface PhotoOpenInfo {
        PhotoPlaceholder getPlaceForPhoto(org.normebex.messenger.MessageObject message, org.normebex.tgnet.TLRPC.FileLocation fileLocation, int index);

        void willHidePhotoViewer();

        /** The picture shown for the item at index when it has none of its own (a video). */
        default android.graphics.Bitmap getThumbForPhoto(org.normebex.messenger.MessageObject message, org.normebex.tgnet.TLRPC.FileLocation fileLocation, int index) {
            return null;
        }

        /** The item at index was chosen (the Send or Done button of a viewer opened for selection). */
        default void sendButtonPressed(int index, org.normebex.messenger.VideoEditedInfo videoEditedInfo) {
        }

        /** Cancel was pressed; true closes the viewer. */
        default boolean cancelButtonPressed() {
            return true;
        }

        /** True shows the picture cropped to fill the screen, false whole. */
        default boolean scaleToFill() {
            return false;
        }

        /** Whether a caption may be written to the chosen item. */
        default boolean allowCaption() {
            return true;
        }

        /** How many items are chosen in the screen that opened the viewer. */
        default int getSelectedCount() {
            return 0;
        }

        /** Whether the viewer may check and uncheck items. */
        default boolean isSelectionAllowed() {
            return false;
        }

        /** The item at index changed in the viewer (edited): the opener shows it again. */
        default void updatePhotoAtIndex(int index) {
        }

        /** Whether the item's file must be fetched before it can be shown whole. */
        default boolean needsDownload(org.normebex.messenger.MessageObject message, org.normebex.tgnet.TLRPC.FileLocation fileLocation, int index) {
            return false;
        }

        default boolean isPhotoChecked(int index) {
            return false;
        }

        /** The item's place in the choice (from 0), -1 when it is not chosen. */
        default int getSelectedIndex(int index) {
            return -1;
        }

        /** Checks or unchecks the item at index; gives the number of chosen items after. */
        default int setPhotoChecked(int index, org.normebex.messenger.VideoEditedInfo videoEditedInfo, String text) {
            return 0;
        }
    }

    /** A PhotoOpenInfo with no place and nothing to do on hiding. */
    public static class PhotoViewerAdapter implements PhotoOpenInfo {
        @Override
        public PhotoPlaceholder getPlaceForPhoto(org.normebex.messenger.MessageObject message, org.normebex.tgnet.TLRPC.FileLocation fileLocation, int index) {
            return null;
        }

        @Override
        public void willHidePhotoViewer() {
        }

        /** The photo at index was chosen (sent or kept), with its edits if any: the send button was pressed. */
        public void onPhotoSelected(int index, org.normebex.messenger.VideoEditedInfo editedInfo) {
            sendButtonPressed(index, editedInfo);
        }

        /** A picture to show until the photo's own file is read. */
        public android.graphics.Bitmap getThumbnail(org.normebex.messenger.MessageObject messageObject, org.normebex.tgnet.TLRPC.FileLocation location, int index) {
            return null;
        }

        public void onPhotoClosed() {
        }

        public boolean canUseCache() {
            return true;
        }

        /** Back was pressed; true when the viewer should close. */
        public boolean onBackPressed() {
            return true;
        }

        public boolean isAutoRotationEnabled() {
            return true;
        }
    }

    private android.app.Activity parentActivity;
    private android.app.Dialog window;

    public void setParentActivity(android.app.Activity activity) {
        parentActivity = activity;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Shows the photo of the location full screen over the parent activity, from the file the
     * loader keeps for it (else the placeholder's thumb); the place's image is hidden meanwhile and
     * a tap closes the viewer.
     */
    public void openPhoto(org.normebex.tgnet.TLRPC.FileLocation location, PhotoOpenInfo info) {
        if (parentActivity == null || location == null || blocked) {
            return;
        }
        shownLocation = location;
        PhotoPlaceholder place = info == null ? null : info.getPlaceForPhoto(null, location, 0);
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(org.normebex.messenger.FileLoader.getPathToAttach(location, true).getPath());
        if (bitmap == null && place != null) {
            bitmap = place.thumb;
        }
        android.widget.ImageView image = new android.widget.ImageView(parentActivity);
        image.setBackgroundColor(0xff000000);
        image.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(bitmap);
        window = new android.app.Dialog(parentActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        window.setContentView(image);
        image.setOnClickListener(v -> window.dismiss());
        window.setOnDismissListener(d -> {
            visible = false;
            shownLocation = null;
            if (info != null) {
                info.willHidePhotoViewer();
            }
        });
        if (place != null && place.imageReceiver != null) {
            place.imageReceiver.setVisible(false, true);
        }
        visible = true;
        window.show();
    }

    private boolean momentMode;

    /** Whether the viewer shows the photos of a moment being written (set while its screens are open). */
    public void setMomentMode(boolean value) {
        momentMode = value;
    }

    private boolean blocked;
    private boolean captureMode;
    private boolean selectButtonHidden;

    /** While blocked (a screen picks a new picture), photos opened from elsewhere don't show. */
    public void setBlocked(boolean value) {
        blocked = value;
    }

    /** A media just captured is shown: its button sends it. */
    public void setCaptureMode(boolean value) {
        captureMode = value;
    }

    /** True hides the button that chooses the shown item. */
    public void disableShowCheck(boolean disable) {
        selectButtonHidden = disable;
    }

    /** Closes a viewer still open, so that the preview of a new capture opens fresh. */
    public void prepareVideoPreview() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    /** Closes the viewer shown over the given activity. */
    public void closeViewer(android.app.Activity activity) {
        if (window != null && window.isShowing() && window.getOwnerActivity() == activity) {
            window.dismiss();
        }
    }

    /**
     * Shows the picked or captured item at index (a MediaEntry or a file path: its picture, else the
     * thumb its opener gives) full screen with a button that chooses it. An adapter
     * (PhotoViewerAdapter) hears onPhotoSelected, is asked first on back and hears onPhotoClosed;
     * another opener gets Cancel (closes when it agrees) and sendButtonPressed.
     */
    public void openPhotoForSelect(java.util.ArrayList<?> entries, int index, int type, PhotoOpenInfo info, ChatActivity chatActivity) {
        if (parentActivity == null || entries == null || index < 0 || index >= entries.size()) {
            return;
        }
        Object item = entries.get(index);
        PhotoViewerAdapter adapter = info instanceof PhotoViewerAdapter ? (PhotoViewerAdapter) info : null;
        android.graphics.Bitmap bitmap = null;
        if (item instanceof org.normebex.messenger.MediaController.MediaEntry) {
            org.normebex.messenger.MediaController.MediaEntry entry = (org.normebex.messenger.MediaController.MediaEntry) item;
            if ((adapter != null || !entry.isVideo) && entry.getPath() != null) {
                bitmap = android.graphics.BitmapFactory.decodeFile(entry.getPath());
            }
        } else if (item != null) {
            bitmap = android.graphics.BitmapFactory.decodeFile(String.valueOf(item));
        }
        if (bitmap == null && adapter != null) {
            bitmap = adapter.getThumbnail(null, null, index);
        } else if (bitmap == null && info != null) {
            bitmap = info.getThumbForPhoto(null, null, index);
        }
        android.widget.FrameLayout root = new android.widget.FrameLayout(parentActivity);
        root.setBackgroundColor(0xff000000);
        android.widget.ImageView image = new android.widget.ImageView(parentActivity);
        image.setScaleType(adapter == null && info != null && info.scaleToFill() ? android.widget.ImageView.ScaleType.CENTER_CROP : android.widget.ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(bitmap);
        root.addView(image, new android.widget.FrameLayout.LayoutParams(-1, -1));
        android.widget.LinearLayout bar = new android.widget.LinearLayout(parentActivity);
        android.widget.TextView cancel = new android.widget.TextView(parentActivity);
        cancel.setText(org.normebex.messenger.LocaleController.getString("Cancel", x260ky.m720gs.a2m0t.wz00h.R.string.Cancel));
        cancel.setVisibility(adapter != null ? android.view.View.GONE : android.view.View.VISIBLE);
        android.widget.TextView choose = new android.widget.TextView(parentActivity);
        boolean send = !fromCamera;
        choose.setText(send ? org.normebex.messenger.LocaleController.getString("Send", x260ky.m720gs.a2m0t.wz00h.R.string.Send)
                : org.normebex.messenger.LocaleController.getString("Done", x260ky.m720gs.a2m0t.wz00h.R.string.Done));
        boolean hidden = selectButtonHidden || (momentChoice && !momentSendEnabled);
        choose.setVisibility(hidden ? android.view.View.GONE : android.view.View.VISIBLE);
        for (android.widget.TextView button : new android.widget.TextView[]{cancel, choose}) {
            button.setTextColor(0xffffffff);
            button.setTextSize(16);
            button.setGravity(android.view.Gravity.CENTER);
            bar.addView(button, new android.widget.LinearLayout.LayoutParams(0, org.normebex.messenger.AndroidUtilities.dp(48), 1f));
        }
        root.addView(bar, new android.widget.FrameLayout.LayoutParams(-1, -2, android.view.Gravity.BOTTOM));
        android.app.Dialog dialog = new android.app.Dialog(parentActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        window = dialog;
        dialog.setOwnerActivity(parentActivity);
        dialog.setContentView(root);
        cancel.setOnClickListener(v -> {
            if (info == null || info.cancelButtonPressed()) {
                dialog.dismiss();
            }
        });
        choose.setOnClickListener(v -> {
            if (adapter != null) {
                adapter.onPhotoSelected(index, null);
            } else if (info != null) {
                info.sendButtonPressed(index, null);
            }
            dialog.dismiss();
        });
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (adapter == null || keyCode != android.view.KeyEvent.KEYCODE_BACK || event.getAction() != android.view.KeyEvent.ACTION_UP) {
                return false;
            }
            if (adapter.onBackPressed()) {
                dialog.dismiss();
            }
            return true;
        });
        dialog.setOnDismissListener(d -> {
            visible = false;
            fromCamera = false;
            momentChoice = false;
            if (adapter != null) {
                adapter.onPhotoClosed();
            }
            if (info != null) {
                info.willHidePhotoViewer();
            }
        });
        visible = true;
        dialog.show();
    }

    private boolean fromCamera;
    /** The items handed to openPhotoForSelect are photos only (the opener left the videos out). */
    private boolean photosOnly;

    public void setPhotosOnly(boolean value) {
        photosOnly = value;
    }
    private boolean momentSendEnabled;
    private boolean momentEditEnabled;
    /** A moment's choice is under way: the choose button shows only when sending is on. */
    private boolean momentChoice;

    /** The photos to choose from were just taken with the camera. */
    public void setFromCamera(boolean value) {
        fromCamera = value;
    }

    /** Starts a moment's choice afresh: neither sending nor editing is offered until turned on. */
    public void prepareMomentMode() {
        momentChoice = true;
        momentSendEnabled = false;
        momentEditEnabled = false;
    }

    public void setMomentSendEnabled(boolean value) {
        momentSendEnabled = value;
    }

    public void setMomentEditEnabled(boolean value) {
        momentEditEnabled = value;
    }

    /** The location of the photo openPhoto last showed. */
    private org.normebex.tgnet.TLRPC.FileLocation shownLocation;

    /** Whether the viewer is showing the photo of this location now. */
    public boolean isShowingImage(org.normebex.tgnet.TLRPC.FileLocation location) {
        return visible && location != null && shownLocation != null
                && shownLocation.volume_id == location.volume_id && shownLocation.local_id == location.local_id;
    }

    private int mediaType;
    private boolean privateChat;
    private boolean sharedMedia;

    /** The shared media kind (SharedMediaType) the next messages opened are of. */
    public void setMediaType(int type) {
        mediaType = type;
    }

    /** The next photos opened are of a private chat's. */
    public void setPrivateChat(boolean value) {
        privateChat = value;
    }

    /** The next photos opened come from a shared media list. */
    public void setSharedMedia(boolean value) {
        sharedMedia = value;
    }

    /**
     * Shows the photo of the message at index of the list (a dialog's shared media; mergeDialogId
     * is the dialog it was migrated from) full screen, a page each, so a swipe moves on through the
     * list: a photo's own bytes, else the file the message was sent from or is kept in, else the
     * opener's thumb. A tap closes it.
     */
    public void openPhoto(java.util.ArrayList<org.normebex.messenger.MessageObject> messages, int index, int type, long dialogId, long mergeDialogId, PhotoOpenInfo info) {
        if (parentActivity == null || messages == null || index < 0 || index >= messages.size() || blocked) {
            return;
        }
        window = new android.app.Dialog(parentActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        androidx.viewpager.widget.ViewPager pager = new androidx.viewpager.widget.ViewPager(parentActivity);
        pager.setBackgroundColor(0xff000000);
        pager.setAdapter(new androidx.viewpager.widget.PagerAdapter() {
            @Override
            public int getCount() {
                return messages.size();
            }

            @Override
            public boolean isViewFromObject(android.view.View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(android.view.ViewGroup container, int position) {
                android.widget.ImageView image = new android.widget.ImageView(parentActivity);
                image.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
                image.setImageBitmap(photoBitmap(messages.get(position), position, info));
                image.setOnClickListener(v -> window.dismiss());
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(android.view.ViewGroup container, int position, Object object) {
                container.removeView((android.view.View) object);
            }
        });
        pager.setCurrentItem(index, false);
        window.setContentView(pager);
        window.setOnDismissListener(d -> {
            visible = false;
            if (info != null) {
                info.willHidePhotoViewer();
            }
        });
        visible = true;
        window.show();
    }

    private static android.graphics.Bitmap photoBitmap(org.normebex.messenger.MessageObject message, int index, PhotoOpenInfo info) {
        android.graphics.Bitmap bitmap = null;
        org.normebex.tgnet.TLRPC.MessageMedia media = message.messageOwner.media;
        if (media instanceof org.normebex.tgnet.TLRPC.TL_messageMediaPhoto && ((org.normebex.tgnet.TLRPC.TL_messageMediaPhoto) media).photo != null) {
            for (org.normebex.tgnet.TLRPC.PhotoSize size : ((org.normebex.tgnet.TLRPC.TL_messageMediaPhoto) media).photo.sizes) {
                if (size.bytes != null) {
                    bitmap = android.graphics.BitmapFactory.decodeByteArray(size.bytes, 0, size.bytes.length);
                }
            }
        }
        java.io.File file = org.normebex.messenger.FileLoader.getPathToMessage(message.messageOwner, true);
        if (bitmap == null && file != null) {
            bitmap = android.graphics.BitmapFactory.decodeFile(file.getPath());
        }
        if (bitmap == null && info != null) {
            bitmap = info.getThumbForPhoto(message, null, index);
        }
        return bitmap;
    }
}
