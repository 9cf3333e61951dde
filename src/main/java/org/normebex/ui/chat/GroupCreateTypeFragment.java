/*
 * Shows a list of three cards for ways to start a group: plain, from picked contacts, or from a
 * picked location. Tapping a card opens GroupCreateActivity either directly or after a picker
 * (ContactsSelectActivity or MomentLocationActivity), whose callback then opens
 * GroupCreateActivity with the picked names or place. The contacts and location cards show a "new"
 * badge read from AppConfig flags; tapping clears the flag and rebinds that card. Between
 * onFragmentCreate and onFragmentDestroy the fragment observes GROUP_CREATE_UPDATE and rebinds
 * every card on each one.
 */
package org.normebex.ui.chat;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.config.AppConfig;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.ShadowCell;
import org.normebex.ui.GroupCreateActivity;
import org.normebex.ui.ListViewHelper;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.moment.ui.MomentLocationActivity;
import org.normebex.ui.myviews.DotView;

import x260ky.m720gs.a2m0t.wz00h.R;

public class GroupCreateTypeFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate{

	private GroupCreateTypeAdapter adapter;
	private RecyclerListView recyclerView;

	/**
	 * Row positions filled by assignPositions. The adapter and onItemClick compare positions
	 * against these fields, so the order of assignment decides the order of the cards.
	 */
	private int fastCreateIndex;
	private int labelCreateIndex;
	private int locationCreateIndex;
	private int itemCount;

	/**
	 * Hands out consecutive positions 0, 1 and 2, which leaves itemCount at 3. onFragmentCreate
	 * calls it before onCreateView builds the adapter, so the positions are set before the first
	 * bind. A new card needs an index here plus matching branches in onItemClick, isEnabled,
	 * getItemViewType and onBindViewHolder.
	 */
	private void assignPositions(){
		int idx = 0;
		fastCreateIndex = idx++;
		labelCreateIndex = idx++;
		locationCreateIndex = idx++;
		itemCount = idx;
	}

	/**
	 * Runs when the contacts picker returns. The untyped list goes straight into setTagFields of a
	 * new GroupCreateActivity.
	 */
	private void onContactsPicked(ArrayList userNames){
		GroupCreateActivity tagCreateFragment = new GroupCreateActivity();
		tagCreateFragment.setTagFields(userNames);
		presentFragment(tagCreateFragment);
	}

	/**
	 * A null locationInfo becomes a TlEmptyLocation, so setGroupPlace always gets a non-null
	 * place. Note that lng is copied into the _long field.
	 */
	private void onLocationPicked(MomentLocationActivity.LocationInfo locationInfo){
		GroupCreateActivity fastCreateFragment = new GroupCreateActivity();
		TLRPC.LocationBase locationBase;
		if(locationInfo == null){
			locationBase = new TLRPC.TlEmptyLocation();
		}else{
			locationBase = new TLRPC2.TlGeoLocationInfo();
			locationBase.address = locationInfo.address;
			locationBase.name = locationInfo.name;
			locationBase._long = locationInfo.lng;
			locationBase.lat = locationInfo.lat;
		}
		fastCreateFragment.setGroupPlace(locationBase);
		presentFragment(fastCreateFragment);
	}

	/**
	 * Each branch pushes a new fragment. For the contacts and location cards the "new" flag is
	 * cleared after presenting, and only that row is rebound, which hides its badge.
	 */
	private void onItemClick(View view, int position){
		if(position == fastCreateIndex){
			GroupCreateActivity fastCreateFragment = new GroupCreateActivity();
			presentFragment(fastCreateFragment);
		}else if(position == labelCreateIndex){
			ContactsSelectActivity tagSelectFragment = new ContactsSelectActivity();
			tagSelectFragment.setMode(ContactsSelectActivity.ContactsSelectMode.FOR_CREATE);
			tagSelectFragment.setListener(userNames -> onContactsPicked(userNames));
			presentFragment(tagSelectFragment);
			AppConfig.instance.setLabelCreateNew(false);
			adapter.notifyItemChanged(labelCreateIndex);
		}else if(position == locationCreateIndex){
			// The picked place comes back through locationCallback, which hands it to
			// onLocationPicked.
			MomentLocationActivity locationActivity = new MomentLocationActivity(null);
			Bundle args = new Bundle();
			args.putBoolean("finishAfterSelect", false);
			args.putBoolean("finishedAfterChatCreated", true);
			locationActivity.setArguments(args);
			locationActivity.locationCallback = locationInfo -> onLocationPicked(locationInfo);
			presentFragment(locationActivity);
			AppConfig.instance.setLocationCreateNew(false);
			adapter.notifyItemChanged(locationCreateIndex);
		}
	}

