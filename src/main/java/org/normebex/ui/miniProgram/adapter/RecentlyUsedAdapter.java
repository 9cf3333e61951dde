/*
 * Lists recently used mini programs, where each row is a SlideLayout with a swipe-out delete
 * button in front of inflated content. Tapping delete calls deleteItem, which proceeds only while
 * a slide is open. It shows a loading dialog and asks MiniProgramReporter.checkAppCollected. On a
 * true result it removes the entry from the apps list, reports emptiness, posts
 * recentMiniProgramsChanged and clears that program's cache and data. The slideOpen flag and one
 * SlideHelper are shared by every row.
 */
package org.normebex.ui.miniProgram.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.components.dialog.LoadingDialog;
import org.normebex.ui.miniProgram.MiniProgram;
import org.normebex.ui.miniProgram.MiniProgramReporter;
import org.normebex.ui.miniProgram.MiniProgramUtils;
import org.normebex.ui.myviews.slidelayout.SlideDeleteView;
import org.normebex.ui.myviews.slidelayout.SlideHelper;
import org.normebex.ui.myviews.slidelayout.SlideLayout;

import x260ky.m720gs.a2m0t.wz00h.R;

public class RecentlyUsedAdapter extends BaseListAdapter<MiniProgram> {
	static final String TAG = "RecentlyUseListAdapter";

	private int accountId = UserConfig.selectedAccount;
	private boolean slideOpen = false; //是否滑开, 防止连续点击
	/**
	 * Given to every row's SlideLayout in configureSlide, so all rows share one helper.
	 */
	private SlideHelper slideHelper = new SlideHelper(); // 为了控制多个打开
	private LoadingDialog dialog;
	private OnEmptyListener listener;
	/**
	 * The list passed to setData. deleteItem removes from it by position, while the base adapter
	 * holds its own copy of the elements.
	 */
	private List<MiniProgram> apps;
	private BaseFragment fragment;

	public interface OnEmptyListener {
		void onEmpty();
	}

	public RecentlyUsedAdapter(BaseFragment fragment, OnEmptyListener listener) {
		super(R.layout.mini_program_item_layout_2);
		this.listener = listener;
		this.fragment = fragment;
	}

	/**
	 * Runs on every bind. clearMenuViews before addMenuView keeps a recycled row from collecting
	 * several delete buttons.
	 */
	private SlideLayout configureSlide(SlideLayout slideLayout) {
		slideLayout.setOnOpenListener(new SlideLayout.OnOpenListener() {
			@Override
			public void onClose() {
				// slideOpen stays true for 200 ms after the menu closes, so deleteItem still goes
				// ahead if it is called within that window.
				ApplicationLoader.applicationHandler.postDelayed(() -> slideOpen = false, 200L);
			}

			@Override
			public void isOpen() {
				slideOpen = true;
			}
		});
		slideLayout.setSlideEnabled(true);
		slideLayout.clearMenuViews();
		SlideDeleteView deleteView = new SlideDeleteView(slideLayout.getContext());
		deleteView.setContent(Theme.deleteIcon, LocaleController.getString("Delete", R.string.Delete), Color.parseColor("#ffffff"));
		// The delete button is 68dp wide and spans the row's full height.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AndroidUtilities.dp(68), ViewGroup.LayoutParams.MATCH_PARENT);
		deleteView.setLayoutParams(layoutParams);
		deleteView.setBackgroundColor(Theme.getColor("key_global_slide_item_delete_bg"));
		slideLayout.addMenuView(deleteView);
		slideLayout.setSlideHelper(slideHelper);
		return slideLayout;
	}

	@Override
	protected void bindItem(AdapterViewHolder holder, int position) {
		MiniProgram app = getItem(position);


		if (app != null) {

			SlideLayout slideLayout = (SlideLayout) holder.getView(R.id.slideLayout);
			configureSlide(slideLayout);

			Context context = holder.getViewContext(R.id.slideLayout);

			// The listener captures app and position at bind time, and deleteItem removes by that
			// captured position.
			slideLayout.setOnDeleteListener(new SlideLayout.OnDeleteListener() {
				@Override
				public void onDelete(int index) {
					slideLayout.requestDisallowInterceptTouchEvent(true);
					deleteItem(app, position);
				}
			});
			// The content view is inflated only the first time a SlideLayout is bound, then reused
			// and restyled on later binds.
			if (slideLayout.getContentView() == null) {
				slideLayout.setContentView(View.inflate(context, R.layout.mini_program_item_layout_2_1, null));
			}
			View view = slideLayout.getContentView();

			RelativeLayout layoutMain = view.findViewById(R.id.layoutMain);
			layoutMain.setBackgroundColor(Theme.getColor("miniProgramRecentlyAdapterItemBG"));
			view.findViewById(R.id.bottomLine).setBackgroundColor(Theme.getColor("miniProgramRecentlyAdapterItemLine"));
			BackupImageView ivAppImage = view.findViewById(R.id.iv_img);
			ivAppImage.setRoundRadius(AndroidUtilities.dp(60));
			TextView tvAppName = view.findViewById(R.id.tv_name);
			tvAppName.setTextColor(Theme.getColor("miniProgramRecentUserText"));
			ivAppImage.setImage(app.getIconUrl(), null, null);
			tvAppName.setText(app.getName());
			slideLayout.setBackground(Theme.getSelectorDrawable(false));
		}

	}

	/**
	 * Returns at once unless a slide is open. The loading dialog is created once, and only when
	 * the fragment has a parent activity; it is shown only if it exists.
	 */
	public void deleteItem(MiniProgram app, int position) {
		if (!slideOpen)
			return;
		if(dialog == null) {
			if(fragment != null && fragment.getParentActivity() != null) {
				dialog = new LoadingDialog(fragment.getParentActivity());
			}
		}

		if(fragment != null && dialog != null) {
			fragment.showDialog(dialog);
		}

		MiniProgramReporter.checkAppCollected(UserConfig.getInstance(accountId).getUserId(), app.getAppId(), new ResultCallback() {
			@Override
			public void onResult(Object... args) {
				// Only a true first argument leads to deletion. Whatever the answer, the dialog's
				// animation is restarted afterwards.
				if (((Boolean) args[0]).booleanValue()) {
					try {
						// The removal is skipped when position is past the end; with 3 apps,
						// position 3 removes nothing.
						if (apps != null && apps.size() > position) {
							apps.remove(position);
						}
						// Removing the last entry marks the app as not started and calls onEmpty,
						// but only when a listener was given.
						if (apps.size() == 0 && listener != null) {
							MiniProgramUtils.instance.setAppStarted(false);
							listener.onEmpty();
						}
						NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.recentMiniProgramsChanged);
						MiniProgramUtils.closeAndCleanCache(app.getAppId());
						MiniProgramUtils.deleteAppData(app.getAppId());
					} catch (Exception e) {
					}
				}
				if(dialog != null) dialog.restartAnimation();
			}
		});
	}

	public boolean isSlideOpen() {
		return this.slideOpen;
	}

	/**
	 * Keeps a reference to the caller's list for deleteItem and copies its elements into the base
	 * adapter's rows.
	 */
	public void setData(List<MiniProgram> allApps) {
		this.apps = allApps;
		super.setItems(allApps);
	}
}
