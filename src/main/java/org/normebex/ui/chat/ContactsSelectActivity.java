/*
 * Registers for gameTypesLoaded and asks the messages controller for the game types when created,
 * and removes the observer when destroyed. Each time the notification arrives, the list is swapped
 * for the controller's and the adapter refreshed; a row is checked when its code is in selected. A
 * tap flips that code in selected and updates the tapped cell in place. checkedCodes walks the
 * offered tags rather than selected, so a checked code that is no longer offered is left out of
 * the result.
 */
package org.normebex.ui.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.GameTagCell;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.common.RecyclerListView;

import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Picks a group's tags among the game types the server offers: a tap checks or unchecks one, and
 * Done (Next when a new group is made) hands the checked codes, in the offered order, to the
 * listener, which closes the picker or goes on.
 */
public class ContactsSelectActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Must be set before createView, since it only picks the Done label; FOR_EDIT is the default.
     */
    public enum ContactsSelectMode {
        FOR_CREATE, FOR_EDIT
    }

    public interface Listener {
        void onTagsSelected(ArrayList<Integer> tags);
    }

    private static final int done_button = 1;

    private ContactsSelectMode mode = ContactsSelectMode.FOR_EDIT;
    private Listener listener;
    /**
     * Codes checked so far, in the order they were tapped. A code never appears twice, because a
     * tap first tries to remove it.
     */
    private final ArrayList<Integer> selected = new ArrayList<>();
    /**
     * Starts empty, so the list shows no rows until the types arrive. From then on it is the
     * controller's own list.
     */
    private ArrayList<TLRPC2.GameTagField> tags = new ArrayList<>();
    private ListAdapter adapter;

    public void setMode(ContactsSelectMode value) {
        mode = value;
    }

    public void setListener(Listener value) {
        listener = value;
    }

    /** The codes checked when the picker opens; null checks none. */
    public void setSelectedTags(ArrayList<Integer> codes) {
        selected.clear();
        if (codes != null) {
            selected.addAll(codes);
        }
    }

    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.gameTypesLoaded);
        // The result comes back through gameTypesLoaded, which didReceivedNotification handles.
        getMessagesController().loadGameTypes(true);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.gameTypesLoaded);
        super.onFragmentDestroy();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.gameTypesLoaded) {
            // Selections are kept by code, so a row stays checked across reloads as long as its
            // code is still offered.
            tags = getMessagesController().gameTypes;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("SelectGameType", R.string.SelectGameType));
        actionBar.createMenu().addItem(done_button, mode == ContactsSelectMode.FOR_CREATE
                ? LocaleController.getString("Next", R.string.Next) : LocaleController.getString("Done", R.string.Done));
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == done_button && listener != null) {
                    listener.onTagsSelected(checkedCodes());
                }
            }
        });
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        RecyclerListView listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter = new ListAdapter(context));
        listView.setOnItemClickListener((view, position) -> {
            // Boxed as Integer so that remove(Object) drops the code by value; a plain int would
            // call remove by index.
            Integer code = tags.get(position).code;
            // remove returns false when the code was not checked, and the tap then adds it. For
            // example, with selected [3, 5], tapping 5 leaves [3], and tapping 7 gives [3, 7].
            if (!selected.remove(code)) {
                selected.add(code);
            }
            ((GameTagCell) view).setChecked(selected.contains(code));
        });
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        fragmentView = frameLayout;
        return fragmentView;
    }

    private ArrayList<Integer> checkedCodes() {
        ArrayList<Integer> codes = new ArrayList<>();
        for (TLRPC2.GameTagField tag : tags) {
            // Order follows the offered tags: selected [7, 3] with tags offered as 3, 5, 7 gives
            // [3, 7].
            if (selected.contains(tag.code)) {
                codes.add(tag.code);
            }
        }
        return codes;
    }

    private class ListAdapter extends RecyclerListView.SelectionAdapter {

        private final Context context;

        ListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Every row can be tapped.
            return true;
        }

        @Override
        public int getItemCount() {
            return tags.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            GameTagCell cell = new GameTagCell(context);
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.Holder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GameTagCell cell = (GameTagCell) holder.itemView;
            cell.bindGameTag(tags.get(position));
            cell.setChecked(selected.contains(tags.get(position).code));
        }
    }
}
