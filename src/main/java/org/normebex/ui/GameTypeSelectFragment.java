/*
 * Lists game types for a group and either records one choice or moves on to group creation.
 * onFragmentCreate reads chatType and the result id list from the arguments, registers for
 * closeChats and gameTypesLoaded and asks the messages controller to load game types. When
 * gameTypesLoaded arrives, the list is taken from the controller and the adapter is refreshed.
 * With editGroupFlag the menu item starts as a disabled Done, a row tap checks that row and
 * enables it, and Done passes the chosen type to the callback and closes. Without the flag the
 * item reads Skip, and a row tap opens GroupCreateFinalFragment for that type.
 */
package org.normebex.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarMenu;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.GameTagCell;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.ListDividerDecoration;
import org.normebex.ui.components.common.RecyclerListView;

import x260ky.m720gs.a2m0t.wz00h.R;

public class GameTypeSelectFragment extends org.normebex.ui.ActionBar.BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Id of the right-menu item, whose label text decides whether it acts as Done or Skip.
     */
    private final static int ACTION_DONE_ID = 1;

    /**
     * Saved in createView so the adapter can build cells with it.
     */
    private Context context;

    /**
     * Kept so the previously checked cell can be unchecked when another row is tapped in edit
     * mode.
     */
    private GameTagCell selectedCell;
    private int selectedCode;
    private String selectedName;
    private RecyclerListView recyclerView;
    private TextView actionText;
    /**
     * Chosen type in edit mode; onBindViewHolder compares codes against it to restore the check
     * mark on rebound rows.
     */
    private TLRPC2.GameTagField selectedType;

    /**
     * Ids from the result argument, passed on unchanged to GroupCreateFinalFragment.
     */
    private ArrayList<Integer> resultIds;

    public interface GameTypeCallback {
        void onGameTypeSelected(TLRPC2.GameTagField gameType);
    }

    /**
     * Field initializers run before this constructor body, so the later chatType = 0 declaration
     * does not overwrite the value read here.
     */
    public GameTypeSelectFragment(Bundle args) {
        super(args);
        chatType = args.getInt("chatType", 0);
        editGroupFlag = args.getBoolean("editGroupFlag", false);
    }

    private GameTypeCallback selectionCallback;
    private GameTypeAdapter adapter;

    /**
     * Starts empty so getItemCount is 0 until loading finishes, then is replaced by a reference to
     * the controller's list.
     */
    ArrayList<TLRPC2.GameTagField> gameTypes = new ArrayList<>();
    private int chatType = 0;
    /**
     * Boxed but never null, because the constructor assigns it from getBoolean with a false
     * default before createView unboxes it.
     */
    private Boolean editGroupFlag;

    @Override
    public boolean onFragmentCreate() {
        // chatType is read again here from getArguments.
        chatType = getArguments().getInt("chatType", 0);
        resultIds = getArguments().getIntegerArrayList("result");
        getNotificationCenter().addObserver(this, NotificationCenter.closeChats);
        getNotificationCenter().addObserver(this, NotificationCenter.gameTypesLoaded);
        // The list is filled only when gameTypesLoaded is received in didReceivedNotification.
        getMessagesController().loadGameTypes(true);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        // Both observers are removed before super.onFragmentDestroy, matching the two
        // registrations in onFragmentCreate.
        getNotificationCenter().removeObserver(this, NotificationCenter.closeChats);
        getNotificationCenter().removeObserver(this, NotificationCenter.gameTypesLoaded);
        super.onFragmentDestroy();
    }

    public void setSelectionCallback(GameTypeCallback delegate) {
        selectionCallback = delegate;
    }

    @Override
    public View createView(Context context) {
        this.context = context;

        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setAllowTitleUpdates(true);
        actionBar.setTitle(LocaleController.getString("SelectGameType", R.string.SelectGameType));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {

            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == ACTION_DONE_ID) {
                    // The branch is chosen by comparing the item's text with the localized labels.
                    // Done reports selectedType to the callback, if one is set, and closes. Skip
                    // builds the same arguments as a row tap but with one fixed code and no code
                    // or gameType extras.
                    if (actionText.getText().toString().equals(LocaleController.getString("Done", R.string.Done))) {
                        if (selectionCallback != null) {
                            selectionCallback.onGameTypeSelected(selectedType);
                        }
                        finishFragment();
                    } else if (actionText.getText().toString().equals(LocaleController.getString("Skip", R.string.Skip))) {
                        Bundle args = new Bundle();
                        ArrayList<Integer> codes = new ArrayList<>();
                        codes.add(12040000);
                        args.putIntegerArrayList("result", resultIds);
                        args.putInt("chatType", chatType);
                        args.putBoolean("IsGameGroup", true);
                        GroupCreateFinalFragment fragment = new GroupCreateFinalFragment(args);
                        fragment.setGameTypeCodes(codes);
                        presentFragment(fragment);
                    }
                }
            }
        });

        ActionBarMenu actionMenu = actionBar.getRightMenu();
        if (editGroupFlag) {
            // In edit mode Done starts disabled, and the row-tap handler enables it.
            actionText = actionMenu.addItem(1, LocaleController.getString("Done", R.string.Done)).getTextView();
            actionText.setEnabled(false);
        } else {
            actionText = actionMenu.addItem(1, LocaleController.getString("Skip", R.string.Skip)).getTextView();
        }
        int color = Theme.getColor("key_global_light_color");
        // The color list maps the enabled state to the theme light color and the disabled state to
        // a fixed color value.
        actionText.setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled}, // enabled
                        new int[]{-android.R.attr.state_enabled}, // disabled
                },
                new int[]{
                        color // enabled
                        , -5066062 // disabled
                }
        ));

        recyclerView = new RecyclerListView(context);
        recyclerView.setAdapter(adapter = new GameTypeAdapter());
        recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.addItemDecoration(new ListDividerDecoration());
        // Position indexes gameTypes directly, so list rows and entries must stay in the same
        // order.
        recyclerView.setOnItemClickListener((View view, int position) -> {

            if (editGroupFlag) {
                GameTagCell cell = (GameTagCell) view;
                // Only one row stays checked, because the previous cell is unchecked unless it is
                // the tapped one.
                if (selectedCell != null && selectedCell != cell) {
                    selectedCell.setChecked(false);
                }
                cell.setChecked(true);
                actionText.setEnabled(true);
                selectedCell = cell;
                selectedType = gameTypes.get(position);
                selectedCode = gameTypes.get(position).code;

                selectedName = gameTypes.get(position).name;
            } else {
                // Outside edit mode, group creation opens at once, passing the tapped type's code
                // both as the single-entry code list and as the code argument, with its name as
                // gameType.
                TLRPC2.GameTagField type = gameTypes.get(position);
                ArrayList<Integer> codes = new ArrayList<>();
                codes.add(type.code);
                Bundle args = new Bundle();
                args.putIntegerArrayList("result", resultIds);
                args.putInt("chatType", chatType);
                args.putBoolean("IsGameGroup", true);
                args.putInt("code", type.code);
                args.putString("gameType", type.name);
                GroupCreateFinalFragment fragment = new GroupCreateFinalFragment(args);
                fragment.setGameTypeCodes(codes);
                presentFragment(fragment);
            }
        });

        fragmentView = new FrameLayout(context);
        ((FrameLayout) fragmentView).addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // closeChats removes this screen from the stack, and gameTypesLoaded swaps in the
        // controller's list and refreshes the adapter only once the view has been created.
        if (id == NotificationCenter.closeChats) {
            removeSelfFromStack();
        } else if (id == NotificationCenter.gameTypesLoaded) {
            gameTypes = getMessagesController().gameTypes;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    public class GameTypeAdapter extends RecyclerListView.SelectionAdapter {
        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        public boolean isItemSelectable(RecyclerView.ViewHolder holder) {
            return false;
        }

        @Override
        public int getItemCount() {
            return gameTypes.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The check mark is recomputed on every bind because recycled cells may still show an
            // earlier state.
            TLRPC2.GameTagField game = gameTypes.get(position);
            GameTagCell cell = (GameTagCell) holder.itemView;
            cell.bindGameTag(game);
            cell.setChecked(selectedType != null && game.code == selectedType.code);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Cells are built with the context stored in createView, fill the width and wrap their
            // height.
            GameTagCell cell = new GameTagCell(context);
            cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
            cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.ListViewHolder(cell);
        }
    }
}
