/*
 * A single app-wide viewer that lays a black full-screen container over the activity's content
 * view and pages through MomentFileDM items with a ViewPager. setParentActivity must run first,
 * because it builds every view and openMedia does nothing while no activity is set. openMedia
 * stores the listener, rebuilds the options menu, attaches the container, then passes the list to
 * updateMedia and grows the viewer out of the thumbnail. closeViewer clears the listener, may
 * shrink the container toward the thumbnail, and ends in detach. The mode flags are plain fields
 * read when pages are built or selected, and detach resets only fullscreen.
 */
package org.normebex.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Outline;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;

import org.normebex.messenger.ImageReceiver;
import org.normebex.ui.ActionBar.ActionBarMenu;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;

/**
 * Shows a list of moment photos and videos full screen over the activity, opened from a cell and
 * paging between them. One viewer serves the whole app; each opener sets its flags again.
 */
public class MomentMediaViewer {

    /** Where the thumbnail of one index sits on screen, so the viewer opens from it and closes to it. */
    public static class MediaViewerPosition {
        public int viewX;
        public int viewY;
        public View parentView;
        public ImageReceiver imageReceiver;
        public Bitmap thumb;
        public int size;
        public int radius;
        public float scale = 1f;
    }

    /** What an opener tells the viewer and hears from it. */
    public static class MediaViewerListener {
        public MediaViewerPosition getPlaceForPhoto(int index) {
            return null;
        }

        public Bitmap getThumbForPhoto(int index) {
            return null;
        }

        public void willSwitchFromPhoto(int index) {
        }

        public void willHidePhotoViewer() {
        }

        /** True keeps the viewer open when the back button is pressed. */
        public boolean cancelButtonPressed() {
            return false;
        }

        /** The options button of the page at index. */
        public void onMenuRequested(int index) {
        }

        public boolean canSave() {
            return true;
        }

        public boolean canShare() {
            return true;
        }

        /** The media list changed and the page at index now shows another item. */
        public void updatePhotoAtIndex(int index) {
        }
    }

    /**
     * Id of the options item; onMenuItemClick compares each click with it to route the click to
     * onMenuRequested.
     */
    private static final int MENU_OPTIONS = 10;
    /**
     * volatile so that the unlocked read in getInstance sees a fully built viewer.
     */
    private static volatile MomentMediaViewer instance;

    private Activity parentActivity;
    private FrameLayout containerView;
    private ViewPager pager;
    private ActionBarView actionBar;
    private ActionBarMenu menu;
    private ActionBarMenuItem menuItem;
    private FrameLayout bottomBar;
    /**
     * Copy of the list last given to updateMedia; the adapter and the page counter read it, so it
     * is replaced, not edited.
     */
    private ArrayList<MomentFileDM> files = new ArrayList<>();
    /**
     * Set by openMedia and set to null by closeViewer before willHidePhotoViewer runs, so no
     * callback reaches an opener after it closed.
     */
    private MediaViewerListener listener;
    /**
     * Shown page, clamped into the list by updateMedia and kept in step with swipes by
     * onPageSelected.
     */
    private int currentIndex;
    /**
     * True from attaching in openMedia until closeViewer; a second openMedia then reuses the
     * attached container, and a second close does nothing.
     */
    private boolean visible;
    /**
     * Read by the pager's onInterceptTouchEvent; false stops the pager from taking drags, so pages
     * cannot be swiped.
     */
    private boolean swipeEnabled = true;
    private boolean autoPlay;
    private boolean silent;
    private boolean previewMode;
    private boolean momentMode;
    private boolean actionsEnabled;
    /**
     * When false, the back button in the action bar does nothing.
     */
    private boolean closingEnabled = true;
    /**
     * Counts only toward whether openMedia adds the options item.
     */
    private boolean saveEnabled;
    /**
     * Applied as the fullscreen system UI flag on each openMedia and reset to false by detach, so
     * each opener must set it again.
     */
    private boolean fullscreen;

    /**
     * Double-checked locking: the unlocked read serves the usual case, and the second read inside
     * the lock keeps two threads from both building a viewer.
     */
    public static MomentMediaViewer getInstance() {
        MomentMediaViewer local = instance;
        if (local == null) {
            synchronized (MomentMediaViewer.class) {
                local = instance;
                if (local == null) {
                    instance = local = new MomentMediaViewer();
                }
            }
        }
        return local;
    }

