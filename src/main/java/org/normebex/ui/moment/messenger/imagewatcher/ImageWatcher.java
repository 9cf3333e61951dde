package org.normebex.ui.moment.messenger.imagewatcher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A full-screen layer over the activity for looking at pictures: the loader fetches each picture
 * (given as the JSON of its file) and reports through ImageLoadCallback; a tap on a picture goes to
 * the item listener. The layer is on screen while it is attached to the activity's window; the
 * detail screen builds it and closes it, and nothing in the program opens it yet.
 */
public class ImageWatcher extends FrameLayout {

    public interface ImageLoadCallback {
        void onLoadStarted(Drawable placeholder);

        void onLoadSucceeded(Bitmap bitmap);

        void onLoadFailed(Drawable error);
    }

    public interface ImageLoader {
        void load(Context context, String json, ImageLoadCallback callback);
    }

    public interface OnItemClickListener {
        void onItemClick(ImageView view, String json, int position);
    }

    private int startIndex;
    private int placeholder;
    private ImageLoader loader;
    private OnItemClickListener itemClickListener;

    private ImageWatcher(Activity activity) {
        super(activity);
    }

    public void setOnItemClick(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public boolean isShowing() {
        return getParent() != null;
    }

    public void close() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public static class Builder {
        private final ImageWatcher watcher;

        private Builder(Activity activity) {
            watcher = new ImageWatcher(activity);
        }

        public static Builder create(Activity activity) {
            return new Builder(activity);
        }

        public Builder setStartIndex(int index) {
            watcher.startIndex = index;
            return this;
        }

        public Builder setPlaceholder(int resId) {
            watcher.placeholder = resId;
            return this;
        }

        public Builder setImageLoader(ImageLoader loader) {
            watcher.loader = loader;
            return this;
        }

        public ImageWatcher build() {
            return watcher;
        }
    }
}
