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
    }

    /** What the screen that opened a photo tells the viewer. */
    public interface PhotoOpenInfo {
        PhotoPlaceholder getPlaceForPhoto(org.normebex.messenger.MessageObject message, org.normebex.tgnet.TLRPC.FileLocation fileLocation, int index);

        void willHidePhotoViewer();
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
        if (parentActivity == null || location == null) {
            return;
        }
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
}
