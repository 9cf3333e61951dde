package org.normebex.ui.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import x260ky.m720gs.a2m0t.wz00h.R;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.ImageReceiver;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.query.SharedMediaType;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.BaseFragment2;
import org.normebex.ui.SharedMediaLayout;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;

public class ChannelProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, BaseFragment2.ChatSelectionCallback {

    private int chatId;
    boolean needAvatarAnimation = false;
    private boolean hasPhoto = false;
    private ArrayList<ViewGroup> pages = new ArrayList<>();
    private long dialogId;
    private int lastAction;
    HashMap<Integer, Integer> colorCache = new HashMap<>();
    private boolean animateAvatar = true;
    private float scrollOffset;
    private DividerView divider;
    private LinearLayout actionsLayout;
    private TLRPC.Dialog2 chatDialog;
    Context context;
    AvatarImageView avatarView;
    private Drawable backgroundDrawable;
    private AvatarDrawable avatarDrawable;
    private TLRPC.Chat chat;
    private TLRPC.InputChannel channelRequest;
    private ProfilePagerAdapter pagerAdapter;
    private BottomTabsLayout footerView;
    private float baseTranslationY;
    private float bottomOffset;
    boolean isFullscreen;
    int mode;

    /**
     * Footer holding the tab strip and the shared-media pager, sized to the space below the bars.
     */
    class BottomTabsLayout extends LinearLayout {

        private ViewPager viewPager;
        private TabLayout tabLayout;

        public BottomTabsLayout(@NonNull Context context) {
            super(context);
            View bottomLayout = LayoutInflater.from(context).inflate(R.layout.layout_groupinfo_bottom, this, false);
            bottomLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
            viewPager = bottomLayout.findViewById(R.id.group_viewpager);
            tabLayout = bottomLayout.findViewById(R.id.group_tablayout);
            View v = bottomLayout.findViewById(R.id.divider);
            v.setBackgroundColor(Theme.getColor("key_profile_divider"));
            addView(bottomLayout, LayoutHelper.createLinear(-1, -1));
        }

        private void setupTabTitles(boolean isGroupType) {
            tabLayout.removeAllTabs();
            int num = isGroupType ? 7 : 6;
            for (int i = 0; i < num; i++) {
                tabLayout.addTab(tabLayout.newTab());
            }
            if (isGroupType) {
                tabLayout.getTabAt(0).setText(LocaleController.getString("Members", R.string.Members));
                tabLayout.getTabAt(1).setText(LocaleController.getString("MediaVideo", R.string.MediaVideo));
                tabLayout.getTabAt(2).setText(LocaleController.getString("MediaPhoto", R.string.MediaPhoto));
                tabLayout.getTabAt(3).setText(LocaleController.getString("MediaDocument", R.string.MediaDocument));
                tabLayout.getTabAt(4).setText(LocaleController.getString("MediaMusic", R.string.MediaMusic));
                tabLayout.getTabAt(5).setText(LocaleController.getString("MediaAudio", R.string.MediaAudio));
                tabLayout.getTabAt(6).setText(LocaleController.getString("MediaLink", R.string.MediaLink));
            } else {
                tabLayout.getTabAt(0).setText(LocaleController.getString("MediaVideo", R.string.MediaVideo));
                tabLayout.getTabAt(1).setText(LocaleController.getString("MediaPhoto", R.string.MediaPhoto));
                tabLayout.getTabAt(2).setText(LocaleController.getString("MediaDocument", R.string.MediaDocument));
                tabLayout.getTabAt(3).setText(LocaleController.getString("MediaMusic", R.string.MediaMusic));
                tabLayout.getTabAt(4).setText(LocaleController.getString("MediaAudio", R.string.MediaAudio));
                tabLayout.getTabAt(5).setText(LocaleController.getString("MediaLink", R.string.MediaLink));
            }
        }

        private void refreshPages() {
            // Titles are set after the adapter, since a TabLayout linked by setupWithViewPager
            // rebuilds its tabs when the adapter changes.
            viewPager.setAdapter(pagerAdapter);
            setupTabTitles(false);
            updateParticipantsList();
        }

        public RecyclerView getCurrentRecyclerView() {
            int currentItem = viewPager.getCurrentItem();
            // The pager position indexes pages directly, so the order of pages must match the tab
            // order.
            ViewGroup itemView = pages.get(currentItem);
            if (itemView instanceof SharedMediaLayout) {
                return ((SharedMediaLayout) itemView).getChatRecycler();
            } else if (itemView instanceof ListContainerView) {
                return ((ListContainerView) itemView).recyclerView;
            } else {
                return null;
            }
        }

