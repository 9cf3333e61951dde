/*
 * Shows the sticker sets held by the sticker controller in a three-column grid under a header, and
 * lets the user open a set's detail screen or start installing it. onFragmentCreate sets the
 * controller's store type, starts the loads and subscribes to five notifications, which
 * onFragmentDestroy unsubscribes. The notification handler either rebuilds the adapter's copy of
 * the list or just rebinds the rows. pendingSets is shared by the adapter's add taps, the
 * install-finished notification and onFragmentResume to track installs in flight. The time from
 * create to destroy is logged as a duration.
 */
package org.normebex.ui.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.normebex.logstatistic.StatisticLogger;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.StickerSetCell;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class StickerStoreFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Created only in onCreateView, so it is null before then, which is why every notification
     * branch checks it first.
     */
    private StickerAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Type 0 resets the store and shows the sticker store title; any other value shows the masks
     * title. No method here changes it from 0.
     */
    private int storeType = 0;
    /**
     * Passed as "did" to both the set detail screen and the settings screen.
     */
    private long dialogId;
    /** When the store opened and closed, for the time logged on close. */
    private long startTime;
    private long endTime;
    /**
     * Stays null until stickerAmountsLoaded arrives, then is replaced wholesale by that
     * notification's map, which is keyed by sticker set id.
     */
    private HashMap<Long, TLRPC2.StickerSetAmount> amountsById;

    /**
     * Keyed by set id. Entries are added on an add tap and removed when an install finishes or a
     * bind finds the set installed. All entries are cleared on resume.
     */
    private HashMap<Long, TLRPC.StickerSetCovered> pendingSets = new HashMap<>();

    /**
     * Returns silently when the covered set or its inner set is null, because the detail screen
     * needs the inner set's id.
     */
    private void openStickerSet(TLRPC.StickerSetCovered stickerSet) {
        if (stickerSet == null || stickerSet.set == null) {
            return;
        }

        Bundle args = new Bundle();
        args.putLong("coveredId", stickerSet.set.id);
        args.putLong("did", dialogId);

        BaseFragment stickerSetDetailFragment = new StickerSetDetailFragment();
        stickerSetDetailFragment.setArguments(args);
        presentFragment(stickerSetDetailFragment);
    }

    public void setDialogId(long did) {
        this.dialogId = did;
    }

    @Override
    public boolean onFragmentCreate() {
        // Observers are registered here rather than in onCreateView, so notifications can arrive
        // before the adapter exists.
        getStickerController().setStoreType(storeType);
        if (storeType == 0) {
            getStickerController().resetStore();
        }
        getStickerController().loadStickerSets(2);
        getNotificationCenter().addObserver(this, NotificationCenter.stickerListLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.stickerListChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.stickerAmountsLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.stickerStoreReloadRequested);
        getNotificationCenter().addObserver(this, NotificationCenter.stickerSetInstallFinished);
        getStickerController().loadFeaturedSets();
        // Paired with endTime in onFragmentDestroy to log how long the screen stayed alive.
        startTime = System.currentTimeMillis();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Removes exactly the five observers added in onFragmentCreate.
        getNotificationCenter().removeObserver(this, NotificationCenter.stickerListLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.stickerListChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.stickerAmountsLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.stickerStoreReloadRequested);
        getNotificationCenter().removeObserver(this, NotificationCenter.stickerSetInstallFinished);
        endTime = System.currentTimeMillis();
        // Logs the open duration under category 2, using the start time from onFragmentCreate.
        StatisticLogger.logDuration(2, startTime, endTime);
    }

    @Override
    public View onCreateView(Context context) {

        actionBar.setBackIconResource(R.drawable.ic_ab_back);

        actionBar.setAllowTitleUpdates(true);

        if (storeType == 0) {
            actionBar.setTitle(LocaleController.getString("StickerStore", R.string.StickerStore));
        } else {
            actionBar.setTitle(LocaleController.getString("Masks", R.string.Masks));
        }

        // Item id 1 is the settings icon; the listener below matches on this id.
        actionBar.getRightMenu().addItemWithWidth(1, R.drawable.icon_nav_setting, AndroidUtilities.dp(55));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // -1 is treated as the back icon and closes this screen.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    BaseFragment baseFragment = new StickerSetFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("did", dialogId);
                    baseFragment.setArguments(bundle);
                    presentFragment(baseFragment);
                }
            }
        });

        FrameLayout rootLayout = new FrameLayout(context);

        recyclerView = new RecyclerView(context);
        // No span size lookup is set, so each set cell takes one of the three columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new StickerAdapter();

        recyclerView.setAdapter(adapter);

        LinearLayout headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setTextColor(Theme.getColor("key_global_general_text_color"));
        Drawable drawable = getParentActivity().getResources().getDrawable(R.drawable.tietu);
        if (drawable != null) {
            // mutate keeps the tint from changing other drawables loaded from the same resource.
            drawable = drawable.mutate();
            drawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_stickerHeaderIcon), PorterDuff.Mode.SRC_IN));
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        textView.setCompoundDrawablePadding(AndroidUtilities.dp(20));
        textView.setText(LocaleController.getString("HotStickers", R.string.HotStickers));

        headerView.addView(textView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START, 16, 24, 16, 0));
        // The grid sits below the header text inside a vertical layout with wrapped height.
        headerView.addView(recyclerView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START, 13, 11, 13, 0));


        rootLayout.addView(headerView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Fills the grid from the controller's current list right away, so sets that are already
        // loaded show before any notification arrives.
        adapter.update();
        fragmentView = rootLayout;
        return fragmentView;
    }

    /**
     * Mirrors the controller's sticker set list. The item count comes from the size field that
     * update sets, not from sets directly.
     */
    private class StickerAdapter extends RecyclerView.Adapter {
        final int TYPE_SPACER = 0;
        final int TYPE_TITLE = 1;
        final int TYPE_STICKER_SET = 2;

        ArrayList<TLRPC.StickerSetCovered> sets;
        /**
         * Equals the list size from the last update; the +0 there adds no extra rows.
         */
        int size = 0;
        private Map<Long, TLRPC.StickerSet> documentsById = new HashMap<>();

        private StickerAdapter() {
            sets = new ArrayList<>();
        }

        /**
         * Returns null when no amounts have been loaded or the set's id has no entry. It
         * dereferences set.set, so the inner set must be non-null.
         */
        private TLRPC2.StickerSetAmount findAmountInfo(TLRPC.StickerSetCovered set) {
            if (amountsById != null) {
                return amountsById.get(set.set.id);
            }
            return null;
        }

        /**
         * -1 marks a missing amount. For example, if the map is loaded but lacks this set's id,
         * the result is -1.
         */
        private long getAmount(TLRPC.StickerSetCovered set) {
            TLRPC2.StickerSetAmount amount = findAmountInfo(set);
            return amount != null ? amount.amount : -1;
        }

        private void installSet(TLRPC.StickerSetCovered set, View v) {
            // Ignore repeated taps while the install is pending
            if (pendingSets.containsKey(set.set.id)) {
                return;
            }
            // The set is marked pending before the controller call, so a second tap during the
            // call is ignored by the check above.
            pendingSets.put(set.set.id, set);
            getStickerController().installStickerSet(set.set, 2, StickerStoreFragment.this, false);
        }

        @Override
        public int getItemCount() {
            return size;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row reports the sticker set type, so only that branch of onCreateViewHolder is
            // reached from here.
            return TYPE_STICKER_SET;
        }
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            try {
                if (type == TYPE_STICKER_SET) {
                    // Guards against a position beyond the copied list, which would otherwise
                    // throw in get.
                    if (position < sets.size()) {
                        StickerSetCell stickerSetCell = (StickerSetCell) holder.itemView;
                        TLRPC.StickerSetCovered pack = sets.get(position);
                        // The pack count is only pushed to the cell once amounts have arrived.
                        if (amountsById != null) {
                            stickerSetCell.setPackCount(getAmount(pack), pack);
                        }
                        stickerSetCell.bindInfo(pack);
                        // The button state is read before an installed set's pending entry is
                        // removed. The cell drawn in this pass can therefore still show pending,
                        // and the next rebind shows it cleared.
                        stickerSetCell.updateAddButton(pack.set.id, pendingSets.containsKey(pack.set.id));
                        if (getStickerController().isStickerSetInstalled(pack.set.id)) {
                            pendingSets.remove(pack.set.id);
                        }
                        // Listeners are rebuilt on each bind and capture this position's pack, so
                        // a recycled cell acts on the set it currently shows.
                        stickerSetCell.setAddClickListener(v -> {
                            installSet(pack, v);
                        });

                        stickerSetCell.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openStickerSet(pack);
                            }
                        });

                    }
                }
            } catch (Exception e) {
                // Any failure while binding is logged under "AllStickers", and the cell is left as
                // it was.
                FileLog.error("AllStickers", e);
            }
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case TYPE_STICKER_SET:
                    view = new StickerSetCell(parent.getContext(), 0);
                    break;
                case TYPE_SPACER:
                    view = new SpacerView(parent.getContext());
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(0)));
                    break;
                case TYPE_TITLE:
                    view = new TextView(parent.getContext()) {
                        @Override
                        protected void onDraw(Canvas canvas) {
                            super.onDraw(canvas);
                            int startPadding = getPaddingLeft();
                            canvas.drawLine(startPadding, getMeasuredHeight() - AndroidUtilities.dp(0.5f), getMeasuredWidth(), getMeasuredHeight() - AndroidUtilities.dp(0.5f), Theme.getDividerPaint(1.0f));
                        }
                    };
                    ((TextView) view).setGravity(Gravity.CENTER_VERTICAL);
                    view.setPadding(AndroidUtilities.dp(18), AndroidUtilities.dp(11), AndroidUtilities.dp(18), AndroidUtilities.dp(12));
                    ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    ((TextView) view).setTextColor(Theme.getColor("key_global_general_text_color"));
                    view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
            }
            // An anonymous holder is used because rows are reached through itemView only.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        /**
         * Copies the controller's list into this adapter's own list, then rebinds every row.
         */
        public void update() {
            ArrayList<TLRPC.StickerSetCovered> sets = getStickerController().getStickerSetList();
            // Records the size from the same list that is copied below, so getItemCount and sets
            // stay in step.
            size = sets.size() + 0;
            this.sets.clear();
            this.sets.addAll(sets);
            notifyDataSetChanged();
        }
    }

    private class SpacerView extends FrameLayout {
        public SpacerView(@NonNull Context context) {
            super(context);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.stickerListLoaded) {
            // args[0] carries the list type. Only loads for this screen's store type refresh the
            // grid.
            int type = (Integer) args[0];
            if (type == storeType && adapter != null) {
                adapter.update();
            }
        } else if (id == NotificationCenter.stickerListChanged) {
            // Any change to the list rebuilds the adapter's copy, whatever its type.
            if (adapter != null) {
                adapter.update();
            }
        } else if (id == NotificationCenter.stickerAmountsLoaded) {
            // The received map replaces the field. Rebinding then lets every visible cell pick up
            // its pack count.
            amountsById = (HashMap<Long, TLRPC2.StickerSetAmount>) args[0];
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (id == NotificationCenter.stickerStoreReloadRequested) {
            // Only starts a load with 2; this branch does not touch the adapter.
            getStickerController().loadStickerSets(2);
        } else if (id == NotificationCenter.stickerSetInstallFinished) {
            // args[0] is the finished set's id. Removing an id that is not pending leaves the map
            // unchanged.
            long setId = (Long) args[0];
            pendingSets.remove(setId);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Every pending mark is dropped on resume, for example after returning from a detail
        // screen, so all add buttons rebind as not pending.
        pendingSets.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


}
