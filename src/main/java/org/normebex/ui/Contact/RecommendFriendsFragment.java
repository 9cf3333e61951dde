/*
 * Shows recommended contacts fetched from the server, and from each row the user can open a
 * profile, send a contact request or remove the recommendation. onFragmentCreate sends the list
 * request and, when guidance step 7 is pending, a guidance request whose result may bring up a tip
 * dialog. createView builds the RecyclerView, whose adapter reads the shared users list. List and
 * guidance replies are posted to the UI thread before they touch users or guidanceStatus, and a
 * recommendFriendsChanged notification reloads the list between onFragmentCreate and
 * onFragmentDestroy.
 */
package org.normebex.ui.Contact;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.normebex.messenger.AccountController;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.chat.UserProfileActivity;
import org.normebex.ui.components.AlertsCreator;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.components.dialog.LoadingDialog;
import org.normebex.ui.myviews.EmptyView;
import org.normebex.ui.userguidance.GuidanceHelper;
import tato.ui.recommend.RecommendFriendItemView;

import x260ky.m720gs.a2m0t.wz00h.R;

public class RecommendFriendsFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    
    public static void dismissDialog(DialogInterface dlg, int type) {
    	dlg.dismiss();
    }
    
    /**
     * Backing list for the adapter; each list reply replaces it wholesale and each successful
     * removal shrinks it, both on the UI thread.
     */
    private final ArrayList<TLRPC2.ContactUser> users = new ArrayList<>();
 
    private RecommendFriendsAdapter adapter;
	/**
	 * Holds whichever row view was last created or bound; each bind overwrites it.
	 */
	private RecommendFriendItemView currentItemView;
    /**
     * Set by openProfile and removeContact; applyRemoveResult removes this exact entry from users.
     */
    private TLRPC2.ContactUser selectedUser;
	private TLRPC2.ContactsGuidance guidanceStatus;
	
	/**
	 * Only a reply with a response and no error stores the status and fires the callback; after a
	 * failed request guidanceStatus stays as it was, the callback never runs and no tip appears.
	 */
	private void applyGuidanceResult(TLObject response, TLRPC.RpcError error, ResultCallback callback) {
		if (response != null && error == null) {
			this.guidanceStatus = (TLRPC2.ContactsGuidance)response;
			callback.onResult();
		}
	}
	
	private void postGuidanceResult(ResultCallback callback, TLObject response, TLRPC.RpcError error) {
		// Moves to the UI thread before storing the result, because the callback may show a
		// dialog.
		AndroidUtilities.runOnUIThread(() -> applyGuidanceResult(response, error, callback));
	}
	
    /**
     * On success the list is cleared and refilled, so only the first page is ever shown. The
     * adapter is notified even on failure, and it is null until createView runs, so a reply that
     * lands before the view exists only fills the list.
     */
    private void applyContactsResult(TLObject response, TLRPC.RpcError error) {
		if (response != null && error == null) {
			users.clear();
            TLRPC2.ContactsList recommend = (TLRPC2.ContactsList) response;
            users.addAll(recommend.infos);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
    
	private void postContactsResult(TLObject response, TLRPC.RpcError error) {
		AndroidUtilities.runOnUIThread(() -> applyContactsResult(response, error));
	}

	
	/**
	 * Turns recommendations on for the account and records guidance steps 6 and 7 as state 1 and
	 * as done for this account.
	 */
	private void onEnableTip(DialogInterface dlg, int which) {
    	AccountController.getInstance(getCurrentAccount())
		.setRecommendFriendEnabled(true);
		GuidanceHelper.setStepState(6, 1);
		GuidanceHelper.markStepDone(this.currentAccount, 6);
		GuidanceHelper.setStepState(7, 1);
		GuidanceHelper.markStepDone(this.currentAccount, 7);
    }
	
	private static void dismissTip(DialogInterface dlg, int type) {
    	dlg.dismiss();
    }
	
	private void loadGuidanceStatus(ResultCallback callback) {
		TLRPC2.GuidanceRequest req = new TLRPC2.GuidanceRequest();
        req.type = 7;
        int reqId = getConnectionsManager().sendRequest(req, (response, error) -> postGuidanceResult(callback, response, error));
        getConnectionsManager().bindRequestToGuid(reqId, this.classGuid);
	}
	
	 private void loadRecommendFriends() {
	        TLRPC2.ContactsRequest req = new TLRPC2.ContactsRequest();
	        // Always asks for page 1 with hash 0, and the reply replaces the whole list.
	        req.page = 1;
	        req.hash = 0;
            req.type = 1;
	        int reqId = getConnectionsManager().sendRequest(req, (response, error) -> postContactsResult(response, error));
	        getConnectionsManager().bindRequestToGuid(reqId, this.classGuid);
	 }
	 
	private void showRecommendTip() {
        // Without an attached activity there is nothing to build the dialog on, so the tip is
        // skipped.
        if (getParentActivity() == null) {
            return;
        }
        final AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setTitle(LocaleController.getString("RecommendFriendTipTitle", R.string.RecommendFriendTipTitle));
        builder.setMessage(LocaleController.getString("RecommendFriendTip", R.string.RecommendFriendTip));
        final SpannableString tip = new SpannableString(LocaleController.getString("RecommendFriendTipEnable", R.string.RecommendFriendTipEnable));
        tip.setSpan(new StyleSpan(Typeface.BOLD), 0, tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setPositiveButton(tip, (dlg, type) -> onEnableTip(dlg,type));
        builder.setNegativeButton(LocaleController.getString("RecommendFriendTipCancel", R.string.RecommendFriendTipCancel), new DismissOnClickListener());
        final AlertDialog2 dialog = builder.create();
        // Neither back nor a tap outside closes the tip; the user has to pick one of the two
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
	}
	
	@Override
    public boolean onFragmentCreate() {
		// The list request goes out before createView, so the adapter may not exist yet when the
		// reply arrives; applyContactsResult allows for that.
		loadRecommendFriends();
		
		if (GuidanceHelper.isStepPending(7, 1)) {
			loadGuidanceStatus(new ResultCallback() {
				@Override
				public void onResult(Object... args) {
					// Example: a guidance status of 1 marks step 7 without any dialog, while 0 or
					// any other value shows the tip.
					if (guidanceStatus != null) {
						if (guidanceStatus.guidanceStatus == 1) {
							GuidanceHelper.setStepState(7, 1);
						}else {
							showRecommendTip();
						}
					}
						
				}
			});
		}
		
		// Registered here and removed in onFragmentDestroy; the two calls must stay paired so the
		// observer does not outlive the fragment.
		getNotificationCenter().addObserver(this, NotificationCenter.recommendFriendsChanged);
		
        return true;
    }
	
	@Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.recommendFriendsChanged);
        super.onFragmentDestroy();
    }

	@Override
    public View createView(Context context) {
		actionBar.setBackIconResource(R.drawable.ic_ab_back);
		actionBar.setAllowTitleUpdates(true);
		actionBar.setTitle(LocaleController.getString("RecommendFriend", R.string.RecommendFriend));
		actionBar.showDivider();
		actionBar.setBackgroundColor(Theme.getColor("key_recommend_friends_action_bar_bg"));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
			@Override
            public void onMenuItemClick(int id) {
				// Item id -1 closes the fragment; other ids are ignored.
				if (id == -1) {
					finishFragment();
				}
	        }
	    });
		final FrameLayout frameLayout = new FrameLayout(context);
        final RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter field is set here, and from then on list replies also refresh the view.
        recyclerView.setAdapter(this.adapter = new RecommendFriendsAdapter(context));
        // The list and the empty view fill the same frame; the empty view is added second, so it
        // draws on top when visible.
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1.0f, Gravity.TOP, 0.0f, 0.0f, 0.0f, 0.0f));
        EmptyView emptyView = new EmptyView(context);
        // Starts hidden; getItemCount shows it once it sees a count of zero.
        emptyView.setVisibility(View.GONE);
        emptyView.setMessage(LocaleController.getString("NoRecommendFriend", R.string.NoRecommendFriend));
        emptyView.setBackgroundColor(Theme.getColor("key_recommend_friends_bg"));
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1.0f, Gravity.TOP, 0.0f, 0.0f, 0.0f, 0.0f));
        this.adapter.setEmptyView(emptyView);
		this.fragmentView = frameLayout;
        return frameLayout;
     }

    public class RecommendFriendsAdapter extends RecyclerView.Adapter {
        private final Context context;
        private View emptyView;
        
        public RecommendFriendsAdapter(Context context) {
            this.context = context;
        }
        
        /**
         * Shows a loading dialog, sends a contact apply request for the row's user, and cancels
         * that request whenever the dialog is dismissed, including by a tap outside.
         */
        private void addContact(int position) {
            if (RecommendFriendsFragment.this.getParentActivity() == null) {
                return;
            }
            // A one-element array, so the dismiss listener, created before the request is sent,
            // can read the id assigned afterwards.
            final int[] requestId = {0};
            final LoadingDialog loadingDialog = new LoadingDialog(RecommendFriendsFragment.this.getParentActivity());
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.setOnDismissListener(dialog -> {
                RecommendFriendsFragment.this.getConnectionsManager().cancelRequest(requestId[0],false);
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    FileLog.logException(e);
                }
            });
            loadingDialog.show();
            final TLRPC.InputUser inputUser = new TLRPC.InputUserContact();
            // position is the one captured when the row was bound; user_id and access_hash both
            // come from that same entry.
            inputUser.user_id = users.get(position).user_id;
            inputUser.access_hash = users.get(position).access_hash;
            TLRPC2.InputPeer inputPeer = new TLRPC2.InputUserWrapper();
            inputPeer.inputUser = inputUser;
            final TLRPC2.ContactApplyRequest req = new TLRPC2.ContactApplyRequest();
            req.contactApplyFrom = inputPeer;
            // A failed request dismisses the dialog and goes to AlertsCreator. Success posts
            // contactApplySent and restarts the dialog animation, whose last pass dismisses it.
            requestId[0] = RecommendFriendsFragment.this.getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                if (error != null) {
                    loadingDialog.dismiss();
                    AlertsCreator.processError(RecommendFriendsFragment.this.currentAccount, error, null, req, 0);
                } else {
                    RecommendFriendsFragment.this.getNotificationCenter().postNotification(NotificationCenter.contactApplySent);
                    loadingDialog.restartAnimation();
                }
            }));
        }
        
        private void onProfileClick(int position, View view) {
        	openProfile(position);
        }
        
        private void onAddClick(int position, View view) {
        	addContact(position);
        }
        
        private void onRemoveClick(int position, View view) {
        	removeContact(position);
        }
        
        /**
         * On error nothing changes and no message is shown; on success ArrayList.remove drops the
         * first entry equal to selectedUser and the whole list is redrawn.
         */
        private void applyRemoveResult(TLRPC.RpcError error) {
        	if (error == null) {
        		users.remove(selectedUser);
        		if (RecommendFriendsFragment.this.adapter != null) {
        			RecommendFriendsFragment.this.adapter.notifyDataSetChanged();
        		}	
        	}
        }
        
        private void openProfile(int position) {
        	// Also kept in selectedUser, the field that removeContact and applyRemoveResult use.
        	selectedUser = users.get(position);
    		// A stub holding only the id, names, access_hash and photo from the recommendation is
    		// passed to the profile screen, with the id also in the arguments.
    		TLRPC.User user = new TLRPC.TLUserStub();
    		user.id = selectedUser.user_id;
    		user.first_name = selectedUser.first_name;
    		user.last_name = selectedUser.last_name;
    		user.access_hash = selectedUser.access_hash;
    		user.photo = selectedUser.photo;
        	Bundle args = new Bundle();
	        args.putInt("user_id", selectedUser.user_id);
	        final UserProfileActivity fragment = new UserProfileActivity(args);
	        fragment.setCurrentUser(user);
	        RecommendFriendsFragment.this.presentFragment(fragment);
        }
        
        private void removeContact(int position) {
        	selectedUser = users.get(position);
        	TLRPC2.DeleteContactRequest req = new TLRPC2.DeleteContactRequest();
            req.user_id = selectedUser.user_id;
            // A local copy, so the reply removes the user this request was for even if another tap
            // changed selectedUser while the request was pending.
            final TLRPC2.ContactUser removedUser = selectedUser;
            RecommendFriendsFragment.this.getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                selectedUser = removedUser;
                applyRemoveResult(error);
            }));
        }
        
        /**
         * Visibility is set in a posted runnable, not inside getItemCount itself. Example: a count
         * of 0 shows the empty view and a count of 3 hides it; with no empty view set, nothing
         * happens.
         */
        private void updateEmptyView(final int count) {
            AndroidUtilities.runOnUIThread(new Runnable() {
				@Override
				public void run() {
				    if (RecommendFriendsAdapter.this.emptyView != null) {
				        if (count == 0) {
				        RecommendFriendsAdapter.this.emptyView.setVisibility(View.VISIBLE);
				        }else {
				        RecommendFriendsAdapter.this.emptyView.setVisibility(View.GONE);	
				        }
				    }
				}
            });
        }
        
        public void setEmptyView(View v) {
        	this.emptyView = v;
        }

        @Override
        public int getItemCount() {
        	// RecyclerView calls this often, and each call posts one more visibility update.
        	updateEmptyView(users.size());
            return users.size();
        }

        @Override
        public int getItemViewType(int position) {
            // There is a single row type, so every holder comes from onCreateViewHolder below.
            return 0;
        }
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            currentItemView = (RecommendFriendItemView) holder.itemView;
            currentItemView.bind(users.get(position));
            // All three listeners capture the bind-time position; the notifyDataSetChanged that
            // follows each list change rebinds the rows so they get current positions.
            currentItemView.setOnItemClickListener(view -> RecommendFriendsAdapter.this.onProfileClick(position, view));
            currentItemView.setOnAddClickListener(view -> RecommendFriendsAdapter.this.onAddClick(position, view));
            currentItemView.setOnRemoveClickListener(view -> RecommendFriendsAdapter.this.onRemoveClick(position, view));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            currentItemView = new RecommendFriendItemView(context);
            currentItemView.setBackgroundColor(Theme.getColor("key_recommend_friends_bg"));
            currentItemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            // An anonymous subclass is used because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(currentItemView) {
            };
        }

    }
    
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Any recommendFriendsChanged notice reloads the first page, whatever account is passed.
        if (id == NotificationCenter.recommendFriendsChanged) {
            loadRecommendFriends();
        }
    }
    
    @Override
    public void onResume() {
        // Nothing extra happens on resume; the list is loaded only by onFragmentCreate and the
        // change notification.
        super.onResume();
    }

    
}