    /** Builds the views in the activity that the viewer will show over. */
    public void setParentActivity(Activity activity) {
        // The same activity keeps its views. A different one first closes the viewer at once, so
        // the old container is off screen before the fields point to new views.
        if (activity == null || activity == parentActivity) {
            return;
        }
        closeViewer(false);
        parentActivity = activity;
        containerView = new FrameLayout(activity);
        containerView.setBackgroundColor(Color.BLACK);
        containerView.setClickable(true);
        pager = new ViewPager(activity) {
            @Override
            public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
                return swipeEnabled && super.onInterceptTouchEvent(ev);
            }
        };
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex in step. It starts the video found by the tag createPage put
                // on it, and updates the counter: position 2 of 5 shows "3/5".
                currentIndex = position;
                if (autoPlay) {
                    View video = pager.findViewWithTag(position);
                    if (video instanceof VideoView) {
                        ((VideoView) video).start();
                    }
                }
                if (momentMode) {
                    setTitles((position + 1) + "/" + files.size(), null);
                }
                if (listener != null) {
                    listener.willSwitchFromPhoto(position);
                }
            }
        });
        containerView.addView(pager, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        actionBar = new ActionBarView(activity);
        // Black with alpha 0x66, so the page shows through the bar.
        actionBar.setBackgroundColor(0x66000000);
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == MENU_OPTIONS) {
                    if (listener != null) {
                        listener.onMenuRequested(currentIndex);
                    }
                } else if (id == -1 && closingEnabled && (listener == null || !listener.cancelButtonPressed())) {
                    closeViewer(true);
                }
            }
        });
        menu = actionBar.getRightMenu();
        // Added after the pager so the bars draw above the pages.
        containerView.addView(actionBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));
        bottomBar = new FrameLayout(activity);
        containerView.addView(bottomBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public ActionBarView getActionBar() {
        return actionBar;
    }

    public ActionBarMenu getMenu() {
        return menu;
    }

    /** The options button, there while the opener enables actions. */
    public ActionBarMenuItem getMenuItem() {
        return menuItem;
    }

    /** The strip at the bottom that holds the opener's bottom layout. */
    public View getBottomBar() {
        return bottomBar;
    }

    /**
     * Valid only after setParentActivity, since bottomBar is null before. The view is first taken
     * from any old parent, because a view can have only one parent and addView would throw.
     */
    public void setBottomLayout(View view, FrameLayout.LayoutParams params) {
        bottomBar.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        bottomBar.addView(view, params);
    }

    public void setTitles(CharSequence title, CharSequence subtitle) {
        // A subtitle goes on a second line of the centred title.
        actionBar.setCenterTitle(subtitle == null ? title : title + "\n" + subtitle);
    }

    /**
     * Only swiping is turned off; the pager still holds the whole list.
     */
    public void setSingleMode(boolean single) {
        swipeEnabled = !single;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setAutoPlay(boolean value) {
        autoPlay = value;
    }

    public void setSilent(boolean value) {
        silent = value;
    }

    /** In preview mode a tap on the page closes the viewer. */
    public void setPreviewMode(boolean value) {
        previewMode = value;
    }

    /** In moment mode the title counts the pages. */
    public void setMomentMode(boolean value) {
        momentMode = value;
    }

    public void setActionsEnabled(boolean value) {
        actionsEnabled = value;
    }

    public void setHideActions(boolean hide) {
        // Writes the same field as setActionsEnabled, so the last call wins. It takes effect at
        // the next openMedia.
        actionsEnabled = !hide;
    }

    public void setClosingEnabled(boolean value) {
        closingEnabled = value;
    }

    public void setSaveEnabled(boolean value) {
        saveEnabled = value;
    }

    public void setFullscreen(boolean value) {
        fullscreen = value;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Hides the viewer at once, without the closing transition. */
    public void setVisible(boolean value) {
        // setVisible(true) does nothing; the viewer is shown only through openMedia.
        if (!value) {
            closeViewer(false);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void openMedia(ArrayList<MomentFileDM> mediaFiles, int index, MediaViewerListener viewerListener) {
        // With no activity, or a null or empty list, it returns and leaves the current state as it
        // was.
        if (parentActivity == null || mediaFiles == null || mediaFiles.isEmpty()) {
            return;
        }
        listener = viewerListener;
        // The menu is rebuilt on each open. The options item appears only while actions are
        // enabled, a listener exists and save or share is allowed.
        menu.clearItems();
        menuItem = actionsEnabled && listener != null && (saveEnabled || listener.canShare() || listener.canSave())
                ? menu.addItem(MENU_OPTIONS, "...") : null;
        // Attached only when not already showing; opening again while visible just swaps the list
        // and listener.
        if (!visible) {
            ViewGroup content = parentActivity.findViewById(android.R.id.content);
            if (containerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) containerView.getParent()).removeView(containerView);
            }
            content.addView(containerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            visible = true;
        }
        // Set again on each open, since detach resets the flag.
        containerView.setSystemUiVisibility(fullscreen ? View.SYSTEM_UI_FLAG_FULLSCREEN : 0);
        updateMedia(mediaFiles, index);
        animateFromPlace(index);
    }

    /** Shows a changed list at index, keeping the listener. */
    public void updateMedia(ArrayList<MomentFileDM> mediaFiles, int index) {
        // Copied so that later changes to the caller's list do not reach the adapter. An empty
        // list closes the viewer at once.
        files = new ArrayList<>(mediaFiles);
        if (files.isEmpty()) {
            closeViewer(false);
            return;
        }
        // Clamps into the list: index 7 with 3 items gives 2, and -1 gives 0.
        currentIndex = Math.max(0, Math.min(index, files.size() - 1));
        // A new adapter makes the pager drop its old pages and build them again from the new list.
        pager.setAdapter(new MediaAdapter());
        pager.setCurrentItem(currentIndex, false);
        if (momentMode) {
            setTitles((currentIndex + 1) + "/" + files.size(), null);
        }
        if (listener != null) {
            // Called with the clamped index. In openMedia this runs after the new listener is
            // stored, so the new opener hears it.
            listener.updatePhotoAtIndex(currentIndex);
        }
    }

    public void closeViewer(boolean animated) {
        if (!visible) {
            return;
        }
        visible = false;
        // The local copy still serves the two calls below after the field is cleared.
        MediaViewerListener closing = listener;
        listener = null;
        if (closing != null) {
            closing.willHidePhotoViewer();
        }
        MediaViewerPosition place = closing == null ? null : closing.getPlaceForPhoto(currentIndex);
        // Animates only with a known thumbnail parent and a laid-out container, since width 0
        // would divide by zero. Example: a 270 px wide parent at scale 1 in a 1080 px container
        // gives scaleX 0.25. Otherwise the container is removed at once.
        if (animated && place != null && place.parentView != null && containerView.getWidth() > 0) {
            containerView.animate().alpha(0f).scaleX(place.parentView.getWidth() * place.scale / containerView.getWidth())
                    .scaleY(place.parentView.getHeight() * place.scale / Math.max(1, containerView.getHeight()))
                    .setDuration(200).withEndAction(this::detach).start();
        } else {
            detach();
        }
    }

    private void detach() {
        // Cancels any running animation and restores alpha and scale, so the next open starts from
        // a full-size opaque container.
        containerView.animate().cancel();
        containerView.setAlpha(1f);
        containerView.setScaleX(1f);
        containerView.setScaleY(1f);
        if (containerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) containerView.getParent()).removeView(containerView);
        }
        pager.setAdapter(null);
        // A tap may have hidden the bar; the next open shows it again.
        actionBar.setVisibility(View.VISIBLE);
        fullscreen = false;
    }

    /** Grows the viewer out of the tapped thumbnail, with its corners rounded as the thumbnail's. */
    private void animateFromPlace(int index) {
        // Needs the listener to be set, which is why openMedia calls it last.
        MediaViewerPosition place = listener == null ? null : listener.getPlaceForPhoto(index);
        if (place == null || place.parentView == null) {
            return;
        }
        final int radius = place.radius;
        // Clipping to the rounded outline is on only when the thumbnail has a radius; the end
        // action turns it off so the full screen has square corners.
        containerView.setClipToOutline(radius > 0);
        containerView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // A top-left pivot makes the translation place the container's corner at the thumbnail's
        // viewX and viewY.
        containerView.setPivotX(0);
        containerView.setPivotY(0);
        containerView.setTranslationX(place.viewX);
        containerView.setTranslationY(place.viewY);
        // Starts at a tenth of full size times place.scale, so scale 1 gives 0.1, then grows to 1
        // in 200 ms.
        containerView.setScaleX(0.1f * place.scale);
        containerView.setScaleY(0.1f * place.scale);
        containerView.animate().translationX(0).translationY(0).scaleX(1f).scaleY(1f).setDuration(200)
                .withEndAction(() -> containerView.setClipToOutline(false)).start();
    }

    private View createPage(int index) {
        MomentFileDM file = files.get(index);
        File local = file.getFileIfExist();
        View page;
        // A video page needs a local file; a video with no local file falls through to the image
        // branch.
        if (file.isVideo() && local != null) {
            VideoView video = new VideoView(parentActivity);
            video.setVideoPath(local.getAbsolutePath());
            // The tag is the index, so onPageSelected can find this VideoView with
            // findViewWithTag.
            video.setTag(index);
            video.setOnPreparedListener(mp -> {
                // Muted when the player is ready, since volume is set on the MediaPlayer, not the
                // view.
                if (silent) {
                    mp.setVolume(0f, 0f);
                }
            });
            // Only the current page starts at once. Neighbours the pager builds ahead wait for
            // onPageSelected.
            if (autoPlay && index == currentIndex) {
                video.start();
            }
            FrameLayout frame = new FrameLayout(parentActivity);
            frame.addView(video, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
            page = frame;
        } else {
            ImageView image = new ImageView(parentActivity);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Videos are never decoded as images. When nothing decodes, the listener's thumbnail
            // is used, and with no thumbnail the page stays empty.
            Bitmap bitmap = local == null || file.isVideo() ? null : BitmapFactory.decodeFile(local.getAbsolutePath());
            if (bitmap == null && listener != null) {
                bitmap = listener.getThumbForPhoto(index);
            }
            image.setImageBitmap(bitmap);
            page = image;
        }
        // In preview mode a tap closes the viewer with the animation; otherwise it shows or hides
        // the action bar.
        page.setOnClickListener(v -> {
            if (previewMode) {
                closeViewer(true);
            } else {
                actionBar.setVisibility(actionBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        return page;
    }

    /**
     * Each page view is its own key object, so isViewFromObject is an identity test and
     * destroyItem removes that view.
     */
    private class MediaAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = createPage(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