	@Override
	public boolean onFragmentCreate(){
		// This registration is paired with removeObserver in onFragmentDestroy, so notifications
		// stop reaching the fragment once it is destroyed.
		getNotificationCenter().addObserver(this, NotificationCenter.GROUP_CREATE_UPDATE);
		assignPositions();
		return true;
	}

	@Override
	public void onFragmentDestroy() {
		super.onFragmentDestroy();
		getNotificationCenter().removeObserver(this, NotificationCenter.GROUP_CREATE_UPDATE);
	}

	@Override
	public View onCreateView(Context context){
		actionBar.setTitle(LocaleController.getString("GroupCreateType", R.string.GroupCreateType));
		actionBar.setBackIconResource(R.drawable.ic_ab_back);
		actionBar.showDivider();
		actionBar.setAllowTitleUpdates(true);

		actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener(){
				@Override
				public void onMenuItemClick(int id){
					// Only menu id -1 finishes the fragment; any other id is ignored.
					if(id == -1){
						finishFragment();
					}
				}
			});

		fragmentView = new FrameLayout(context);
		FrameLayout frameLayout = (FrameLayout)fragmentView;
		fragmentView.setBackgroundColor(Theme.getColor("fragmentBackground"));

		recyclerView = new RecyclerListView(context, null, null);
		adapter = new GroupCreateTypeAdapter(context);

