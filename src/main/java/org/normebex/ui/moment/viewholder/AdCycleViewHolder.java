/*
 * Shows a row of ads inside a RecyclerView item as a ViewPager that moves to the next ad on its
 * own. updateDetailInfos fills the shared detailInfos list, refreshes the inner AdPagerAdapter and
 * schedules autoScrollTask, which advances the pager one page every 3000 ms while more than one ad
 * is held. The adapter builds each page either as an inflated list row (viewType2 equal to 1) or
 * as a grid cell. It maps the page position onto the list by modulo and loads the ad's head image
 * through AdImageLoaderHolder. Taps on a page or on its close view are passed, with that page's
 * ad, to listeners set from outside.
 */
package org.normebex.ui.moment.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import kotlin.Unit;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.ad.AdDetailInfo;
import org.normebex.messenger.ad.AdImageLoaderHolder;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.NearbyPeopleActivity;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.ViewPagerScroller;
import org.normebex.ui.nearby.ContactTextHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class AdCycleViewHolder extends RecyclerView.ViewHolder {

    /**
     * Replaces the pager's own scroller through reflection in the constructor, and stays null if
     * that step fails.
     */
    private ViewPagerScroller scroller;
    /**
     * Last state seen by onPageScrollStateChanged; onPageSelected reads it to skip rescheduling
     * while the pager is settling.
     */
    private int pageScrollState;
    private ViewPager viewPager;
    /**
     * Delay in milliseconds before each automatic page advance, used by every schedule of
     * autoScrollTask.
     */
    private final int autoScrollDelay = 3000;
    private Context context;
    /**
     * Chooses the page layout: 1 gives the inflated list row, and any other value gives the grid
     * cell.
     */
    private int viewType2;
    /**
     * Owned by this holder and only refilled in place, so the adapter always reads the current
     * ads.
     */
    private ArrayList<AdDetailInfo> detailInfos;
    private AdPagerAdapter adapter;

    private class AdPagerAdapter extends PagerAdapter {
        @Override
        public int getItemPosition(@NonNull Object object) {
            // Makes every notifyDataSetChanged drop and rebuild all live pages, so new ads appear
            // at once instead of stale views staying.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // No ads give no page and a single ad one still page. Otherwise the count is
            // effectively endless, and positions wrap onto the list by modulo.
            return detailInfos.size() <= 1 ? detailInfos.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page key is the page view itself, because instantiateItem returns the view it
            // added.
            return view==object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {


            // Both branches add the built view to the container and return it as the page key,
            // which destroyItem later removes.
            if (viewType2 == 1) {
                View view = LayoutInflater.from(context).inflate(R.layout.cell_nearby_people, container, false);
                view.findViewById(R.id.contact_flag).setVisibility(View.GONE);
                view.findViewById(R.id.momentMark).setVisibility(View.GONE);
                ((ImageView)view.findViewById(R.id.sexMark)).setImageResource(R.drawable.icon_ad_24);
                BackupImageView imageView = view.findViewById(R.id.avatorView);
                imageView.setRoundRadius(AndroidUtilities.dp(16.0F));
                ImageView closeView = view.findViewById(R.id.adCloseView);
                closeView.setVisibility(View.VISIBLE);
                TextView nameView = view.findViewById(R.id.nameView);
                nameView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
                TextView distanceView = view.findViewById(R.id.distanceView);
                distanceView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"));
                // The distance line always shows the text for 100.0, not a value taken from the
                // ad.
                distanceView.setText(ContactTextHelper.Companion.distanceText(Double.valueOf(100.0)));
                TextView aboutView = view.findViewById(R.id.aboutView);
                aboutView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"));

                // Wraps the endless position onto the list: with 3 ads, position 7 shows index 1.
                // The list is not empty here, since getCount gives no pages for an empty list.
                int itemPosition = position % detailInfos.size();
                AdDetailInfo detailInfo = detailInfos.get(itemPosition);
                // The listener fields are read at click time, so listeners set after the page is
                // built still receive the tap.
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (closeClickListener != null) {
                            closeClickListener.onCloseClick(detailInfo);
                        }

                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(detailInfo);
                        }
                    }
                });

                if (detailInfo != null) {
                    nameView.setText(detailInfo.getNickName());
                    // An ad without text hides the about line instead of showing it empty.
                    if (detailInfo.getText() == null) {
                        aboutView.setVisibility(View.GONE);
                    } else {
                        aboutView.setText(detailInfo.getText());
                    }
                    if (detailInfo.getHead() != null) {
                        // The loader calls back with the downloaded file. The callback must return
                        // a Kotlin Unit, so the helpers return null.
                        AdImageLoaderHolder.Companion.getInstance(UserConfig.selectedAccount).loadFile(detailInfo.getHead(), (file)-> {
                            return loadAvatar(imageView, file);
                        });
                    }
                }

                container.addView(view);
                return view;
            } else {
                // The grid cell hides the distance and swaps the gender icon for the ad mark.
                NearbyPeopleActivity.GridCell gridCell = new NearbyPeopleActivity.GridCell(context);
                ImageView closeView = gridCell.getAdCloseView();
                closeView.setVisibility(View.VISIBLE);
                TextView nameView = gridCell.getNameView();
                gridCell.getDistanceView().setVisibility(View.GONE);
                gridCell.getGenderView().setImageResource(R.drawable.icon_ad_28);

                BackupImageView imageView = gridCell.getAvatarView();
                gridCell.adjustGenderMargin();
                gridCell.adjustNameMargin();

                int itemPosition = position % detailInfos.size();
                AdDetailInfo detailInfo = detailInfos.get(itemPosition);
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (closeClickListener != null) {
                            closeClickListener.onCloseClick(detailInfo);
                        }

                    }
                });

                gridCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(detailInfo);
                        }
                    }
                });

                if (detailInfo != null) {
                    nameView.setText(detailInfo.getNickName());
                    if (detailInfo.getHead() != null) {
                        // The grid page shows the same head image, drawn through loadCover.
                        AdImageLoaderHolder.Companion.getInstance(UserConfig.selectedAccount).loadFile(detailInfo.getHead(), (file)-> {
                            return loadCover(imageView, file);
                        });
                    }
                }

                container.addView(gridCell);
                return gridCell;
            }
        }

        /**
         * Decodes the file into a bitmap and sets it on the view. Nothing is set when the file is
         * missing, empty or cannot be read.
         */
        private Unit loadAvatar(BackupImageView imageView ,File file) {
            if (file.exists()) {
                byte[] headBytes = readFileBytes(file);
                if (headBytes != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(headBytes, 0, (int) file.length());
                    imageView.setImageBitmap(bitmap);
                }
            }
            return null;

        }

        /**
         * Same steps as loadAvatar, used for grid cells.
         */
        private Unit loadCover(BackupImageView imageView ,File file) {
            if (file.exists()) {
                byte[] coverBytes = readFileBytes(file);
                if (coverBytes != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(coverBytes, 0, (int) file.length());
                    imageView.setImageBitmap(bitmap);
                }
            }
            return null;

        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added for this page.
            container.removeView((View)object);
        }

    }

    // 文件为空或读取失败时返回 null
    private byte[] readFileBytes(File file) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // The channel size rules out an empty file before the buffer is sized from
            // available().
            if (inputStream.getChannel().size() != 0) {
                byte[] bs = new byte[inputStream.available()];
                inputStream.read(bs);
                return bs;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return with data, so the stream is always
            // closed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Moves one page forward per run. With the endless count the index keeps growing and the
     * modulo in instantiateItem wraps it back over the ads. With zero or one ad, or no pager, it
     * removes its pending posts instead of advancing.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (viewPager != null && detailInfos.size() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            } else {
                AndroidUtilities.cancelRunOnUIThread(autoScrollTask);
            }
        }
    };

    private CloseClickListener closeClickListener;
    private ItemClickListener itemClickListener;

    /**
     * Receives the ad of the tapped page.
     */
    public interface ItemClickListener {
        void onItemClick(AdDetailInfo detailInfo);
    }

    public void setItemClickListener(ItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * Receives the ad whose close view was tapped.
     */
    public interface CloseClickListener {
        void onCloseClick(AdDetailInfo detailInfo);
    }
    public void setCloseClickListener(CloseClickListener cycleCloseCLickListener) {
        this.closeClickListener = cycleCloseCLickListener;
    }

    /**
     * itemView must contain a ViewPager with the id viewPager. The adapter is attached at once to
     * an empty list, so no page exists until updateDetailInfos runs.
     */
    public AdCycleViewHolder(Context context, View itemView, int viewType2) {
        super(itemView);
        this.viewType2 = viewType2;
        detailInfos = new ArrayList<>();
        this.context = context;

        viewPager = itemView.findViewById(R.id.viewPager);
        adapter = new AdPagerAdapter();
        viewPager.setAdapter(adapter);

        try {
            // Swaps ViewPager's private mScroller field for a ViewPagerScroller with an
            // accelerating interpolator, which changes how page moves animate. Any failure is
            // printed, and the pager keeps its default scroller.
            Field mScrollerField = ViewPager.class.getDeclaredField("mScroller");
            mScrollerField.setAccessible(true);
            AccelerateInterpolator sInterpolator = new AccelerateInterpolator();
            scroller = new ViewPagerScroller(viewPager.getContext(), sInterpolator);
            mScrollerField.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // A selection made while settling is skipped here, because reaching idle schedules
                // the task anyway.
                if (pageScrollState != ViewPager.SCROLL_STATE_SETTLING) {
                    AndroidUtilities.runOnUIThread(autoScrollTask, autoScrollDelay);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Stored before branching, so onPageSelected sees the latest state.
                pageScrollState = state;
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // 重新开始自动轮播
                    AndroidUtilities.runOnUIThread(autoScrollTask, autoScrollDelay);
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // 停止自动轮播
                    AndroidUtilities.cancelRunOnUIThread(autoScrollTask);
                }
            }
        });
    }


    /**
     * Cancels any pending advance first, then replaces the list contents and rebuilds the pages
     * before starting a fresh 3000 ms countdown.
     */
    public void updateDetailInfos(ArrayList<AdDetailInfo> infos) {

        AndroidUtilities.cancelRunOnUIThread(autoScrollTask);
        detailInfos.clear();
        this.detailInfos.addAll(infos);

        // Together with POSITION_NONE, this rebuilds every current page from the new list.
        adapter.notifyDataSetChanged();

        AndroidUtilities.runOnUIThread(autoScrollTask, autoScrollDelay);
    }
}
