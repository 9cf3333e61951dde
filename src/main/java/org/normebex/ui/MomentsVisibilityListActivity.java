/*
 * A contact picker fragment. onFragmentCreate copies user ids from the account's contact list, and
 * createView lists them, marking picked ids with a "Selected" label. Taps toggle ids in the
 * selected list. report gives the listener a copy of the picks and closes the screen, while the
 * back button closes it without reporting. The title comes from the "friendTitle" argument when
 * given.
 */
package org.normebex.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.normebex.messenger.LocaleController;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.Cells.ContactCell;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.common.RecyclerListView;

import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Picks contacts for a moments visibility list. It starts with the ids given ("ids") picked; a
 * tap on a contact adds or removes it. In single mode the list is reported at once and the screen
 * closes; with multiple selection the Done button reports it.
 */
public class MomentsVisibilityListActivity extends BaseFragment {

    public interface OnSelectionListener {
        void onSelected(ArrayList<Integer> selected);
    }

    /**
     * User ids in the order they were picked, starting with the "ids" argument.
     */
    private final ArrayList<Integer> selected = new ArrayList<>();
    private final ArrayList<Integer> contacts = new ArrayList<>();
    /**
     * Must be set before createView runs, since the Done item is added there.
     */
    private boolean multiSelect = true;
    private OnSelectionListener listener;

    public MomentsVisibilityListActivity(Bundle args) {
        super(args);
        ArrayList<Integer> ids = args == null ? null : args.getIntegerArrayList("ids");
        if (ids != null) {
            selected.addAll(ids);
        }
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setOnSelectionListener(OnSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onFragmentCreate() {
        // A snapshot taken once; contacts added later do not appear on this screen.
        for (TLRPC.ContactRecord record : org.normebex.messenger.ContactsController.getInstance(currentAccount).contactList) {
            contacts.add(record.user_id);
        }
        return true;
    }

    private void report() {
        if (listener != null) {
            // A copy, so the listener keeps a list that later taps cannot change.
            listener.onSelected(new ArrayList<>(selected));
        }
        finishFragment();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        String title = arguments == null ? null : arguments.getString("friendTitle");
        actionBar.setTitle(title != null ? title : LocaleController.getString("Contacts", R.string.Contacts));
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // Back closes without reporting, so the picks are dropped.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    report();
                }
            }
        });
        if (multiSelect) {
            // Only multiple selection gets a Done item, id 1; in single mode a tap on a contact is
            // the only way to report.
            actionBar.createMenu().addItem(1, LocaleController.getString("Done", R.string.Done));
        }
        RecyclerListView listView = new RecyclerListView(context);
        ListViewHelper.setLinearLayoutManager(context, RecyclerView.VERTICAL, false, listView);
        listView.setAdapter(new RecyclerListView.SelectionAdapter() {
            @Override
            public boolean isEnabled(RecyclerView.ViewHolder holder) {
                return true;
            }

            @Override
            public int getItemCount() {
                return contacts.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ContactCell cell = new ContactCell(context);
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerListView.ListViewHolder(cell);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The second label marks picked contacts; null leaves the row unmarked.
                int id = contacts.get(position);
                ((ContactCell) holder.itemView).setData(getMessagesController().getUser(id), null,
                        selected.contains(id) ? LocaleController.getString("Selected", R.string.Selected) : null, 0);
            }
        });
        listView.setOnItemClickListener((view, position) -> {
            // Boxed as Integer so that remove(Object) removes the value. With an int it would
            // remove the element at that position.
            Integer id = contacts.get(position);
            if (!selected.remove(id)) {
                selected.add(id);
            }
            // In single mode every tap reports, so a tap on an already picked contact reports the
            // list without it.
            if (!multiSelect) {
                report();
            } else if (listView.getAdapter() != null) {
                // Only the tapped row is bound again to show or clear its label.
                listView.getAdapter().notifyItemChanged(position);
            }
        });
        fragmentView = listView;
        return fragmentView;
    }
}