        public void setupPages(Context context) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            // Eight radii, an x and y pair per corner from top-left clockwise: the top corners are
            // rounded by 3dp and the bottom stays square, because the indicator sits on the tab
            // strip's lower edge.
            gradientDrawable.setCornerRadii(new float[]{AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3), 0, 0, 0, 0});
            tabLayout.setSelectedTabIndicatorColor(Theme.getColor("mainColor"));
            tabLayout.setSelectedTabIndicator(gradientDrawable);
            tabLayout.setSelectedTabIndicatorHeight(AndroidUtilities.dp(3));
            tabLayout.setBackgroundColor(Theme.getColor("key_profile_container_bg"));
            tabLayout.setTabTextColors(Theme.getColor("key_group_tab_textNormal"), Theme.getColor("mainColor"));
            Bundle args = new Bundle();
            // Shared-media pages receive the negated chat id as their dialog id, so every page is
            // keyed to this chat's dialog.
            args.putLong("dialog_id", -chatId);
            args.putBoolean("isPrivateChat", ChatObject.isPrivateChat(chat));
            args.putInt("classGuid", classGuid);
            args.putBoolean("showSearch", false);
            // Clearing first keeps repeated calls from appending a second set of pages.
            pages.clear();
            SharedMediaLayout video = new SharedMediaLayout(context, args, SharedMediaType.VIDEO, ChannelProfileActivity.this);
            SharedMediaLayout photo = new SharedMediaLayout(context, args, SharedMediaType.PHOTO, ChannelProfileActivity.this);
            SharedMediaLayout document = new SharedMediaLayout(context, args, SharedMediaType.DOCUMENT, ChannelProfileActivity.this);
            SharedMediaLayout music = new SharedMediaLayout(context, args, SharedMediaType.MUSIC, ChannelProfileActivity.this);
            SharedMediaLayout audio = new SharedMediaLayout(context, args, SharedMediaType.AUDIO, ChannelProfileActivity.this);
            SharedMediaLayout link = new SharedMediaLayout(context, args, SharedMediaType.LINK, ChannelProfileActivity.this);
            pages.add(video);
            pages.add(photo);
            pages.add(document);
            pages.add(music);
            pages.add(audio);
            pages.add(link);
            pagerAdapter = new ProfilePagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            setupTabTitles(true);
            tabLayout.setTabIndicatorFullWidth(false);
            setTabsScrollable(!isFullscreen);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    setTabFlag(tab.getPosition());

