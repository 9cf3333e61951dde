package org.normebex.ui.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.UserObject;
import org.normebex.messenger.LocaleController;
import x260ky.m720gs.a2m0t.wz00h.R;
import org.normebex.messenger.video.RangeMapper;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.ListUtils;
import org.normebex.ui.PhotoViewer;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.HeaderCell;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.SharedMediaLayout;
import org.normebex.ui.BaseFragment2;
import org.normebex.ui.myviews.LoadingView;

public class ChannelProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, BaseFragment2.ChatSelectionCallback
{
	private LoadingView loadingView;
	private ButtonRow headerView;
	private BottomTabsLayout footerView;
	AvatarImageView avatarView;
	private LinearLayout headerLayout;
	private eightbitlab.com.blurview.BlurView blurView;
	private ImageView copyIcon;
	private LinearLayout actionsLayout;
	private float baseTranslationY;
	private float avatarTranslateY;
	private float baseTranslationX;
	private float anchorOffset;
	private ImageFilterView avatarView2;
	private TextView titleView;
	private LinearLayout footerLayout;
	private Drawable backgroundDrawable;
	private LinearLayout avatarContainer;
	private ArrayList<Integer> participantOrder;
	private Drawable badgeAltIcon;
	private Drawable locationIcon;
	
	final int bottomPadding=AndroidUtilities.dp(250.0F);

	int expandState;
	int mode;

	private ArrayList<ViewGroup> pages = new ArrayList<>();

	float headerOffset;
	private HashMap<Integer, TLRPC.ChatParticipant> participantsById = new HashMap<>();
	boolean isExpanded;
	private boolean isAnimationEnabled = true;
	private float headerOffset2;
	boolean canEdit;
	private TLRPC.Chat chat;
	private boolean forceExpanded;
	private DividerView divider;

	private float animationProgress;

	HeaderCell floatingButton;
	private float[] animValues = new float[]{0f, 1f};

	private ValueAnimator headerAnimator;
	private int animDuration;
	private float collapseFraction;
	private float scrollOffset;
	private int availableReactionsPosition;
	boolean isExpanded2, isFullscreen;
	private int backgroundState;
	float startProgress;
	private float bottomOffset;

	private TLRPC.ChatReactions availableReactions;
	private TLRPC.PasswordSettingsBase passwordSettings;
	private int lastAction;
	private TLRPC.ChatFull chatFull;
	private boolean needsLayout = true, loading;
	private PhotoViewer.PhotoViewerProvider photoProvider;
	private int chatId;
	private TextView subtitleView;
	private TextView statusView;
	private long dialogId;
	private float flingVelocity;
	RecyclerListView listView;
	boolean shouldOpenPhoto;