		ListViewHelper.setLinearLayoutManager(context, 1, false, recyclerView);
		// The 12.5dp top and bottom padding, together with the 7.5dp margins set in
		// onCreateViewHolder, gives 20dp at each list edge and 15dp between cards. With
		// clipToPadding false, cards still draw while they scroll through the padding.
		recyclerView.setPadding(0, AndroidUtilities.dp(12.5f), 0, AndroidUtilities.dp(12.5f));
		recyclerView.setClipToPadding(false);
		recyclerView.setAdapter(adapter);
		frameLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));

		recyclerView.setOnItemClickListener((view, position) -> onItemClick(view, position));

		return fragmentView;
	}

	/** Binds the cards again, so their "new" badges follow the saved flags. */
	private void refreshContent(){
		// The adapter is null until onCreateView runs, so a notification that arrives earlier is
		// ignored; the first bind reads the flags anyway.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void didReceivedNotification(int id, int account, Object... args) {
		// Any other notification id is ignored.
		if(id == NotificationCenter.GROUP_CREATE_UPDATE){
			refreshContent();
		}
	}

	/**
	 * Adapter for the card rows. Any position that is not one of the three card indices gets the
	 * shadow view type 0.
	 */
	private class GroupCreateTypeAdapter extends RecyclerListView.SelectionAdapter{

		private Context context;

		public GroupCreateTypeAdapter(Context context){
			this.context = context;
		}

		@Override
		public int getItemCount(){
			// Reads the count straight from the enclosing fragment, so it is 0 until
			// assignPositions runs.
			return GroupCreateTypeFragment.this.itemCount;
		}

		@Override
		public boolean isEnabled(RecyclerView.ViewHolder holder){
			// Only the three card positions are clickable. A holder with no adapter position (-1)
			// matches none of the indices 0 to 2 and is reported as disabled.
			int idx = holder.getAdapterPosition();
			return  idx == fastCreateIndex ||
					idx == labelCreateIndex ||
					idx == locationCreateIndex;
		}

		@Override
		public int getItemViewType(int position){
			if(position == fastCreateIndex ||
					position == labelCreateIndex ||
					position == locationCreateIndex){
				return 1;
			}else{
				return 0;     //shadow
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
			// The view type chooses between a shadow and a card; the position then chooses which
			// card to bind.
			int idx = holder.getItemViewType();
			switch(idx){
				case 0:
					((ShadowCell)holder.itemView).setHeight(AndroidUtilities.dp(20));
					break;
				case 1:
					if(holder.itemView instanceof TypeItemView){
						TypeItemView typeItemView = (TypeItemView)holder.itemView;
						if(position == fastCreateIndex){
							// The fast-create card never shows a badge. The other two read their
							// AppConfig flag at bind time, which is why notifyItemChanged after
							// clearing a flag hides the badge.
							typeItemView.bindType(TypeItemView.TYPE_FAST_CREATE, false);
						}else if(position == labelCreateIndex){
							typeItemView.bindType(TypeItemView.TYPE_LABEL_CREATE, AppConfig.instance.isLabelCreateNew());
						}else if(position == locationCreateIndex){
							typeItemView.bindType(TypeItemView.TYPE_LOCATION_CREATE, AppConfig.instance.isLocationCreateNew());
						}
					}
					break;
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int type){
			View view;
			switch(type){
				// Because default falls through to case 0, any unknown view type gets a
				// ShadowCell.
				default:
				case 0:
					view = new ShadowCell(context);
					break;
				case 1:
					view = new TypeItemView(context);
					ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, AndroidUtilities.dp(7.5f), 0, AndroidUtilities.dp(7.5f));
					view.setLayoutParams(lp);
					break;
			}
			return new RecyclerListView.ListViewHolder(view);
		}
	}

	/**
	 * Inflates the card layout and applies colors and shapes once in the constructor. bindType
	 * then sets the title, hint, dot color and icon for one of the three types.
	 */
	private class TypeItemView extends FrameLayout{

		/**
		 * Card type codes passed to bindType; they are separate from the list positions.
		 */
		public static final int TYPE_FAST_CREATE = 0;
		public static final int TYPE_LABEL_CREATE = 1;
		public static final int TYPE_LOCATION_CREATE = 2;

		private DotView dotView;
		private TextView titleView;
		private TextView hintView;
		private TextView createButton;
		private ImageView iconView;
		private ImageView newBadge;
		private View typeView;

		public TypeItemView(@NonNull Context context){
			super(context);

			inflate(context, R.layout.item_group_create_type, this);
			typeView = findViewById(R.id.typeView);
			dotView = findViewById(R.id.dotView);
			titleView = findViewById(R.id.type);
			hintView = findViewById(R.id.typeHint);
			createButton = findViewById(R.id.create);
			iconView = findViewById(R.id.imageView);
			newBadge = findViewById(R.id.newView);

			createButton.setText(LocaleController.getString("GoCreate", R.string.GoCreate));
			createButton.setTextColor(Theme.getColor("key_global_light_color"));
			titleView.setTextColor(Theme.getColor("key_global_general_text_color"));
			hintView.setTextColor(Theme.getColor("key_global_hint_label_text_color"));

			// The dark or light badge is chosen once, when the view is built, so a theme change
			// affects only views created afterwards.
			if(Theme.isDark()){
				newBadge.setBackgroundResource(R.drawable.img_tag_new_night);
			}else{
				newBadge.setBackgroundResource(R.drawable.img_tag_new);
			}

			// Rounded 4dp fill for the card body; the button below gets a 0.5dp outline with a
			// 12dp radius.
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setCornerRadius(AndroidUtilities.dp(4));
			gradientDrawable.setColor(Theme.getColor("key_create_type_view_bg"));
			typeView.setBackground(gradientDrawable);

			GradientDrawable gradientDrawable1 = new GradientDrawable();
			gradientDrawable1.setStroke(AndroidUtilities.dp(0.5f), Theme.getColor("key_global_light_color"));
			gradientDrawable1.setCornerRadius(AndroidUtilities.dp(12));
			createButton.setBackground(gradientDrawable1);

			setElevation(AndroidUtilities.dp(5.5f));
		}

		/**
		 * An unknown type leaves the texts and icon from the previous bind, but the badge
		 * visibility is still updated.
		 */
		public void bindType(int type, boolean newly){
			switch(type){
				case TYPE_FAST_CREATE:
					titleView.setText(LocaleController.getString("FastCreate", R.string.FastCreate));
					hintView.setText(LocaleController.getString("FastCreateHint", R.string.FastCreateHint));
					dotView.setBackgroundColor(Theme.getColor("key_fastCreateGroupDot"));
					if(Theme.isDark()){
						iconView.setBackgroundResource(R.drawable.img_tag_fast_night);
					}else{
						iconView.setBackgroundResource(R.drawable.img_tag_fast);
					}
					break;
				case TYPE_LABEL_CREATE:
					titleView.setText(LocaleController.getString("LabelCreate", R.string.LabelCreate));
					hintView.setText(LocaleController.getString("LabelCreateHint", R.string.LabelCreateHint));
					dotView.setBackgroundColor(Theme.getColor("key_labelCreateGroupDot"));
					if(Theme.isDark()){
						iconView.setBackgroundResource(R.drawable.img_tag_choosetag_night);
					}else{
						iconView.setBackgroundResource(R.drawable.img_tag_choosetag);
					}
					break;
				case TYPE_LOCATION_CREATE:
					titleView.setText(LocaleController.getString("LocationCreate", R.string.LocationCreate));
					hintView.setText(LocaleController.getString("LocationCreateHint", R.string.LocationCreateHint));
					dotView.setBackgroundColor(Theme.getColor("key_locationCreateGroupDot"));
					if(Theme.isDark()){
						iconView.setBackgroundResource(R.drawable.img_tag_location_night);
					}else{
						iconView.setBackgroundResource(R.drawable.img_tag_location);
					}
					break;
			}
			// INVISIBLE rather than GONE keeps the badge's space, so the card lays out the same
			// with or without it.
			newBadge.setVisibility(newly ? VISIBLE : INVISIBLE);
		}
	}
}
