package org.normebex.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.NotificationCenter;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.TextSettingsCell;
import org.normebex.ui.components.EmptyStateView;
import org.normebex.ui.components.LayoutHelper;

import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The cloud disk: what the user ("user_id") keeps in the chat with themselves, newest first,
 * loaded from the server.
 */
public class CloudDiskActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private LinearLayout list;
    private EmptyStateView emptyView;

    public CloudDiskActivity(Bundle args) {
        super(args);
    }

    private long getDialogId() {
        return getArguments() == null ? 0 : getArguments().getInt("user_id");
    }

    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.messagesDidLoad);
        getMessagesController().loadMessages(getDialogId(), 100, 0, classGuid);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.messagesDidLoad);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("CloudDisk", R.string.CloudDisk));
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        emptyView = new EmptyStateView(context);
        emptyView.setText(LocaleController.getString("CloudDiskEmpty", R.string.CloudDiskEmpty));
        emptyView.showEmpty();
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
        frameLayout.addView(emptyView, LayoutHelper.createFrame(-1, -1));
        frameLayout.addView(scrollView, LayoutHelper.createFrame(-1, -1));
        fragmentView = frameLayout;
        return fragmentView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id != NotificationCenter.messagesDidLoad || (Long) args[0] != getDialogId() || (Integer) args[2] != classGuid || list == null) {
            return;
        }
        ArrayList<MessageObject> messages = (ArrayList<MessageObject>) args[1];
        list.removeAllViews();
        for (int i = messages.size() - 1; i >= 0; i--) {
            MessageObject message = messages.get(i);
            String text = message.messageOwner.message;
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            TextSettingsCell cell = new TextSettingsCell(getParentActivity());
            cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
            cell.setTextAndValue(text, LocaleController.formatDate(message.messageOwner.date), true);
            list.addView(cell, LayoutHelper.createLinear(-1, -2));
        }
        emptyView.setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