	private void updateHeaderLayout()
	{
		int actionBarHeight = ActionBarView.getActionBarHeight();
		int top = actionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0;
		// From here on, the action bar height includes the status bar when it is enabled.
		actionBarHeight += top;

		if (!isExpanded && listView != null)
		{
			final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();

			// The margin is written only when it differs, to avoid a relayout per call.
			if (layoutParams.topMargin != actionBarHeight)
			{
				layoutParams.topMargin = actionBarHeight;
				listView.setLayoutParams(layoutParams);
			}

		}

		if(needsLayout)
		{
			// measure(0, 0) passes UNSPECIFIED specs, so headerLayout takes its natural size. This
			// runs only when needsLayout was set.
			headerLayout.measure(0, 0);
			needsLayout = false;
		}

		if (avatarView != null)
		{
			float currentY = scrollOffset;

			// progress is scrollOffset / bottomPadding, capped at 1 but not floored. For example,
			// scrollOffset at half of dp(250) gives 0.5, and a negative offset gives a negative
			// progress.
			var progress = Math.min(1, scrollOffset / bottomPadding);

			listView.setTopGlowOffset((int) currentY);

			// Overscroll is disabled while the offset lies between bottomPadding and the list
			// width minus the action bar height.
			listView.setOverScrollMode(currentY > bottomPadding && currentY < listView.getMeasuredWidth() - actionBarHeight ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_ALWAYS);

			avatarTranslateY = AndroidUtilities.lerp(-bottomPadding, 0, progress) + (top + (ActionBarView.getActionBarHeight() - AndroidUtilities.dp(20f)) * progress);
			float yOffset = AndroidUtilities.statusBarHeight + AndroidUtilities.dp(4f);
			float yOffset2 = actionBar.getTotalHeight() + AndroidUtilities.dp(85f);
			baseTranslationY = AndroidUtilities.lerp(yOffset, yOffset2, progress);

			// While isExpanded, headerOffset drives the layout instead of the scroll offset.
			float targetY = isExpanded ? headerOffset : currentY;

			if (targetY > bottomPadding || isExpanded2)
			{
				// collapseFraction runs from 0 at bottomPadding to 1 at the list width minus the
				// action bar height, clamped to 0..1.
				collapseFraction = Math.max(0f, Math.min(1f, (targetY - bottomPadding) / (float) (listView.getMeasuredWidth() - actionBarHeight - bottomPadding)));

				// The avatar scale reaches its full value once collapseFraction hits 0.1, the same
				// threshold that switches between the collapse and expand branches below.
				anchorOffset = 1 + 0.119047619f * Math.min(1, collapseFraction * 10);


				// Past bottomPadding, the header follows the scroll 1:1.
				baseTranslationY += (targetY - bottomPadding);

				// speed factor for the expand/collapse animation, taken from the fling velocity
				final float f = Math.min(AndroidUtilities.dpf2(2000), Math.max(AndroidUtilities.dpf2(1100), Math.abs(flingVelocity))) / AndroidUtilities.dpf2(1100);

				// Below the 0.1 threshold, the header collapses back unless forceExpanded holds it
				// open.
				if (!forceExpanded && !(collapseFraction >= 0.1f))
				{
					if (isExpanded2)
					{
						isExpanded2 = false;
						shouldOpenPhoto = false;

						headerAnimator.cancel();

						// The reverse run starts from the value interpolated at startProgress, so
						// the animation resumes where it stopped. Its duration scales with the
						// distance left to 0: f1 = 0.4 and f = 1 give 100 ms.
						final float f1 = AndroidUtilities.lerpArray(animValues, startProgress);
						animValues[0] = f1;
						animValues[1] = 0f;

						// In fullscreen, the collapse is applied at once.
						if(!isFullscreen)
							headerAnimator.setDuration((long) (f1 * 250.0f / f));
						else
							headerAnimator.setDuration(0);

						BackupImageView imageView = floatingButton.getCurrentImageView();
						// Passing the floating image's current drawable as a placeholder keeps
						// avatarView from showing blank while it loads.
						if(imageView!=null)
							avatarView.setPlaceholderDrawable(imageView.getImageReceiver().getDrawable());

						avatarView.setFadeAlpha(1);
						avatarView.setVisibility(View.VISIBLE);
						floatingButton.setVisibility(View.GONE);

						headerAnimator.start();
					}

					// The static layout is applied only when no animation is running, so
					// animator-driven values are not overwritten mid-run.
					if (headerAnimator == null || !headerAnimator.isRunning())
					{
						// This centres headerLayout horizontally on the screen.
						headerOffset2 = (AndroidUtilities.displayMetrics.widthPixels - headerLayout.getMeasuredWidth()) / 2f;

						headerLayout.setTranslationX(headerOffset2);
						avatarView.setScaleX(anchorOffset);
						avatarView.setScaleY(anchorOffset);

						headerLayout.setTranslationY(baseTranslationY);
						headerView.setTranslationY(baseTranslationY + headerLayout.getMeasuredHeight());
						avatarView.setTranslationY(avatarTranslateY);

						avatarView2.setTranslationX(AndroidUtilities.dp(34));
						avatarView2.setTranslationY(avatarTranslateY + AndroidUtilities.dp(68));

						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) avatarView.getLayoutParams();
						// Layout params are reset only on a size change, which avoids a layout
						// pass on every scroll frame.
						if(layoutParams.width!=AndroidUtilities.dp(100) || layoutParams.height!=AndroidUtilities.dp(100))
						{
							layoutParams.width = AndroidUtilities.dp(100);
							layoutParams.height = AndroidUtilities.dp(100);
							avatarView.setLayoutParams(layoutParams);
						}
					}
				}
				else
				{

					if (!isExpanded2)
					{
						isExpanded2 = true;

						headerAnimator.cancel();

						final float f1 = AndroidUtilities.lerpArray(animValues, startProgress);
						animValues[0] = f1;
						animValues[1] = 1.0f;
						// The expand duration scales with the distance left to 1. For example, f1
						// = 0.25 and f = 1.25 give 150 ms.
						headerAnimator.setDuration((long) (((1.0f - f1) * 250.0f) / f));

						// The listener removes itself in onAnimationEnd, so it only acts for the
						// run it was added to.
						headerAnimator.addListener(new AnimatorListenerAdapter()
						{
							@Override
							public void onAnimationStart(Animator animation)
							{
								// The floating image location goes to avatarView, with its current
								// drawable as placeholder, before floatingButton is reset.
								avatarView.setImageLocation(floatingButton.getImageLocation(0), null, avatarView.getImageReceiver().getDrawable());
								floatingButton.resetCurrentItem();
							}

							@Override
							public void onAnimationEnd(Animator animation)
							{
								headerAnimator.removeListener(this);

								avatarView.resetImage();
								avatarView.setVisibility(View.GONE);

								floatingButton.setVisibility(View.VISIBLE);

							}
						});
						headerAnimator.start();
					}

					final float headerBottom = targetY + actionBarHeight;

					ViewGroup.LayoutParams layoutParams = floatingButton.getLayoutParams();
					final int measuredWidth = listView.getMeasuredWidth();
					final int measuredHeight = (int) headerBottom;
					// requestLayout runs only when the list width or headerBottom actually
					// changed.
					if (layoutParams.width != measuredWidth || layoutParams.height != measuredHeight)
					{
						layoutParams.width = measuredWidth;
						layoutParams.height = measuredHeight;
						floatingButton.requestLayout();
					}

					if (!headerAnimator.isRunning())
					{
						float extraTranslation = 0f;

						if (isExpanded)
						{
							if (expandState == 2)
							{
								extraTranslation = -(1.0f - animationProgress) * AndroidUtilities.dp(50f);
							}
						}



						titleView.setTextSize(16);
						subtitleView.setTextSize(14);
						statusView.setTextSize(14);
						// Text sizes changed, so headerLayout is re-measured on the next call.
						needsLayout = true;

						titleView.setTextColor(Color.WHITE);
						copyIcon.setColorFilter(Color.WHITE);
						subtitleView.setTextColor(Color.WHITE);
						statusView.setTextColor(Color.WHITE);

						headerView.setColors(0x29000000, Color.WHITE);

						headerLayout.setGravity(Gravity.START);

						// This places headerLayout 20 dp from the left edge, whatever its laid-out
						// left is.
						headerOffset2 = (float) (AndroidUtilities.dpf2(20f) - headerLayout.getLeft());

						headerLayout.setTranslationX(headerOffset2);
						// The header block sits just above headerBottom: its bottom edge equals
						// headerBottom minus the buttons row height.
						headerLayout.setTranslationY(headerBottom - (headerLayout.getMeasuredHeight() + headerView.getMeasuredHeight()) + extraTranslation);

						avatarView2.setTranslationY(headerBottom - ((headerLayout.getMeasuredHeight() + headerView.getMeasuredHeight())) + extraTranslation);
						avatarView2.setTranslationX((float) (-AndroidUtilities.displayMetrics.widthPixels / 2f + AndroidUtilities.dp(31)));

						ViewGroup.LayoutParams layoutParams1 = avatarView2.getLayoutParams();
						layoutParams1.width = (int) AndroidUtilities.dp(22);
						layoutParams1.height = (int) AndroidUtilities.dp(22);
						avatarView2.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));

						avatarContainer.setPadding(AndroidUtilities.dp(26), 0, 0, 0);

						ViewGroup.LayoutParams layoutParams2 = blurView.getLayoutParams();
						layoutParams2.height = headerLayout.getMeasuredHeight() + headerView.getMeasuredHeight();

						blurView.setTranslationY(headerBottom - (headerLayout.getMeasuredHeight() + headerView.getMeasuredHeight()) + extraTranslation);
						blurView.setVisibility(View.VISIBLE);

						headerView.setTranslationY(headerBottom - headerView.getMeasuredHeight());

						actionBar.setBackground(createActionBarBackground());

						backgroundDrawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_headerIcon), PorterDuff.Mode.MULTIPLY));

						badgeAltIcon.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_headerIcon), PorterDuff.Mode.MULTIPLY));
						locationIcon.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_headerIcon), PorterDuff.Mode.MULTIPLY));
					}

					// The photo opens once, when the scroll reaches the screen width. Clearing
					// shouldOpenPhoto first stops later frames from opening it again, and
					// collapsing also clears it.
					if (scrollOffset >= AndroidUtilities.displayMetrics.widthPixels && !PhotoViewer.getInstance().isVisible())
					{
						if(shouldOpenPhoto)
						{
							shouldOpenPhoto=false;
							PhotoViewer.getInstance().setParentActivity(getParentActivity());
							PhotoViewer.getInstance().openPhoto(chat.photo.photo_big, photoProvider);
						}
					}

				}
			}

			// In expand state 2, the scale goes from 1 at animationProgress 0 to about 2.43 at 1;
			// at 0.5 it is about 1.71.
			if (isExpanded && expandState == 2)
			{
				final float v = actionBar.isStatusBarEnabled() ? AndroidUtilities.statusBarHeight : 0;
				float f1 = (v + ActionBarView.getActionBarHeight() / 2f - (21 * AndroidUtilities.density));
				float f2 = f1 + actionBar.getTranslationY();
				headerLayout.setTranslationX(0);
				headerLayout.setTranslationY(((float) Math.floor(f2)) + AndroidUtilities.dp(1.3f));
				anchorOffset = 1 + 1.4285714285714f * animationProgress;

				final float v1 = AndroidUtilities.dpf2(50);

				avatarView.setRoundRadius((int) ((0 - v1) * animationProgress + v1));

				final float ceilY = (float) Math.ceil(f2);
				// translationY moves from ceilY at progress 0 to 0 at progress 1.
				avatarView.setTranslationY((0f - ceilY) * animationProgress + ceilY);
				avatarView.setScaleX(anchorOffset);
				avatarView.setScaleY(anchorOffset);
				actionBar.setIconColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultIcon"), Color.WHITE, animationProgress), false);

				final FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) avatarView.getLayoutParams();
				final float v2 = AndroidUtilities.dpf2(100);

				layoutParams1.width = layoutParams1.height = (int) ((((scrollOffset + actionBarHeight) / anchorOffset) - v2) * animationProgress + v2);

				avatarView.requestLayout();
			}
			else if (currentY <= bottomPadding)
			{
				anchorOffset = RangeMapper.map(bottomPadding - currentY, bottomPadding, 0.5f, 1.0f);

				// backgroundState records the last colour applied, so setBackgroundColor only runs
				// on a transition. State 1 means the offset is exactly 0 and the discovery colour
				// is shown; state 0 means transparent.
				if (currentY == 0 && backgroundState == 0)
				{
					backgroundState = 1;
					actionBar.setBackgroundColor(Theme.getColor("discoveryBackground"));
				}
				else if (currentY != 0 && backgroundState == 1)
				{
					backgroundState = 0;
					actionBar.setBackgroundColor(0);
				}

				if (headerAnimator == null || !headerAnimator.isRunning())
				{
					avatarView.setScaleX(anchorOffset);
					avatarView.setScaleY(anchorOffset);
					avatarView.setTranslationY((float) Math.ceil(avatarTranslateY));

					avatarView2.setTranslationY((float) Math.ceil((avatarTranslateY + AndroidUtilities.dp(68)) * anchorOffset));
					avatarView2.setTranslationX(AndroidUtilities.dp(34) * anchorOffset);

					avatarView2.setScaleX(anchorOffset);
					avatarView2.setScaleY(anchorOffset);

				}

				// avatarView2 stays invisible until progress reaches 0.5, then jumps to 0.5 and
				// follows progress.
				avatarView2.setAlpha(0.0f + (progress < 0.5f ? 0.0f : progress) * (1.0f - 0.0f));
				footerLayout.setAlpha(0.0f + progress * (1.0f - 0.0f));
				actionsLayout.setAlpha(0.0f + progress * (1.0f - 0.0f));

				// headerView alpha is 2 * progress - 1. It is below zero under 0.5, 0 at 0.5 and 1
				// at 1.
				headerView.setAlpha(-1.0f + progress * (1.0f * 2));
				// The title grows from 16 at progress 0 to 20 at progress 1.
				titleView.setTextSize(16 + 4 * progress);

				needsLayout = true;

				if(progress<0.5)
				{
					copyIcon.setVisibility(View.GONE);
				}
				else
				{
					copyIcon.setVisibility(View.VISIBLE);
				}

				headerOffset2 = (AndroidUtilities.displayMetrics.widthPixels - headerLayout.getMeasuredWidth()) / 2f;

				if (headerAnimator == null || !headerAnimator.isRunning())
				{
					headerLayout.setTranslationX(headerOffset2);
					headerLayout.setTranslationY(baseTranslationY);
					headerView.setTranslationY(baseTranslationY + headerLayout.getMeasuredHeight());
				}
			}
		}
	}

	private TLRPC.ChatBannedRights getBannedRights()
	{
		// Returns null unless the current user's participant entry is a ChannelParticipantEntry
		// with a channelParticipant.
		if (participantsById != null)
		{
			final TLRPC.ChatParticipant chatParticipant = participantsById.get(getUserConfig().getClientUserId());
			if (chatParticipant instanceof TLRPC.ChannelParticipantEntry)
			{
				final TLRPC.ChatFullInfo channelParticipant = ((TLRPC.ChannelParticipantEntry) chatParticipant).channelParticipant;
				if (channelParticipant != null)
				{
					return channelParticipant.banned_rights;
				}
			}
		}
		return null;
	}

	/**
	 * True only for megagroup channels where the user is an admin or creator and the participant
	 * count is below maxMegagroupCount.
	 */
	private boolean canAddParticipants()
	{
		if (chatFull == null)
		{
			return false;
		}
		if (ChatObject.isChannel(chat) && chat.megagroup && (chat.admin_rights != null || chat.creator) && (chatFull == null || chatFull.participants_count < getMessagesController().maxMegagroupCount))
		{
			return true;
		}
		return false;
	}

	private TLRPC.FileLocation getSmallPhoto()
	{
		return chat.photo != null ? chat.photo.photo_small : null;
	}

	private FrameLayout createHeaderFrame(int type, String caption)
	{
		return createLabel(type, caption, -1);
	}

	private boolean showMemberMenu(View view, int participantIdx)
	{
		if (getParentActivity() == null)
		{
			return false;
		}

		// When participantOrder is non-empty, participantIdx is mapped through it. An index that
		// falls outside the participant list yields null.
		TLRPC.ChatParticipant chatParticipant =  participantOrder.isEmpty() ?
				(participantIdx >= 0 && participantIdx < chatFull.participants.participants.size() ? chatFull.participants.participants.get(participantIdx) : null) :
				(participantOrder.get(participantIdx) < 0 || participantOrder.get(participantIdx) >= chatFull.participants.participants.size() ? null : chatFull.participants.participants.get(participantOrder.get(participantIdx)));

		final int userId = chatParticipant.user_id;

		// Your own entry never gets a member menu.
		if (userId == UserConfig.getCurrentUserId())
		{
			return false;
		}

		TLRPC.User user = getMessagesController().getUser(userId);

		if (user != null && user.self)
		{
			return false;
		}

		boolean canEditAdmin = false;
		TLRPC.ChatFullInfo channelParticipant = null;

		if (ChatObject.isChannel(chat))
		{
			channelParticipant = ((TLRPC.ChannelParticipantEntry) chatParticipant).channelParticipant;
			// Editing is allowed for the creator, for a target that is neither admin nor creator,
			// or when can_edit is set.
			canEditAdmin = chat.creator || !(channelParticipant instanceof TLRPC.ChannelParticipantAdmin) && !(channelParticipant instanceof TLRPC.ChannelParticipantCreator) || channelParticipant.can_edit;
		}

		final TLRPC.ChatFullInfo channelParticipant2 = channelParticipant;

		final boolean isMe = ChatObject.isCreator(channelParticipant2) && userId == UserConfig.getCurrentUserId();

		final AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());

		final ArrayList<String> items = new ArrayList<>();
		final ArrayList<Integer> actions = new ArrayList<>();

		// Only megagroups add entries. Other chats end with an empty list and no dialog.
		if (chat.megagroup)
		{
			// For kick-only chats, the creator is offered just the kick entry.
			if (ChatObject.isKickOnly(chat) && chat.creator)
			{
				ListUtils.addLocalizedEntry("KickFromGroup", R.string.KickFromGroup, items, 2, actions);
			}
			else
			{

				if (ChatObject.canAddAdmins(chat) && canEditAdmin)
				{
					ListUtils.addLocalizedEntry("SetAsAdmin", R.string.SetAsAdmin, items, 0, actions);
				}



				if (!(chat.creator && userId == UserConfig.getCurrentUserId()))
				{
					if (ChatObject.canBlockUsers(chat) && canEditAdmin && !UserObject.isProtected(currentAccount, chatParticipant.user_id))
					{
						items.add(LocaleController.getString("KickFromSupergroup", R.string.KickFromSupergroup));
						// actions runs parallel to items: 0 sets admin, 1 kicks from the
						// supergroup, 2 kicks from the group. The dialog's which index selects the
						// code.
						actions.add(1);

						items.add(LocaleController.getString("KickFromGroup", R.string.KickFromGroup));
						actions.add(2);
					}
				}

			}
		}

		// Returning false tells the caller that no menu was shown.
		if (items.isEmpty())
		{
			return false;
		}

		builder.setItems(items.toArray(new CharSequence[0]),
				(dialogInterface, which) -> onMemberActionSelected(actions, userId, chatParticipant, channelParticipant2, isMe, dialogInterface, which));

		builder.setCancelable(true).create().show();

		return true;
	}




	private void openChatSettings()
	{
		Bundle args = new Bundle();
		args.putInt("chat_id", chatId);
		final GroupManageFragment fragment = new GroupManageFragment(args);
		fragment.setChatInfo(chatFull);
		presentFragment(fragment);
	}

	private class ProfilePagerAdapter extends androidx.viewpager.widget.PagerAdapter
	{


			public ProfilePagerAdapter()
			{
			}

			@Override
			public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
			{
				// Page views serve as their own keys.
				return view == object;
			}

			@Override
			public int getCount()
			{
				return pages.size();
			}

			@Override
			public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
			{
				container.removeView((View) object);
			}

			@Override
			@NonNull
			public Object instantiateItem(@NonNull ViewGroup container, int position)
			{
				// Pages are kept in a list and reused, and a view can have only one parent. It is
				// detached first, since addView throws otherwise.
				ViewGroup view = pages.get(position);

				if (view.getParent() != null)
				{
					((ViewGroup) view.getParent()).removeView(view);
				}

				container.addView(view);

				return view;
			}

		}

	private void notifyGroupChanged()
	{
		ViewGroup child = getCurrentPageView();

		if (child instanceof SharedMediaLayout)
		{
			((SharedMediaLayout) child).resetSearchAndRefresh();
		}
	}

	private String chatTitle(TLRPC.Chat chat)
	{
		// Only the channel check uses the parameter; the anonymous and megagroup flags come from
		// this.chat.
		return ChatObject.isChannel(chat) ?
				(this.chat.anonymous ? LocaleController.getString("AnonymousGroup", R.string.AnonymousGroup) :
						this.chat.megagroup ? LocaleController.getString("SuperGroupIntroTitle", R.string.SuperGroupIntroTitle) : LocaleController.getString("Channel", R.string.Channel)) : LocaleController.getString("GroupIntroTitle", R.string.GroupIntroTitle);
	}

	private void loadChatFull()
	{
		// The loading view is shown before the request; dispatchLoadResult receives the response
		// or the error.
		loadingView.showOnUiThread();

		TLRPC.TL_account_getPassword req = new TLRPC.TL_account_getPassword();

		getConnectionsManager().sendRequest(req, (response, error) -> dispatchLoadResult(response, error), 10);
	}

}
