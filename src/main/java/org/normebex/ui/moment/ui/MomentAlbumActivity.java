/*
 * Shows one user's moments as a scrolling album: a header with cover and name, an add row on the
 * user's own album, one row per moment, and a footer reporting loading, emptiness or album access.
 * loadAlbum fetches the first page and scrolling to the footer fetches more; these and many
 * NotificationCenter events change the shared moments list, then refresh the adapter. Media taps
 * go to MediaClickListener and MediaViewerListener, which read the same list and can page in or
 * delete moments. The action bar restyles as the header scrolls away.
 */
package org.normebex.ui.moment.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import x260ky.m720gs.a2m0t.wz00h.R;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function1;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import io.reactivex.functions.Consumer;

import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.BuildVars;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.ToastUtils2;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarMenu;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.ActionBar.ThemeDescription;
import org.normebex.ui.Cells.ShadowCell;
import org.normebex.ui.ListItemHolders;
import org.normebex.ui.MomentMediaViewer;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.moment.cells.MomentAddCell;
import org.normebex.ui.moment.cells.MomentContentCell;
import org.normebex.ui.moment.cells.MomentHeaderCell;
import org.normebex.ui.moment.cells.MomentMediaCell;
import org.normebex.ui.moment.cells.MomentShareCell;
import org.normebex.ui.moment.componets.MomentActionView;
import org.normebex.ui.moment.db.dbmodel.CommentDM;
import org.normebex.ui.moment.db.dbmodel.CoordinateDM;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;
import org.normebex.ui.moment.db.dbmodel.SettingDM;
import org.normebex.ui.moment.messenger.MomentMediaHelper;
import org.normebex.ui.moment.view.MomentTextView;
import org.normebex.ui.moment.view.potatoswiperefresh.SwipeRefreshLayout;
import org.normebex.ui.MomentCommentFragment;