                    ViewGroup currentView = getCurrentPageView();
                    // Search and group state are reset only while the footer is docked at the top.
                    if (footerView != null) if (footerView.getTop() == 0) {
                        boolean mediaContent = (currentView instanceof SharedMediaLayout) ? ((SharedMediaLayout) currentView).isMediaContentType() : false;
                        notifyGroupChanged();
                        hideSearchView();
                        setSearchMode(mediaContent);
                    }
                    if (currentView instanceof SharedMediaLayout) {
                        ((SharedMediaLayout) currentView).updateAdapter();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // The page being left drops its selection and search, and the action mode is
                    // hidden along with it.
                    ViewGroup page = pages.get(tab.getPosition());
                    if (page instanceof SharedMediaLayout) {
                        SharedMediaLayout layout = (SharedMediaLayout) page;
                        layout.clearSelection();
                        layout.closeSearch();
                        setActionModeVisible(false);
                    }
                    if (tab.getCustomView() instanceof TextView) {
                        ((TextView) tab.getCustomView()).setTextColor(Theme.getColor("key_group_tab_textNormal"));
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            if (tabLayout.getTabAt(0) != null) {
                if (tabLayout.getTabAt(0).getCustomView() instanceof TextView) {
                    ((TextView) tabLayout.getTabAt(0).getCustomView()).setTextColor(Theme.getColor("key_group_tab_textSelected"));
                }
            }
            refreshPages();
        }

        public void setTabsScrollable(boolean scrollable) {
            if (tabLayout != null) {
                tabLayout.setTabGravity(0);
                // TabLayout constants: gravity 0 is GRAVITY_FILL, mode 1 is MODE_FIXED and mode 0
                // is MODE_SCROLLABLE, so fullscreen gets fixed tabs.
                tabLayout.setTabMode(!scrollable ? 1 : 0);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = getListView().getHeight();

            if (isFullscreen) {
                // Fullscreen fills the screen below the action bar.
                height = AndroidUtilities.displayMetrics.heightPixels - actionBar.getTotalHeight();
            } else {
                int actionBarHei = ActionBarView.getActionBarHeight() + (actionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0);
                int navBarHei = AndroidUtilities.hasNavigationBar(getParentActivity()) ? AndroidUtilities.getNavigationBarHeight(context) : 0;
                // Otherwise the action bar, the status bar when enabled and a present navigation
                // bar are subtracted; with a 2000px screen, 150px bar, 60px status bar and 120px
                // navigation bar the height is 1670px.
                height = AndroidUtilities.getDisplayMetrics(getParentActivity()).heightPixels - actionBarHei - navBarHei;
            }

            setMeasuredDimension(width, height);
            int cnt = getChildCount();
            for (int i = 0; i < cnt; i++) {
                View v = getChildAt(i);
                if (v != null && v.getVisibility() != GONE) {
                    // Children get this height exactly, so the pager fills the space whatever the
                    // parent offers.
                    measureChildWithMargins(v, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0);
                }
            }
        }
    }

    /**
     * Serves the prebuilt views in pages rather than creating new ones.
     */
    private class ProfilePagerAdapter extends PagerAdapter {

        public ProfilePagerAdapter() {
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Pages are created once and reused, so a view may still sit in a container; Android
            // allows one parent per view, and addView would throw if it were not removed first.
            View view = pages.get(position);
            if (view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself, so identity is the match rule.
            return view == object;
        }
    }

    /**
     * Avatar that cross-fades a second image, or a black fill, over the inherited one.
     */
    public class AvatarImageView extends BackupImageView {

        private float fadeAlpha;
        private final RectF bounds = new RectF();
        private ImageReceiver imageReceiver;
        private final Paint backgroundPaint;

        public AvatarImageView(Context context) {
            super(context);

            setCustomDraw(true);

            imageReceiver = new ImageReceiver(this);
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setColor(0xff000000);
        }

        @Override
        public void setRoundRadius(int r) {
            // Both receivers share the radius, so the overlay lines up with the base image.
            super.setRoundRadius(r);
            imageReceiver.setRoundRadius(r);
        }

        public void resetImage() {
            imageReceiver.clearImage();
            // Zero fade shows only the base image.
            fadeAlpha = 0f;
            invalidate();
        }

        public float getFadeAlpha() {
            return fadeAlpha;
        }

        public void setFadeAlpha(float fadeAlpha) {
            this.fadeAlpha = fadeAlpha;
            invalidate();
        }

        public void setImageLocation(TLRPC.FileLocation fileLocation, String filter, Drawable thumb) {
            imageReceiver.setImage(fileLocation, null, filter, thumb, null, null, 0, null, 0);
        }

        public void setPlaceholderDrawable(Drawable drawable) {
            imageReceiver.setImageDrawable(drawable);
        }

        /**
         * The second receiver gets the window attach and detach calls as well.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            imageReceiver.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            imageReceiver.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Base layer shows until fully covered; at exactly 1 only the overlay is drawn, at 0
            // only the base.
            if (fadeAlpha < 1.0f) {
                // The superclass's receiver, which the field of the same name here hides.
                super.imageReceiver.setImageCoords(0, 0, getMeasuredWidth(), getMeasuredHeight());
                super.imageReceiver.draw(canvas);
            }

            if (fadeAlpha > 0) {
                if (imageReceiver.getDrawable() != null) {
                    imageReceiver.setImageCoords(0, 0, getMeasuredWidth(), getMeasuredHeight());
                    imageReceiver.setAlpha(fadeAlpha);
                    imageReceiver.draw(canvas);
                } else {
                    bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
                    backgroundPaint.setAlpha((int)(255 * fadeAlpha));
                    canvas.drawRoundRect(bounds, imageReceiver.getRoundRadius(), imageReceiver.getRoundRadius(), backgroundPaint);
                }
            }
        }
    }

    /**
     * Header-colored band sized to the action bar plus the scroll offset.
     */
    private class DividerView extends View {

        private Paint paint = new Paint();
        private int color;

        public DividerView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Header color down to the whole-pixel offset, background color for the fractional rest
            int action = ActionBarView.getActionBarHeight() + (actionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0);
            // With a 200px bar and scrollOffset 12.6, a is 212.6 and r1 is 212: header rows 0 to
            // 212, then a 0.6px background strip.
            float a = action + scrollOffset;
            int r1 = (int) (1.0f * a);
            if (r1 != 0) {
                paint.setColor(color);
                canvas.drawRect(0, 0, getMeasuredWidth(), r1, paint);
            }
            // Int against float: true only when the offset has a fractional part.
            if (r1 != a) {
                int c = Theme.getColor("windowBackgroundWhite");
                paint.setColor(c);
                canvas.drawRect(0, r1, getMeasuredWidth(), a, paint);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int baseHeight = MeasureSpec.getSize(widthMeasureSpec);
            this.setMeasuredDimension(width, AndroidUtilities.dp(3) + baseHeight);
        }

        @Override
        public void setBackgroundColor(int newColor) {
            // Does not call super, so the view never gets a background of its own; the color only
            // feeds onDraw, and an unchanged color skips the redraw.
            if (newColor != color) {
                paint.setColor(color = newColor);
                invalidate();
            }
        }
    }
}
