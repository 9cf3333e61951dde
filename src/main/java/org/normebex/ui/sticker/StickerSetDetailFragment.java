/*
 * Loads one sticker set by id from the server, shows its title and sticker count, and lets the
 * user add it. The request goes out in onFragmentCreate, and its reply is handled on the UI
 * thread, where it is stored, handed to MediaDataController and drawn. An install raises the
 * installing flag, and only the stickerSetInstallFinished notification for this same set id lowers
 * it. The observer is added on create and removed on destroy.
 */
package org.normebex.ui.sticker;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.query.MediaDataController;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * One sticker set (argument "coveredId" or "stickerSetId", the set id): its title, how many
 * stickers it holds, and a button that adds it to the user's sets.
 */
public class StickerSetDetailFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private TLRPC.TL_messages_stickerSet stickerSet;
    private TextView titleView;
    private TextView countView;
    private TextView addButton;
    private boolean installing;

    /**
     * Bundle.getLong returns 0 for a missing key, so "coveredId" wins when present, then
     * "stickerSetId", then 0. With no arguments at all the id is also 0.
     */
    private long getSetId() {
        // The store passes "coveredId", the user's sets "stickerSetId".
        return arguments == null ? 0 : arguments.getLong("coveredId", arguments.getLong("stickerSetId"));
    }

    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.stickerSetInstallFinished);
        TLRPC.TL_messages_getStickerSet req = new TLRPC.TL_messages_getStickerSet();
        req.stickerset = new TLRPC.InputStickerSetId();
        req.stickerset.id = getSetId();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // A reply that is not a sticker set leaves stickerSet null, so the title stays empty
            // and the add button stays disabled.
            if (response instanceof TLRPC.TL_messages_stickerSet) {
                stickerSet = (TLRPC.TL_messages_stickerSet) response;
                MediaDataController.getInstance(currentAccount).putStickerSet(stickerSet);
                // If the reply lands before onCreateView, titleView is still null and this call
                // does nothing; onCreateView then calls updateViews itself, so the loaded data is
                // still shown.
                updateViews();
            }
        }));
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.stickerSetInstallFinished);
    }

    @Override
    public View onCreateView(Context context) {
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("StickerStore", R.string.StickerStore));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        layout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 16, 24, 16, 0));

        countView = new TextView(context);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        countView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"));
        layout.addView(countView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 16, 8, 16, 0));

        addButton = new TextView(context);
        addButton.setGravity(Gravity.CENTER);
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        addButton.setTextColor(0xffffffff);
        addButton.setBackgroundColor(Theme.getColor("mainColor"));
        addButton.setOnClickListener(v -> install());
        layout.addView(addButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 44, Gravity.CENTER_HORIZONTAL, 16, 24, 16, 0));

        fragmentView = layout;
        updateViews();
        return fragmentView;
    }

    private boolean isInstalled() {
        // The sticker controller is asked by the id from the arguments, not by the loaded set, so
        // the installed state is known before the reply arrives.
        return getStickerController().isStickerSetInstalled(getSetId());
    }

    private void install() {
        // Returns without action while the set is not loaded, while an install is in flight, or
        // once the set is added; this also keeps a double tap from starting a second install.
        if (stickerSet == null || installing || isInstalled()) {
            return;
        }
        installing = true;
        getStickerController().installStickerSet(stickerSet.set, 0, this, false);
        updateViews();
    }

    private void updateViews() {
        if (titleView == null) {
            return;
        }
        if (stickerSet != null) {
            titleView.setText(stickerSet.set.title);
            countView.setText(LocaleController.getPluralString("Stickers", stickerSet.documents.size()));
        }
        // Worked case: with the set loaded, not installed and not installing, the button reads
        // "Add" and is enabled. During an install it still reads "Add" but is disabled. Once the
        // set is installed it reads "Added" and stays disabled.
        boolean installed = isInstalled();
        addButton.setText(installed ? LocaleController.getString("Added", R.string.Added) : LocaleController.getString("Add", R.string.Add));
        addButton.setEnabled(stickerSet != null && !installed && !installing);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Casting args[0] to Long and comparing it with a long unboxes it, so the ids are compared
        // by value; notifications for other sets are ignored.
        if (id == NotificationCenter.stickerSetInstallFinished && (Long) args[0] == getSetId()) {
            installing = false;
            updateViews();
        }
    }
}