public class MomentAlbumActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private static final String TAG = "PersonAlbumActivity";
    private TLRPC.User user;
    /**
     * Set in onFragmentCreate from the arguments, then overwritten by user.id when a user is
     * known; every load and own-album check uses it.
     */
    private int uid;
    RecyclerListView list;
    AlbumAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Loaded moments in display order, shared with the adapter, MediaClickListener and
     * MediaViewerListener; list row n (n >= 2) shows moments[n - 2].
     */
    ArrayList<MomentDM> moments = new ArrayList<>();
    /**
     * whether more moments of the album are being loaded
     */
    private boolean loading;
    /**
     * Gates scroll-triggered loading. Only a MOMENTS_LOADED page with no moments clears it, and
     * nothing in this class sets it back.
     */
    private boolean hasMore = true;
    /**
     * Base height of the header; a pull adds its offset to this in updateHeaderOffset.
     */
    private int headerHeight = AndroidUtilities.dp(380);
    /**
     * Latches for the scroll listener: each is set when the action bar switches to that look and
     * cleared by the other, so restyling happens once per threshold crossing rather than on every
     * scroll event.
     */
    private boolean barTinted;
    private boolean barReset;
    private MomentHeaderCell headerCell;
    /**
     * Last value from ALBUM_PAGE_CHANGED; updateFooterPermission drops the empty-album text when
     * it is 2.
     */
    private int albumPermission;
    /**
     * Window soft input mode as found in onResume, put back in onFragmentDestroy.
     */
    private int softInputMode;
    /**
     * Absolute path of the last loaded cover file, posted with COVER_CHANGED.
     */
    private String coverPath;
    /**
     * While the album shows, keeps the media viewer's bottom bar (the like and comment row) above
     * the keyboard when one opens over it.
     */
    private final android.view.ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
        View bar = MomentMediaViewer.getInstance().getBottomBar();
        if (bar == null || getParentActivity() == null) {
            return;
        }
        View root = getParentActivity().getWindow().getDecorView();
        android.graphics.Rect visible = new android.graphics.Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // The keyboard height is the part of the root view below the visible frame. Example: a
        // 2400 px root whose visible frame ends at 1500 gives 900, which is over dp(100), so the
        // bar moves up by 900 px. Gaps under dp(100) count as no keyboard and put the bar back at
        // 0.
        int keyboard = root.getRootView().getHeight() - visible.bottom;
        bar.setTranslationY(keyboard > AndroidUtilities.dp(100) ? -keyboard : 0);
    };

    public MomentAlbumActivity(Bundle args) {
        super(args);
    }

    /** Makes the bar for this screen's context when it has none yet, and notes the page opened. */
    private void initActionBar(Context context, String page) {
        if (actionBar == null) {
            actionBar = createActionBar(context);
        }
        org.normebex.logstatistic.StatisticLogger.send("page|" + page);
    }

    private View createLoadMoreView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(0xffcccccc);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(17);
        textView.setText(LocaleController.getString("loadMore", R.string.loadMore));
        return textView;
    }

    /**
     * Joins the thumbnail keys of the first count files with no separator, using the file key
     * where a file has no thumbnail key. Example: a first file with thumbnail key T and a second
     * file with only file key F give TF. count must not exceed files.size().
     */
    private String joinThumbnailKeys(List<MomentFileDM> files, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; ++i) {
            String thumbKey = files.get(i).getThumbnailFileKey();
            if (TextUtils.isEmpty(thumbKey))
                thumbKey = files.get(i).getFileKey();
            sb.append(thumbKey);
        }
        return sb.toString();
    }

    /**
     * While the header at position 0 is the first visible row, returns how far it has scrolled up
     * in pixels: a top of -150 gives 150. Once the header is gone, a fixed 300 dp is returned,
     * which is above the 200 dp threshold, so the bar stays tinted.
     */
    private int getScrollOffset() {
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            View view = layoutManager.findViewByPosition(0);
            return -view.getTop();
        } else {
            return AndroidUtilities.dpInt(300);
        }
    }

    // pages of 10 moments, at least one
    private int pageCount(int count) {
        // Example: 0 gives 0 pages and so 1; 10 gives 1; 11 gives 2.
        int pages = count % 10 == 0 ? count / 10 : count / 10 + 1;
        return pages != 0 ? pages : 1;
    }

    /**
     * Driven by the swipe layout's pull: shifts the header by offset and stretches it to
     * headerHeight plus offset. When child 0 is not a header cell, or the list has no children,
     * the exception is caught and nothing changes.
     */
    private void updateHeaderOffset(int offset) {
        try {
            View view = list.getChildAt(0);
            ((MomentHeaderCell) view).applyOffset(offset);
            ((MomentHeaderCell) view).setContainerHeight(headerHeight + offset);
        } catch (Exception e) {
        }
    }

    /**
     * Rows: 0 is the header, 1 is the add cell on the user's own album or an empty shadow cell
     * otherwise, 2 to n + 1 hold one moment each, and the last row is the footer. The footer shows
     * either a status line or the permission block. The adapter also builds the flat media list
     * the viewer pages through.
     */
    class AlbumAdapter extends RecyclerView.Adapter {

        /**
         * Set when the footer holder is created; until then setFooterState does nothing.
         */
        private View footerView;
        private boolean showFooter = true, loadingFlag = true, firstPage = true;
        /**
         * Paging flag for the media viewer, read and written by MediaViewerListener. It is
         * separate from the activity's hasMore, which drives list scrolling.
         */
        boolean hasMorePages = true;
        private int userId;
        Context context;
        private String coverUrl;
        /**
         * Payloads for notifyItemChanged on the header. COVER_PAYLOAD passes coverUrl to setCover,
         * and COVER_FILE_PAYLOAD decodes coverUrl as a local file path.
         */
        static final String COVER_PAYLOAD = "cover";
        static final String COVER_FILE_PAYLOAD = "coverfile";
        final MomentAlbumActivity activity = MomentAlbumActivity.this;

        AlbumAdapter(Context context, int uid) {
            this.context = context;
            this.userId = uid;
        }

        public void setFirstPage(boolean firstPage) {
            this.firstPage = firstPage;
        }

        /**
         * With more to load, the footer reads load more. Otherwise, on the user's own album or
         * when the user is not cached, the footer shows the empty-album text through the
         * permission block if there are no moments, and an empty status line if there are. For
         * anyone else, the footer waits for the owner's album settings.
         */
        void setHasMore(boolean hasMore) {
            if (!hasMore) {
                TLRPC.User user = getMessagesController().getUser(userId);
                if (userId == getUserConfig().getClientUserId() || user == null) {
                    String footer = moments.size() > 0 ? ""
                            : LocaleController.getString("momentemptytext", R.string.momentemptytext);
                    setFooterState(moments.size() == 0, footer);
                } else {
                    // The callbacks capture hasMore, which is false on this branch, so
                    // updateFooterPermission always takes its permission path from here; a failed
                    // lookup shows noMoreData instead.
                    getMomentsController().loadUserPermission(userId,
                            new SettingDmListener(),
                            dm -> updateFooterPermission(hasMore, user, dm),
                            e -> onPermissionError(e));
                }
            } else {
                setFooterState(false, LocaleController.getString("loadMore", R.string.loadMore));
            }
        }

        void setCoverUrl(String headUrl) {
            coverUrl = headUrl;
        }

        private void onPermissionError(Throwable e) {
            setFooterState(false, LocaleController.getString("noMoreData", R.string.noMoreData));
        }

        /**
         * Chooses the footer from the viewer's relation to the album owner and the owner's
         * settings. Mutual contacts named in the invisible list see the permission block without
         * text. Other mutual contacts get text by visible range, and non-contacts by the stranger
         * view setting. Every path except range 1 with moments loaded shows the permission block.
         */
        private void updateFooterPermission(boolean hasMore, TLRPC.User targetUser, SettingDM dm) {
            boolean showViewPermission = false; // Track if we should show album permission view
            String footer = "";
            if (!hasMore) {
                if (targetUser.mutual_contact) {
                    boolean uninvisible = false; // Whether the current user is in the hidden list
                    // User and target are mutual contacts
                    if (!TextUtils.isEmpty(dm.getInvisible())) {
                        String[] invisibleUids;
                        // The setting is a comma-separated list of uids, such as 5,9; a value
                        // without commas is a single uid. The client's id is matched as a decimal
                        // string.
                        String hiddenList = dm.getInvisible();
                        if (hiddenList.contains(",")) {
                            invisibleUids = dm.getInvisible().split(",");
                        } else {
                            invisibleUids = new String[]{hiddenList};
                        }

                        ArrayList<String> uninvisibleUids = new ArrayList<>(Arrays.asList(invisibleUids));
                        if (uninvisibleUids.contains(getUserConfig().getClientUserId() + "")) {
                            showViewPermission = true;
                            uninvisible = true;
                        }
                    }
                    if (!uninvisible) {
                        // Outside the hidden list
                        switch (dm.getVisibleRange()) {
                            case 1:
                                if (moments.size() > 0) {
                                    footer = LocaleController.getString("noMoreData", R.string.noMoreData);
                                } else if (albumPermission != 2) {
                                    footer = LocaleController.getString("personalbumemptytext", R.string.personalbumemptytext);
                                }
                                // Inside case 1 this reduces to moments.size() == 0. With moments,
                                // the noMoreData line shows alone; without them, the permission
                                // block shows the empty text, or no text when albumPermission is
                                // 2.
                                showViewPermission = moments.size() == 0 || dm.getVisibleRange() != 1;
                                break;
                            case 2:
                                showViewPermission = true;
                                footer = LocaleController.getString("albumPermissionHalfayear", R.string.albumPermissionHalfayear);
                                break;
                            case 3:
                                showViewPermission = true;
                                footer = LocaleController.getString("albumPermissionMonth", R.string.albumPermissionMonth);
                                break;
                            default:
                                showViewPermission = true;
                                break;
                        }
                    }
                } else {
                    // User and target are not mutual contacts
                    switch (dm.getStrangerView()) {
                        case 10:
                            showViewPermission = true;
                            footer = LocaleController.getString("albumPermissionSeven", R.string.albumPermissionSeven);
                            break;
                        case 11:
                            showViewPermission = true;
                            footer = LocaleController.getString("albumPermissionFifteen", R.string.albumPermissionFifteen);
                            break;
                        default:
                            showViewPermission = true;
                            break;
                    }
                }
                // Set UI state based on permission
                setFooterState(showViewPermission, footer);
            } else {
                setFooterState(false, LocaleController.getString("loadMore", R.string.loadMore));
            }
        }

        /**
         * Attached only on the user's own album. Tapping the dialog's single text line opens
         * ChangeCoverFragment and closes the dialog.
         */
        private void showChangeCoverDialog(View v) {
            var builder = new AlertDialog.Builder(getParentActivity());
            var view = new TextView(getParentActivity());
            view.setGravity(Gravity.CENTER);
            view.setText(LocaleController.getString("ChangeCover", R.string.ChangeCover));
            view.setTextColor(Color.BLACK);
            view.setMinHeight(AndroidUtilities.dpInt(50));
            builder.setView(view);
            var dialog = builder.create();
            dialog.show();
            view.setOnClickListener(v1 -> {
                presentFragment(new ChangeCoverFragment());
                dialog.dismiss();
            });
        }

        /**
         * Builds the footer as a status line above a permission block (text and divider) that
         * starts hidden. setFooterState finds these parts by their ids.
         */
        private View createFooter(Context context) {
            android.widget.LinearLayout contentLayout = new android.widget.LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            TextView footerTextView = new TextView(context);
            footerTextView.setId(R.id.momentfootertext);
            footerTextView.setText(LocaleController.getString("loadMore", R.string.loadMore));
            footerTextView.setTextColor(0xFFCCCCCC);
            footerTextView.setGravity(Gravity.CENTER);
            contentLayout.addView(footerTextView, LayoutHelper.createLinear(MATCH_PARENT, 50));
            // permission view
            LinearLayout permissionContainer = new LinearLayout(context);
            permissionContainer.setOrientation(LinearLayout.VERTICAL);
            permissionContainer.setId(R.id.albumpermissioncontainer);
            MomentTextView permissionTextView = new MomentTextView(context);
            permissionTextView.setTextColor(0xffcccccc);
            permissionTextView.setId(R.id.albumpermissiontext);
            permissionContainer.addView(permissionTextView, LayoutHelper.createLinearWithMargins(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 60, 20, 60, 0));
            View divider = new View(context);
            divider.setBackgroundColor(Theme.getColor("divider"));
            permissionContainer.addView(divider, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, 50, 20, 50, 20));
            contentLayout.addView(permissionContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            permissionContainer.setVisibility(View.GONE);
            return contentLayout;
        }

        /**
         * A call made before the footer exists, or with showFooter off, is dropped and not
         * replayed later. An empty footer hides the permission text, but in the status-line state
         * it leaves a blank line.
         */
        private void setFooterState(boolean isOnlyShowPermission, String footer) {
            if (!showFooter || footerView == null) {
                return;
            }
            LinearLayout permissionLayout = footerView.findViewById(R.id.albumpermissioncontainer);
            TextView footerTextView = footerView.findViewById(R.id.momentfootertext);
            if (isOnlyShowPermission) {
                // state 1: permission container with optional text
                permissionLayout.setVisibility(View.VISIBLE);
                footerTextView.setVisibility(View.GONE);
                TextView permissionTextView = permissionLayout.findViewById(R.id.albumpermissiontext);
                if (TextUtils.isEmpty(footer)) {
                    permissionTextView.setVisibility(View.GONE);
                } else {
                    permissionTextView.setVisibility(View.VISIBLE);
                    permissionTextView.setText(footer);
                }
            } else {
                // state 2: only footerText
                permissionLayout.setVisibility(View.GONE);
                footerTextView.setVisibility(View.VISIBLE);
                footerTextView.setText(footer);
            }
        }

        /**
         * A new bar for each viewer opening; MediaViewerListener rebinds it to the current moment
         * on every switch.
         */
        final MomentActionView createBottomLayout() {
            MomentActionView momentActionView = new MomentActionView(context);
            return momentActionView;
        }

        /**
         * Url and game cards both open the moment's detail screen. mid goes in as a serializable
         * value, and uid is narrowed to int.
         */
        private void openUrlMoment(MomentDM dm, View view) {
            Bundle args = new Bundle();
            args.putSerializable("mid", dm.getMid());
            args.putInt("uid", (int) dm.getUid());
            presentFragment(new MomentDetailFragment(args));
        }

        private void openGameMoment(MomentDM dm, View view) {
            Bundle args = new Bundle();
            args.putSerializable("mid", dm.getMid());
            args.putInt("uid", (int) dm.getUid());
            presentFragment(new MomentDetailFragment(args));
        }

        @Override
        public int getItemCount() {
            // Three fixed rows plus one per moment: 5 moments give 8 rows, with moments at 2 to 6
            // and the footer at 7. With no moments the footer is row 2.
            return moments.size() + 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Only 0, 3, -2 and 1 are returned here. The footer check comes before the moment
            // case, so the last row is never read as a moment.
            if (position == 0) {
                return 0;
            } else if (position == 1) {
                return 3;
            } else if (position == getItemCount() - 1) {
                return -2;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            // An empty payload list means a full bind; otherwise only the first payload is read.
            // The notifyItemChanged calls in this class send payloads only to row 0. This spares
            // the header its full bind, which resets the user and reloads the full user.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                switch ((String) payloads.get(0)) {
                    case COVER_PAYLOAD:
                        ((MomentHeaderCell) holder.itemView).setCover(coverUrl);
                        break;
                    case COVER_FILE_PAYLOAD:
                        MomentHeaderCell headerCell = (MomentHeaderCell) holder.itemView;
                        // Here coverUrl is a local file path; it is decoded scaled to 800 by 800
                        // and set as the header background.
                        File file = new File(coverUrl);
                        headerCell.setBackground(
                                MomentMediaHelper.getInstance().decodeScaledBitmap(file, 800, 800));
                        break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View view;
            switch (viewType) {
                case 0:
                    view = new MomentHeaderCell(context, null, null, null);
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            AndroidUtilities.dp(350));
                    view.setLayoutParams(params);
                    viewHolder = new RecyclerListView.ListViewHolder(view);
                    break;
                case 1:
                    view = new MomentMediaCell(context);
                    view.setLayoutParams(
                            new RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
                    viewHolder = new RecyclerListView.ListViewHolder(view);
                    break;
                case 2:
                    view = new MomentShareCell(context);
                    view.setLayoutParams(
                            new RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
                    viewHolder = new RecyclerListView.ListViewHolder(view);
                    break;
                // Only the user's own album gets the add cell. The bind step makes the same check,
                // so the holder and the cast agree.
                case 3:
                    if (userId == getUserConfig().getClientUserId()) {
                        view = new MomentAddCell(context);
                    } else {
                        view = new ShadowCell(context);
                    }
                    view.setLayoutParams(
                            new RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
                    viewHolder = new RecyclerListView.ListViewHolder(view);
                    break;
                case 4:
                    view = new MomentContentCell(context);
                    view.setLayoutParams(
                            new RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
                    viewHolder = new RecyclerListView.ListViewHolder(view);
                    break;
                case -2:
                    // Keeps the most recently created footer, which setFooterState writes to.
                    footerView = createFooter(context);
                    viewHolder = ListItemHolders.createListHolder(MATCH_PARENT, WRAP_CONTENT, footerView, footerView);
                    break;
                case -1:
                    viewHolder = new RecyclerListView.ListViewHolder(
                            LayoutInflater.from(context).inflate(R.layout.layout_moment_empty, parent, false));
                    break;
                case -3:
                    view = createLoadMoreView(context);
                    view.setLayoutParams(
                            new RecyclerView.LayoutParams(MATCH_PARENT, AndroidUtilities.dpInt(100)));
                    viewHolder = new RecyclerListView.ListViewHolder(view);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = holder.getItemViewType();
            if (viewType == 0) {
                // Kept so USER_FULL_LOADED can set the hint on it later.
                headerCell = ((MomentHeaderCell) holder.itemView);
                headerCell.setUser(user, "50_50");
                String defaultNickName = MomentMediaHelper.getInstance().formatUserName(user);
                headerCell.setName(defaultNickName);
                headerCell.setContainerHeight(AndroidUtilities.dpInt(380));
                // A cover that arrived before the header's first bind shows now.
                headerCell.setCover(coverUrl);
                // Requested on every full header bind; the hint is filled when USER_FULL_LOADED
                // arrives for this uid.
                getMessagesController().loadFullUser(user, ConnectionsManager.generateClassGuid(), true, null);
                if (uid == getUserConfig().getClientUserId()) {
                    headerCell.getBackgroundImage().setOnClickListener(v -> showChangeCoverDialog(v));
                }
            } else if (viewType == 1) {
                MomentMediaCell cell = ((MomentMediaCell) holder.itemView);
                // Moments start at row 2, after the header and the add or shadow row.
                MomentDM dm = moments.get(position - 2);

                boolean isSelfProfile = uid == getUserConfig().getClientUserId();

                // The first moment hides its date when it is on the user's own album and was
                // posted today, and shows it otherwise. The first row never gets the year divider.
                if (position == 2) {
                    if (isSelfProfile && MomentMediaHelper.getInstance().isToday(dm.getPostTime())) {
                        cell.setDateVisible(false);
                        cell.setDividerVisible(false);
                    } else {
                        cell.setDateText(MomentMediaHelper.getInstance().buildDateSpan(dm.getPostTime(), userId));
                        cell.setDateVisible(true);
                        cell.setDividerVisible(false);
                    }
                } else {
                    MomentDM prevDM = moments.get(position - 3);
                    int[] prevDateParts = MomentMediaHelper.getInstance().getDateParts(prevDM.getPostTime());
                    int[] currDateParts = MomentMediaHelper.getInstance().getDateParts(dm.getPostTime());

                    // Date parts are compared with the previous moment; element 2 is the one the
                    // year label prints. If elements 2, 1 and 0 all match, the date is hidden. If
                    // only element 2 matches, the date shows. If element 2 differs, the year
                    // divider shows as well.
                    if (currDateParts[2] == prevDateParts[2]) {
                        cell.setDividerVisible(false);

                        boolean sameDateAsPrev = currDateParts[1] == prevDateParts[1]
                                && currDateParts[0] == prevDateParts[0];
                        if (sameDateAsPrev) {
                            cell.setDateVisible(false);
                        } else {
                            cell.setDateText(MomentMediaHelper.getInstance().buildDateSpan(dm.getPostTime(), userId));
                            cell.setDateVisible(true);
                        }
                    } else {
                        // Different year
                        cell.setDividerVisible(true);
                        cell.setYearText(new SpannableStringBuilder(
                                currDateParts[2] + LocaleController.getString("year", R.string.year)));
                        cell.setDateText(MomentMediaHelper.getInstance().buildDateSpan(dm.getPostTime(), userId));
                        cell.setDateVisible(true);
                    }
                }

                CoordinateDM coord = dm.getCoordinate();
                // The place name is preferred, with the address used when the name is empty;
                // getCoordinate must not be null.
                String locationText = TextUtils.isEmpty(coord.getName()) ? coord.getAddress() : coord.getName();
                cell.setLocation(locationText);

                if (dm.isAudioMoment()) {
                    cell.showAudio();
                } else {
                    cell.hideAudio();
                }

                // Content kinds are checked in this order: flags 4 or 8, then files, then text
                // type 6 (url card), 7 (game card), else plain text. The file kind sets its text
                // with setTextContent, and the non-file kinds with setContentText.
                if (dm.getFlags() == 4 || dm.getFlags() == 8) {
                    cell.setContentType(5);
                    cell.bindSpecial(dm);
                } else if (dm.getFiles().size() > 0) {
                    cell.setContentType(1);
                    cell.setTextContent(dm.getText(), 1);

                    // At most four files take part in the key. When the cell's tag already equals
                    // it, setFiles is skipped on rebind.
                    int fileCount = moments.get(position - 2).getFiles().size();
                    if (fileCount > 4) fileCount = 4;

                    String currentKey = joinThumbnailKeys(dm.getFiles(), fileCount);
                    if (cell.getTag() == null || !cell.getTag().equals(currentKey)) {
                        cell.setThumbnailKey(currentKey);
                        cell.setFiles(dm.getFiles());
                    }
                } else {
                    if (dm.getTextTp() == 6) {
                        cell.setContentType(4);
                        cell.setUrlCard(dm.getUrl(),
                                dm.getUrlContent(),
                                dm.getUrlFileKey(),
                                dm.getUrlFileName(),
                                v -> openUrlMoment(dm, v));
                    } else if (dm.getTextTp() == 7) {
                        cell.setContentType(4);
                        cell.setGameCard(dm.getGameUrl(),
                                dm.getGameContent(),
                                dm.getGameIcon(),
                                v -> openGameMoment(dm, v));
                    } else {
                        cell.setContentType(0);
                    }

                    cell.setContentText(dm.getText(), dm);
                }

                // A new listener on each bind, holding this row's adapter position for opening the
                // detail screen.
                cell.setOnMediaClickListener(new MediaClickListener(this, position));
            } else if (viewType == 3) {
                // On the user's own album, the add cell opens MomentsSendActivity with from = 1
                // and reloads the cover and first page once a send completes. On other albums, the
                // shadow cell is collapsed to zero height.
                if (uid == getUserConfig().getClientUserId()) {
                    MomentAddCell addCell = ((MomentAddCell) holder.itemView);
                    addCell.setOnAddClickListener(new MomentAddCell.OnAddClickListener() {
                        @Override
                        public void onAddClick() {
                            Bundle params = new Bundle();
                            params.putInt("from", 1);
                            MomentsSendActivity momentsSendActivity = new MomentsSendActivity(params);
                            momentsSendActivity.setDelegate(new MomentsSendActivity.TlResponse() {
                                @Override
                                public void onSendCompleted() {
                                    reloadAlbum();
                                }
                            });
                            presentFragment(momentsSendActivity);
                        }
                    });
                } else {
                    ShadowCell shadowCell = ((ShadowCell) holder.itemView);
                    shadowCell.setHeight(AndroidUtilities.dpInt(0));
                }
            }
        }

        /**
         * Flattens the files of every non-audio moment, in list order, into one list whose indices
         * are the viewer's. Example: moment A with 3 files, audio moment B and moment C with 1
         * file give A0, A1, A2, C0. Their totalCount values are 3, 3, 3, 1 and their mediaIndex
         * values 0, 1, 2, 0. Moments without files add nothing.
         */
        final List<MediaItem> buildMediaItems() {
            List<MediaItem> result = new ArrayList<>();
            for (int i = 0; i < moments.size(); i++) {
                MomentDM moment = moments.get(i);
                if (moment.isAudioMoment()) {
                    continue;
                }
                List<MomentFileDM> momentFiles = moment.getFiles();

                if (momentFiles.size() > 0) {
                    for (int j = 0; j < momentFiles.size(); j++) {
                        MediaItem item = new MediaItem();
                        item.mediaIndex = j;
                        item.itemType = momentFiles.get(j).getType();
                        item.totalCount = momentFiles.size();
                        item.momentFile = momentFiles.get(j);
                        item.momentDM = moment;
                        result.add(item);
                    }
                }
            }
            return result;
        }

        /**
         * One viewer entry: the file, its moment, its place among that moment's files, and how
         * many files the moment has.
         */
        class MediaItem implements Serializable {
            int itemType;
            int mediaIndex;
            MomentDM momentDM;
            MomentFileDM momentFile;
            int totalCount;
        }

        /**
         * position is the adapter row; buildViewerBundle subtracts 2 to reach the moment, so it
         * must be a moment row.
         */
        final void openMomentDetail(int position) {
            Bundle args = buildViewerBundle(position);
            MomentDetailFragment momentDetailFragment = new MomentDetailFragment(args);
            presentFragment(momentDetailFragment);
        }

        @NonNull
        private Bundle buildViewerBundle(int position) {
            MomentDM moment = moments.get(position - 2);
            Bundle args = new Bundle();
            args.putLong("mid", moment.getMid());
            args.putInt("uid", (int) moment.getUid());
            return args;
        }

        public static void ignoreSetting(SettingDM x) {
        }

        private static void noopSetting(SettingDM x) {
        }

        public void setLoading(boolean loadingFlag) {
            this.loadingFlag = loadingFlag;
        }
    }

    /**
     * Makes the same request as loadMoreMoments, but consumer receives the page before
     * MOMENTS_LOADED is posted; the media viewer uses it to page through the album.
     * setHasMore(true) shows the load-more line while the request runs.
     */
    public void loadMoreMomentsThen(Consumer<List<MomentDM>> consumer) {
        loading = true;
        if (adapter != null)
            adapter.setHasMore(true);
        // The request continues from the last loaded moment's mid, or 0 when none are loaded. The
        // page argument is pageCount of size minus one: 11 loaded gives pageCount(10) = 1, and 21
        // gives 2.
        long minMid = moments.size() > 0 ? moments.get(moments.size() - 1).getMid() : 0;
        int moreIndex = moments.size() > 0 ? moments.size() - 1 : 0;
        getMomentsController().loadMoments(
                uid, false, true, minMid,
                pageCount(moreIndex),
                l -> onMomentsLoaded(consumer, l),
                e -> {
                    loading = false;
                    return onUserMomentsError(e);
                });
    }

    /**
     * called while the album list is scrolled to its end
     */
    public void loadMoreMoments() {
        // Set before the request and cleared when the request succeeds or fails. The scroll
        // listener does not start another load while it is true.
        loading = true;
        if (adapter != null)
            adapter.setHasMore(true);
        // Same cursor and page argument as in loadMoreMomentsThen; a successful result goes to
        // onMomentsAppended.
        long minMid = moments.size() > 0 ? moments.get(moments.size() - 1).getMid() : 0;
        int moreIndex = moments.size() > 0 ? moments.size() - 1 : 0;
        getMomentsController().loadMoments(
                uid, false, true, minMid,
                pageCount(moreIndex),
                appended -> onMomentsAppended(appended),
                e -> {
                    loading = false;
                    return onUserMomentsError(e);
                });
    }

    /**
     * uid is taken from this user in onFragmentCreate.
     */
    public MomentAlbumActivity(TLRPC.User user) {
        super();
        this.user = user;
    }

    @Override
    public boolean onFragmentCreate() {
        // The uid argument is read first, and a known user then overrides it with user.id, so a
        // fragment built from a user keeps that user's id.
        if (arguments != null) {
            uid = arguments.getInt("uid", 0);
            if (user == null) {
                user = getMessagesController().getUser(uid);
            }
        }
        if (user != null) {
            uid = user.id;
        }

        // Every observer added here is removed in onFragmentDestroy; a new event needs both calls.
        getNotificationCenter().addObserver(this, NotificationCenter.MOMENTS_LOADED);
        getNotificationCenter().addObserver(this, NotificationCenter.MOMENT_DELETED);
        getNotificationCenter().addObserver(this, NotificationCenter.UPVOTE_CHANGED);
        getNotificationCenter().addObserver(this, NotificationCenter.LIKE_CHANGED);
        getNotificationCenter().addObserver(this, NotificationCenter.COMMENT_ADDED);
        getNotificationCenter().addObserver(this, NotificationCenter.COMMENT_REMOVED);
        getNotificationCenter().addObserver(this, NotificationCenter.COVER_FILE_CHANGED);
        getNotificationCenter().addObserver(this, NotificationCenter.USER_FULL_LOADED);
        getNotificationCenter().addObserver(this, NotificationCenter.COVER_CHANGED);
        getNotificationCenter().addObserver(this, NotificationCenter.SCROLL_TO_MOMENT);
        getNotificationCenter().addObserver(this, NotificationCenter.CLOSE_VIEWER);
        getNotificationCenter().addObserver(this, NotificationCenter.ALBUM_PAGE_CHANGED);
        getNotificationCenter().addObserver(this, NotificationCenter.RELOAD_MOMENTS);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Restores the mode captured in the last onResume; getParentActivity must still be set at
        // this point.
        getParentActivity().getWindow().setSoftInputMode(softInputMode);
        getNotificationCenter().removeObserver(this, NotificationCenter.USER_FULL_LOADED);
        getNotificationCenter().removeObserver(this, NotificationCenter.MOMENTS_LOADED);
        getNotificationCenter().removeObserver(this, NotificationCenter.MOMENT_DELETED);
        getNotificationCenter().removeObserver(this, NotificationCenter.UPVOTE_CHANGED);
        getNotificationCenter().removeObserver(this, NotificationCenter.LIKE_CHANGED);
        getNotificationCenter().removeObserver(this, NotificationCenter.COMMENT_ADDED);
        getNotificationCenter().removeObserver(this, NotificationCenter.COMMENT_REMOVED);
        getNotificationCenter().removeObserver(this, NotificationCenter.COVER_FILE_CHANGED);
        getNotificationCenter().removeObserver(this, NotificationCenter.COVER_CHANGED);
        getNotificationCenter().removeObserver(this, NotificationCenter.SCROLL_TO_MOMENT);
        getNotificationCenter().removeObserver(this, NotificationCenter.CLOSE_VIEWER);
        getNotificationCenter().removeObserver(this, NotificationCenter.ALBUM_PAGE_CHANGED);
        getNotificationCenter().removeObserver(this, NotificationCenter.RELOAD_MOMENTS);
        getNotificationCenter().postNotification(NotificationCenter.ACTION_BAR_TOGGLE, false);
    }

    @Override
    public View createView(Context context) {
        initActionBar(context, "album");
        actionBar.setAllowTitleUpdates(false);
        actionBar.setAnimationsEnabled(false);
        // Own-album title color and message button; other albums get neither.
        if (uid == getUserConfig().getClientUserId()) {
            actionBar.setCenterTextColor(Theme.getColor(Theme.KEY_TITLE_COLOR));
        }

        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setIconColor(Theme.getColor(Theme.KEY_TITLE_COLOR), false);
        actionBar.setTitleColor(Theme.getColor(Theme.KEY_TITLE_COLOR));
        actionBar.setTitle(LocaleController.getString("album", R.string.Album));
        if (uid == getUserConfig().getClientUserId()) {
            ActionBarMenu menu = actionBar.getRightMenu();
            messageButton = new TextView(context);
            messageButton.setText(LocaleController.getString("Message", R.string.Message));
            messageButton.setTextSize(16);
            messageButton.setTextColor(Theme.getColor(Theme.KEY_TITLE_COLOR));
            messageButton.setGravity(Gravity.CENTER_VERTICAL);
            menu.addItemWithView(2, messageButton);
        }
        // -1 closes the fragment; 2 is the message button added above and opens
        // MessageListFragment with type 1; 1 opens it without arguments.
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    presentFragment(new MessageListFragment(null));
                } else if (id == 2) {
                    Bundle args = new Bundle();
                    args.putInt("type", 1);
                    presentFragment(new MessageListFragment(args));
                }
            }
        });

        // Starts fully transparent so the header shows through; the scroll listener raises it to
        // 255 past 200 dp.
        if (actionBar.getBackground() != null) {
            actionBar.getBackground().setAlpha(0);
        }
        // The action bar is added after the album layout so it draws over the list.
        fragmentView = new FrameLayout(context);

        View layoutView = LayoutInflater.from(context).inflate(R.layout.layout_album, null);
        ((FrameLayout) fragmentView).addView(layoutView, LayoutHelper.createFrame(MATCH_PARENT, MATCH_PARENT));

        ((FrameLayout) fragmentView).addView(actionBar, LayoutHelper.createFrame(MATCH_PARENT, WRAP_CONTENT));

        SwipeRefreshLayout swipeLayout = layoutView.findViewById(R.id.swipeToLoadLayout);
        // Pull-to-refresh is off; the pull offset only stretches the header.
        swipeLayout.setRefreshEnabled(false);
        list = layoutView.findViewById(R.id.swipe_target);
        swipeLayout.setOnPullListener(offset -> updateHeaderOffset(offset));

        list.setVerticalScrollBarEnabled(false);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        list.setGlowColor(AvatarDrawable.getProfileColor(5));
        adapter = new AlbumAdapter(context, uid);
        list.setAdapter(adapter);

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Past 200 dp the bar turns opaque with darker icons; between 1 px and 200 dp it
                // turns transparent again. An offset of exactly 0 changes nothing, so the look
                // from the last crossing stays. ACTION_BAR_TOGGLE false is re-posted on every
                // scroll event past the threshold, but true only once per reset.
                if (getScrollOffset() > AndroidUtilities.dpInt(200)) {
                    if (!barTinted) {
                        barTinted = true;
                        barReset = false;
                        if (BuildVars.DEBUG)
                            org.normebex.messenger.FileLog.d(new StringBuilder("scrow >300").append(getScrollOffset()).toString());
                        actionBar.getBackground().setAlpha(255);
                        actionBar.setIconColor(Theme.getColor("location_momentLocationCancle"),
                                false);
                        actionBar.setBackIconDrawable(Theme.createDrawable(recyclerView.getContext(),
                                R.drawable.ic_ab_back, Theme.getColor("location_momentLocationCancle")));
                        actionBar.setCenterTextColor(
                                Theme.getColor("location_momentLocationCancle"));
                        actionBar.setTitleColor(Theme.getColor("moment_blackTextColor"));
                        if (messageButton != null) {
                            messageButton.setTextColor(
                                    Theme.getColor("location_momentLocationCancle"));
                        }
                    }
                    getNotificationCenter().postNotification(NotificationCenter.ACTION_BAR_TOGGLE, false);
                } else if (getScrollOffset() <= AndroidUtilities.dpInt(200)
                        && getScrollOffset() > 0) {
                    if (!barReset) {
                        barReset = true;
                        barTinted = false;
                        actionBar.getBackground().setAlpha(0);
                        actionBar.setIconColor(Theme.getColor(Theme.KEY_TITLE_COLOR_DIM), false);
                        actionBar.setBackIconResource(R.drawable.ic_ab_back);
                        actionBar.setCenterTextColor(Theme.getColor(Theme.KEY_TITLE_COLOR_DIM));
                        actionBar.setTitleColor(Theme.getColor(Theme.KEY_TITLE_COLOR));
                        if (messageButton != null) {
                            messageButton.setTextColor(Theme.getColor(Theme.KEY_TITLE_COLOR_DIM));
                        }
                        getNotificationCenter().postNotification(NotificationCenter.ACTION_BAR_TOGGLE,
                                true);
                    }
                }

                // Loads the next page when the footer is the last visible row, no load is running,
                // the list really moved, and hasMore still holds. The dy != 0 check keeps the
                // zero-delta callback that RecyclerView sends after layout from triggering it.
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1 && !loading
                        && dy != 0) {
                    if (hasMore) {
                        loadMoreMoments();
                    }
                }

            }
        });
        // The first load of cover and moments starts as the view is created.
        reloadAlbum();
        return fragmentView;
    }

    /**
     * Loads the cover and the first page; it also runs after a send from the add cell.
     */
    private void reloadAlbum() {
        getMomentsController().loadCover(uid,
                f -> onCoverLoaded(f),
                e -> onCoverError(e));
        loadAlbum();
    }

    private void loadAlbum() {
        // The first page replaces moments entirely rather than appending, and the footer is then
        // set to its no-more state. loading and hasMore are not touched.
        getMomentsController().loadMoments(uid, true, true, 0, 1, new Function1<List<MomentDM>, Unit>() {
            @Override
            public Unit invoke(List<MomentDM> momentDMS) {
                moments.clear();
                moments.addAll(momentDMS);
                if (adapter != null) {
                    adapter.setHasMore(false);
                    adapter.notifyDataSetChanged();
                }
				return null;
            }
        }, e -> onUserMomentsError(e));

    }

    /**
     * Error path for every moment load: it logs only in debug builds and posts the failure toast
     * to the UI thread. It returns null as the callback's Unit result.
     */
    private static Unit onUserMomentsError(Exception e) {
        if (BuildVars.DEBUG) {
            FileLog.debug("loadUserMoments failed " + e.getMessage());
            e.printStackTrace();
        }
        AndroidUtilities.runOnUIThread(() -> showLoadMoreFailed());
		return null;
    }

    /**
     * Cover load and upload failures both end here and become a COVER_CHANGED carrying the string
     * err, which the handler passes to the header as its cover.
     */
    private Unit onCoverError(Throwable e) {
        AndroidUtilities.runOnUIThread(() -> onCoverFailed());
		return null;
    }

    private void onCoverFailed() {
        getNotificationCenter().postNotification(NotificationCenter.COVER_CHANGED, "err");
    }

    /**
     * Stores the file's absolute path and posts it through COVER_CHANGED, whose handler rebinds
     * only the header with COVER_PAYLOAD.
     */
    private Unit onCoverLoaded(File f) {
        if (BuildVars.DEBUG) {
            FileLog.debug("invoke queryCover " + f.getName());
        }
        coverPath = f.getAbsolutePath();
        getNotificationCenter().postNotification(NotificationCenter.COVER_CHANGED, coverPath);
		return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the listener added in onResume, so the viewer bar is not moved while the album
        // is paused.
        AndroidUtilities.removeKeyboardListener(getParentActivity(), layoutListener);

        getNotificationCenter().postNotification(NotificationCenter.ACTION_BAR_TOGGLE, false);

    }

    @Override
    public void onBecomeFullyVisible() {
        // Mirrors the scroll listener: at or under 200 dp it posts the same true toggle as a
        // reset, and past 200 dp it posts nothing.
        if (getScrollOffset() > AndroidUtilities
                .dpInt(200)) {
        } else {
            getNotificationCenter().postNotification(NotificationCenter.ACTION_BAR_TOGGLE, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Captured here so onFragmentDestroy can restore it; the keyboard listener added next is
        // removed again in onPause.
        softInputMode = getParentActivity().getWindow().getAttributes().softInputMode;
        AndroidUtilities.addLayoutListener(getParentActivity(), layoutListener);
    }

    /**
     * Created only on the user's own album and null otherwise, which is why the scroll listener
     * checks it.
     */
    private TextView messageButton;

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        // Request code 19 with the first permission granted opens video capture; other codes and
        // denials reach only the base class.
        if (requestCode == 19 && grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            presentFragment(new VideoCaptureFragment());
        }
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {
        // Each entry ties a theme key to the list, the action bar, or a named field inside cells
        // of the listed class.
        return new ThemeDescription[]{
                new ThemeDescription(list, ThemeDescription.FLAG_BACKGROUND, null, null, null, null,
                        "moment_windowBackgroundColor"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null,
                        "actionBarDefault"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_ICON, null, null, null, null,
                        "actionBarDefaultIcon"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_TITLE, null, null, null, null,
                        "actionBarDefaultTitle"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_SELECTOR, null, null, null, null,
                        "actionBarDefaultSelector"),

                new ThemeDescription(list, 0, new Class[]{MomentHeaderCell.class}, new String[]{"textView"}, null,
                        null, null,
                        "momment_headerNameColor"),

                new ThemeDescription(list, 0, new Class[]{MomentHeaderCell.class}, null,
                        new Drawable[]{Theme.AVATAR_BACKGROUND_A, Theme.AVATAR_BACKGROUND_B}, null, "avatar_text"),

                // MomentShareCell
                new ThemeDescription(list, 0, new Class[]{MomentShareCell.class},
                        new String[]{"dateTextView"}, null, null, null, "moment_blackTextColor"),

                // MomentAddCell
                new ThemeDescription(list, 0, new Class[]{MomentAddCell.class},
                        new String[]{"dateTextView"}, null, null, null, "moment_blackTextColor"),

                // MomentMediaCell
                new ThemeDescription(list, 0, new Class[]{MomentMediaCell.class},
                        new String[]{"dateTextView"}, null, null, null, "moment_blackTextColor"),

                // MomentAddCell
                new ThemeDescription(list, 0, new Class[]{MomentAddCell.class},
                        new String[]{"cameraImage"}, null, null, null, "moment_albumCameraIconColor"),
                new ThemeDescription(list, ThemeDescription.FLAG_BACKGROUND_FILTER,
                        new Class[]{MomentAddCell.class},
                        new String[]{"cameraImage"}, null, null, null, "moment_albumBackgroundIconColor"),

                new ThemeDescription(list, ThemeDescription.FLAG_BACKGROUND,
                        new Class[]{MomentShareCell.class}, new String[]{"rightContainer"}, null, null, null,
                        "moment_albumBackgroundGray"),

                new ThemeDescription(list, 0, new Class[]{MomentShareCell.class},
                        new String[]{"shareTextView"}, null, null, null, "moment_contentTextColor"),

                new ThemeDescription(list, 0, new Class[]{MomentShareCell.class},
                        new String[]{"contentView"}, null, null, null, "moment_contentTextColorGray"),

                new ThemeDescription(list, 0, new Class[]{MomentMediaCell.class},
                        new String[]{"onlyText"}, null, null, null, "moment_contentTextColor"),
                new ThemeDescription(list, ThemeDescription.FLAG_BACKGROUND_FILTER,
                        new Class[]{MomentMediaCell.class}, new String[]{"onlyText"}, null, null, null,
                        "moment_albumBackgroundGray"),
                new ThemeDescription(list, 0, new Class[]{MomentMediaCell.class},
                        new String[]{"contentView"}, null, null, null, "moment_contentTextColor"),

                new ThemeDescription(list, 0, new Class[]{MomentMediaCell.class},
                        new String[]{"countView"}, null, null, null, "moment_contentTextColorGray"),
        };
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.USER_FULL_LOADED) {
            // args[1] holds the full user; the hint is set only when the header has been bound and
            // the user is this album's.
            TLRPC.TLUserFull tluserfull = (TLRPC.TLUserFull) args[1];
            if (headerCell != null && uid == tluserfull.user.id) {
                headerCell.setHint(tluserfull.about);
            }
        } else if (id == NotificationCenter.COMMENT_ADDED) {
            // args are the moment's mid and the comment. A comment whose aid already appears in
            // getTextComments is removed from getComments first, so a re-sent comment replaces the
            // old one instead of appearing twice. The new one is appended at the end; moments not
            // loaded here are ignored.
            long mid = (long) args[0];
            CommentDM commentDM = (CommentDM) args[1];
            MomentDM dest = null;
            for (int i = 0; i < moments.size(); ++i) {
                if (moments.get(i).getMid() == mid) {
                    dest = moments.get(i);
                    break;
                }
            }
            if (dest != null) {
                List<CommentDM> commentDMS = dest.getTextComments();
                for (int i = 0; i < commentDMS.size(); ++i) {
                    CommentDM dm = commentDMS.get(i);
                    if (dm.getAid() == commentDM.getAid()) {
                        dest.getComments().remove(dm);
                        break;
                    }
                }
                dest.getComments().add(commentDM);
            }
        } else if (id == NotificationCenter.COMMENT_REMOVED) {
            // Removes the first text comment with the given aid from the moment's comments;
            // unknown mids or aids change nothing.
            long mid = (long) args[0];
            long aid = (long) args[1];
            MomentDM dest = null;
            for (int i = 0; i < moments.size(); ++i) {
                if (moments.get(i).getMid() == mid) {
                    dest = moments.get(i);
                    break;
                }
            }
            if (dest != null) {
                List<CommentDM> commentDMS = dest.getTextComments();
                for (int i = 0; i < commentDMS.size(); ++i) {
                    CommentDM dm = commentDMS.get(i);
                    if (dm.getAid() == aid) {
                        dest.getComments().remove(dm);
                        break;
                    }
                }
            }
        } else if (id == NotificationCenter.UPVOTE_CHANGED) {
            // args[0] is an error code and decides what args[1] holds. Non-zero means a mid, whose
            // moment gets its upvote rolled back; zero means the upvote comment, applied across
            // all loaded moments.
            int err = (int) args[0];
            CommentDM commentDM = null;
            if (err != 0) {
                long mid = (long) args[1];
                MomentDM dm = null;
                for (int i = 0; i < moments.size(); ++i) {
                    if (moments.get(i).getMid() == mid) {
                        dm = moments.get(i);
                        break;
                    }
                }
                if (dm != null)
                    getMomentsController().rollbackUpvote(dm);
            } else {
                commentDM = (CommentDM) args[1];
                getMomentsController().applyUpvote(moments, commentDM);
            }

        } else if (id == NotificationCenter.LIKE_CHANGED) {
            // Same pattern as UPVOTE_CHANGED, for likes.
            int err = (int) args[0];
            CommentDM commentDM = null;
            if (err != 0) {
                long mid = (long) args[1];
                MomentDM dm = null;
                for (int i = 0; i < moments.size(); ++i) {
                    if (moments.get(i).getMid() == mid) {
                        dm = moments.get(i);
                        break;
                    }
                }
                if (dm != null)
                    getMomentsController().rollbackLike(dm);
            } else {
                commentDM = (CommentDM) args[1];
                getMomentsController().applyLike(moments, commentDM);
            }

        } else if (id == NotificationCenter.MOMENTS_LOADED) {
            // Pages loaded by another album instance, named as the sender in args[1], are ignored;
            // a post with no sender is accepted.
            if (args.length > 1 && args[1] != this) {
                return;
            }
            List<MomentDM> list = (List<MomentDM>) args[0];
            // Pages are appended after the existing moments, so earlier items keep their viewer
            // indices. An empty page stops scroll loading for good and switches the footer to its
            // no-more state.
            moments.addAll(list);
            if (list.size() == 0) {
                hasMore = false;
            }
            if (adapter != null) {
                adapter.setHasMore(list.size() == 0 ? false : true);
                adapter.notifyDataSetChanged();
            }
        } else if (id == NotificationCenter.MOMENT_DELETED) {
            Log.d(TAG, "momentDeleteMom: ");
            // Removes the first moment with this mid. If the album becomes empty, the footer
            // switches to its empty state. A mid that is not in the list, such as one
            // MediaViewerListener already removed, changes nothing.
            MomentDM dest = null;
            long mid = (long) args[0];
            for (int i = 0; i < moments.size(); ++i) {
                if (moments.get(i).getMid() == mid) {
                    dest = moments.get(i);
                    break;
                }
            }
            if (dest != null) {
                moments.remove(dest);
                if (moments.size() == 0) {
                    adapter.setHasMore(false);
                }
                adapter.notifyDataSetChanged();
            }

        } else if (id == NotificationCenter.COVER_FILE_CHANGED) {
            // args[0] is a local path. The header shows it at once through COVER_FILE_PAYLOAD, and
            // then the file is uploaded; an upload error goes through onCoverError.
            String path = (String) args[0];
            if (BuildVars.DEBUG)
                org.normebex.messenger.FileLog.d("changecover albumactivity" + path);
            File file = new File(path);
            var itr = adapter;
            if (itr != null) {
                itr.setCoverUrl(path);
                itr.notifyItemChanged(0, AlbumAdapter.COVER_FILE_PAYLOAD);
            }
            getMomentsController().uploadCover(file,
                    new MomentCommentFragment(),
                    e -> onCoverError(e));
        } else if (id == NotificationCenter.COVER_CHANGED) {
            // A path or other string, such as the ones posted by onCoverLoaded and onCoverError;
            // only the header is rebound.
            String path = (String) args[0];
            var itr = adapter;
            if (itr != null) {
                itr.setCoverUrl(path);
                itr.notifyItemChanged(0, AlbumAdapter.COVER_PAYLOAD);
            }
        } else if (id == NotificationCenter.SCROLL_TO_MOMENT) {
            long mid = (long) args[0];
            // Scrolls to the moment's row, two past its index in moments; unknown mids do nothing.
            int pos = -1;
            for (int i = 0; i < moments.size(); ++i) {
                var item = moments.get(i);
                if (item.getMid() == mid) {
                    pos = i;
                    break;
                }
            }
            if (pos >= 0 && layoutManager != null) {
                layoutManager.smoothScrollToPosition(list, null, pos + 2);
            }
        } else if (id == NotificationCenter.CLOSE_VIEWER) {
            MomentMediaViewer.getInstance().closeViewer(false);
        } else if (id == NotificationCenter.ALBUM_PAGE_CHANGED) {
            // Only stored here; updateFooterPermission reads it the next time it runs.
            albumPermission = (int) args[0];
        } else if (id == NotificationCenter.RELOAD_MOMENTS) {
            // Reloads only the first page, not the cover.
            loadAlbum();
        }
    }

    private static Unit noopAction() {return null;}
    private static Unit noopError(Exception e) {return null;}

    /**
     * Clears loading and then runs consumer before posting MOMENTS_LOADED, so the page is not yet
     * in moments while consumer runs. An exception from consumer is printed and does not stop the
     * notification.
     */
    private Unit onMomentsLoaded(Consumer<List<MomentDM>> consumer, List<MomentDM> l) {
        if (BuildVars.DEBUG) {
            FileLog.debug("loadUserMoments more" + l.size());
        }
        loading = false;
        try {
            consumer.accept(l);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // this goes in as the sender so that other album instances skip the page.
        getNotificationCenter().postNotification(NotificationCenter.MOMENTS_LOADED, l, this);
		return null;
    }

    /**
     * Scroll-triggered counterpart of onMomentsLoaded, with no consumer.
     */
    private Unit onMomentsAppended(List<MomentDM> l) {
        if (BuildVars.DEBUG) {
            FileLog.debug("loadUserMoments more" + l.size());
        }
        loading = false;
        getNotificationCenter().postNotification(NotificationCenter.MOMENTS_LOADED, l, this);
		return null;
    }

	/**
	 * Static so the static error path can call it; the toast uses the application context, not the
	 * fragment's.
	 */
	private static void showLoadMoreFailed() {
		ToastUtils2.showToast("loadMoreFailed",
				R.string.loadMoreFailed,
				ApplicationLoader.applicationContext, Toast.LENGTH_SHORT);
	}

	public static Unit emptyResult() {
		return null;
	}

	public static Unit discardError(Exception e) {return null;}
	private static Unit skipError(Exception e) {return null;}
	public static Unit ignoreFailure(Exception e) {return null;}
	private static Unit discardFailure(Exception e) {return null;}
	public static Unit dropError(Exception e) {return null;}
}
