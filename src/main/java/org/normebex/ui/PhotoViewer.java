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
}
