/*
 * Renders one moment (a post) in a feed as a vertical LinearLayout. It shows an avatar, a
 * clickable name, text or emoji/media content, and a location. A date row holds a permission icon,
 * a delete link and a three-dot button, and upvotes and comments sit below. The constructor fixes
 * the layout type and builds the view tree once. bind then stores a MomentDM and the author and
 * runs the update steps; later updates and click handlers read that stored moment, so bind must
 * come first. Taps are not handled here but forwarded to the MomentActionListener with the
 * moment's id or the user's uid.
 */
package org.normebex.ui.moment.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;

import kotlin.Unit;

import x260ky.m720gs.a2m0t.wz00h.R;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.config.AppConfig;
import org.normebex.messenger.EmojiUtils;
import org.normebex.messenger.MomentsProtoController;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.UserObject;
import org.normebex.messenger.LocaleController;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.AD.AdView;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.moment.componets.CommentListView;
import org.normebex.ui.moment.componets.LikeListTextView;
import org.normebex.ui.moment.componets.MomentContentView;
import org.normebex.ui.moment.componets.spannable.CenterHighlightMovementMethod;
import org.normebex.ui.moment.componets.spannable.ColoredClickableSpan;
import org.normebex.ui.moment.db.dbmodel.CommentDM;
import org.normebex.ui.moment.db.dbmodel.CoordinateDM;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;
import org.normebex.ui.moment.messenger.MomentMediaHelper;
import org.normebex.ui.moment.messenger.TextLinkifier;
import org.normebex.ui.moment.view.MomentPopupMenu;
import org.normebex.ui.moment.view.NumberTextView;

public class MomentCellView extends LinearLayout {

    /**
     * The moment last passed to bind. Every update method and click handler reads it, and
     * loadMomentFile compares against it to discard downloads that finish after the cell was
     * rebound.
     */
    private MomentDM moment;
    /**
     * Created and laid over the whole root only in the full layout; showDeleteMenu positions it.
     * It stays null in compact cells.
     */
    private MomentPopupMenu popupMenu;
    public boolean selectable;
    private LinearLayout contentLayout;
    private MomentContentView contentText;

    private TextView nameText;
    private TextView dateText;

    /**
     * Values for layoutType. buildLayout creates different child views for each, so code that
     * touches full-only views (arrow, dividers, popup menu) checks the type or for null first.
     */
    public static final int TYPE_FULL = 0;
    public static final int TYPE_COMPACT = 1;

    private BackupImageView avatarView;
    /**
     * optionsPopup is created on the first avatar long press and then reused for the life of the
     * cell.
     */
    private PopupWindow popupWindow, optionsPopup;
    private Context context;
    private Resources resources;
    private boolean darkTheme;
    private NumberTextView commentCountView;
    /**
     * Overwritten by the constructor before buildLayout runs, so the -1 value is never seen while
     * building.
     */
    private int layoutType = -1;

    /**
     * Builds the whole view tree once from the constructor. rootLayout must exist first, and
     * dateRow must exist before buildMoreButton adds the button to it. layoutType and isUrlMode
     * must already be set because they pick margins and which comment views exist. The context and
     * resources fields are also read here, so the constructor assigns them beforehand.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void buildLayout(Context mContext) {

        rootLayout = new FrameLayout(mContext);
        addView(rootLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        // 头像布局
        FrameLayout avatarLayout = new FrameLayout(mContext);
        // A 64dp avatar column with a 22dp top margin, matching the content column's 22dp top and
        // 65dp left margins so the text starts just past the avatar.
        rootLayout.addView(avatarLayout, LayoutHelper.createFrame(64, -1.0F, Gravity.LEFT, 0.0F, 22.0F, 0.0F, 0.0F));

        avatarView = new BackupImageView(mContext);
        avatarLayout.addView(avatarView, LayoutHelper.createFrame(44, 44.0F, Gravity.TOP, 10.0F, 0.0F, 0.0F, 0.0F));
        // A 21dp radius on a 44dp image rounds it to a near-circle.
        avatarView.setRoundRadius(AndroidUtilities.dp(21.0F));

        avatarView.setId(R.id.avatarIamge);
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick((int) moment.getUid());
                }
            }
        });

        // 头像长按
        avatarView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // An unbound cell or an ad moment consumes the press (true) with no menu. A
                // full-layout cell showing someone else's moment opens the options menu. The
                // user's own moments and compact cells return false, so the press is not consumed.
                if (moment != null && moment.getAdDetailInfo() == null) {

                    if (layoutType == TYPE_FULL) { // 只对他人的动态提供长按菜单
                        if (moment.getUid() !=
                                UserConfig.getInstance(accountId).getClientUserId()) {
                            // The popup is built once per cell. Its callback reads the moment
                            // field when an item is picked, so it acts on whatever moment is bound
                            // at that time.
                            if (optionsPopup == null) {
                                optionsPopup = MomentMediaHelper.getInstance().createOrientedMenuPopup(getContext(), menuItems, new MomentMediaHelper.PopupActionListener() {
                                    @Override
                                    public void onSelect(int id) {
                                        if (listener != null) {
                                            // Ids 4 and 5 are the two entries of menuItems.
                                            if (id == 4) {//dontLookHisMoment
                                                listener.onDontLookUser((int) moment.getUid());
                                            } else if (id == 5) {//Report
                                                listener.onReportUser((int) moment.getUid());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onDismiss() {

                                    }
                                }, 1);
                            }

                            int[] xL = new int[2];
                            v.getLocationOnScreen(xL);
                            // If the avatar's top is more than 130dp down the screen, the menu
                            // opens 72dp above it; otherwise it opens 32dp below, keeping it on
                            // screen. For example, an avatar at y=100dp gets the menu at 132dp.
                            if (xL[1] > AndroidUtilities.dp(130.0F)) {

                                optionsPopup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, xL[0] + AndroidUtilities.dp(35.0F),
                                        xL[1] - AndroidUtilities.dp(72.0F));
                            } else {

                                optionsPopup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, xL[0] +
                                                AndroidUtilities.dp(35.0F),
                                        xL[1] + AndroidUtilities.dp(32.0F));
                            }
                            return true;
                        }

                    }
                    return false;
                }
                return true;
            }
        });


        // 内容布局

        contentLayout = new LinearLayout(mContext);
        contentLayout.setPadding(0, 0, 0, AndroidUtilities.dp(10));
        rootLayout.addView(contentLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2.0F, Gravity.LEFT, 65.0F, 22.0F, 11.0F, 0.0F));
        contentLayout.setOrientation(LinearLayout.VERTICAL);


        // 名字
        nameText = new TextView(mContext);
        contentLayout.addView(nameText, LayoutHelper.createLinearWithGravity(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 0, 0, 50, 0));
        nameText.setTextColor(Theme.getColor("location_momentLocationCancle"));
        nameText.setId(R.id.name);
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

        contentText = new MomentContentView(mContext);
        contentLayout.addView(contentText, LayoutHelper.createLinearWithMargins(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 10, 0, 0));
        contentText.setId(x260ky.m720gs.a2m0t.wz00h.R.id.content);
        contentText.setContentTextColor(Theme.getColor("moment_itemContentText"));


        // 内容Preview布局
        viewStub = new ViewStub(mContext);
        // The preview stub runs to the right edge in URL mode and keeps a 50dp right margin
        // otherwise.
        contentLayout.addView(viewStub, LayoutHelper.createLinearWithMargins(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 12,
                isUrlMode ? 0 : 50, 0));
        viewStub.setId(R.id.viewStub);

        // Hidden by default; callers reach it through getCycleImage to show it.
        adCycleImage = new ImageView(mContext);
        contentLayout.addView(adCycleImage, LayoutHelper.createLinearWithMargins(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 12,
                60, 0));
        adCycleImage.setId(R.id.adCycleImage);
        adCycleImage.setVisibility(View.GONE);


        infoRow = new LinearLayout(mContext);
        infoRow.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(infoRow, LayoutHelper.createLinearWithMargins(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 10, 0, 0));

        locationText = new TextView(mContext);
        infoRow.addView(locationText, LayoutHelper.createLinearWithMargins(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 0, 20, 0));
        locationText.setTextSize(12f);
        locationText.setSingleLine();
        locationText.setEllipsize(TextUtils.TruncateAt.END);
        locationText.setTextColor(Theme.getColor(Theme.key_momentLocationText));
        locationText.setId(R.id.locationText);


        // After the normal horizontal layout, the more button is moved flush right, 11dp from the
        // row's right edge and at its top, whatever slot LinearLayout gave it. For example, with a
        // 300px row, dp(11)=33px and a 90px button, it spans 177 to 267.
        dateRow = new LinearLayout(mContext) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                if (moreButton != null) {
                    int moreLeft = getMeasuredWidth() -
                            AndroidUtilities.dp(11.0F) - moreButton.getMeasuredWidth();
                    int moreRight = getMeasuredWidth() - AndroidUtilities.dp(11.0F);
                    moreButton.layout(moreLeft, 0, moreRight, moreButton.getMeasuredHeight());
                }
            }
        };
        dateRow.setOrientation(HORIZONTAL);
        contentLayout.addView(dateRow, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 0, 10, 0, 0));

        dateText = new TextView(mContext);
        dateRow.addView(dateText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 20));
        dateText.setGravity(Gravity.CENTER_VERTICAL);
        dateText.setTextColor(Theme.getColor("moment_dateTextColor"));
        dateText.setId(R.id.date);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);


        permissionText = new TextView(mContext);
        // A single-space string carrying an image span, so the text view shows only the icon.
        SpannableString spBlockIcon = new SpannableString(" ");
        // Uses the context field, not the parameter, which is why the constructor assigns it
        // before calling buildLayout.
        spBlockIcon.setSpan(new ImageSpan(context, R.drawable.icon_quanxian), 0, spBlockIcon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        StateListDrawable bgDrawable =
                MomentMediaHelper.getInstance().createStateDrawable(0, 0);
        permissionText.setBackgroundDrawable(bgDrawable);
        permissionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLocationClick(moment.getState(), moment.getStateList());
                }
            }
        });
        permissionText.setText(spBlockIcon);
        dateRow.addView(permissionText, LayoutHelper.createLinearWithGravity(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 15, 0, 0, 0));
        // Hidden until updatePermissionVisibility decides per moment.
        permissionText.setVisibility(GONE);

        // deleteText
        deleteText = new TextView(mContext);
        deleteText.setGravity(Gravity.CENTER);
        dateRow.addView(deleteText, LayoutHelper.createLinearWithMargins(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, 15, 0, 0, 0));

        final SpannableString deleteString = new SpannableString(
                LocaleController.getString("Delete", R.string.MomentDelete));

        // In the full layout the tap first opens the popup menu and deletes only through its
        // callback. In compact cells it deletes at once. For audio moments the first file's local
        // file is passed along; otherwise null is passed.
        ColoredClickableSpan span = new ColoredClickableSpan(Theme.getColor("location_momentLocationCancle")) {
            @Override
            public void onClick(View widget) {
                if (layoutType == TYPE_FULL) {
                    showDeleteMenu(this::deleteMoment);
                } else {
                    if (listener != null) {
                        listener.onDeleteMoment(moment.getMid(), moment.isAudioMoment() ? moment.getFiles().get(0).getFileIfExist() : null);
                    }
                }
            }

            private void deleteMoment() {
                if (listener != null) {

                    listener.onDeleteMoment(moment.getMid(), moment.isAudioMoment() ? moment.getFiles().get(0).getFileIfExist() : null);
                }
            }
        };
        deleteString.setSpan(span, 0, deleteString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        deleteText.setText(deleteString);
        // A movement method is what routes taps on the text to the ClickableSpan; without it the
        // delete link would not respond.
        deleteText.setMovementMethod(new CenterHighlightMovementMethod(-2697514));

        deleteText.setTextColor(Theme.getColor("moment_deleteTextColor"));


        deleteText.setId(R.id.deleteText);
        // 22 pixels are converted to dp and then set as a dp size, so the text stays about 22
        // physical pixels on any density.
        deleteText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.pxToDp(22));


        // more布局（3个点）

        buildMoreButton();


        // Only full cells get the arrow, the comment bubble with its divider, the bottom divider
        // and the overlay popup menu.
        if (layoutType == TYPE_FULL) {
            arrowImage = new ImageView(mContext);
            contentLayout.addView(arrowImage, LayoutHelper.createLinearWithMargins(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 10f, 0.0F, 0.0F, 0.0F));
            arrowImage.setImageDrawable(Theme.createTintedDrawable(mContext, R.drawable.bg_arrow, Theme.getColor("moment_commentBackgroundColor")));


            commentContainer = new LinearLayout(mContext);
            contentLayout.addView(commentContainer, LayoutHelper.createLinearWithMargins(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 11, 10));
            commentContainer.setOrientation(LinearLayout.VERTICAL);
            // The bubble background sits directly under arrowImage, which is tinted with the
            // comment background color so the two read as one shape.
            commentContainer.setBackgroundDrawable(Theme.commentBackgroundDrawable);

            commentContainer.setPadding(AndroidUtilities.dp(0), AndroidUtilities.dp(5),
                    AndroidUtilities.dp(0), AndroidUtilities.dp(5));

            supportListView = new org.normebex.ui.moment.componets.LikeListTextView(mContext);
            commentContainer.addView(supportListView, LayoutHelper.createLinearWithMargins(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 5, 5, 5, 5));
            supportListView.setTextColor(Theme.getColor("moment_itemContentText"));
            supportListView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            supportListView.setId(R.id.supportList);
            supportListView.setShowAllUp(true);
            supportListView.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
            supportListView.setLineSpacing(0, 1.1f);
            supportListView.setOnItemClickListener(new LikeListTextView.OnLikeClickListener() {
                @Override
                public void onClick4(int position) {
                    if (listener != null) {
                        // The position is looked up in the current moment's upvoteList at tap
                        // time.
                        listener.onUpvoteUserClick(moment.upvoteList().get(position).getUid());
                    }
                }
            });

            supportDivider = new DividerCell(mContext);
            commentContainer.addView(supportDivider, LayoutHelper.createLinearWithMargins(LayoutHelper.MATCH_PARENT, 1, 5, 5, 5, 5));
            supportDivider.setDividerColor(Theme.getColor("divider"));

            commentList = new org.normebex.ui.moment.componets.CommentListView(mContext);
            commentContainer.addView(commentList, LayoutHelper.createLinearWithMargins(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 5, 0, 5, 0));
            commentList.setOrientation(LinearLayout.VERTICAL);
            commentList.setId(R.id.commentListView);
            commentList.setUserNameClickListener(new org.normebex.ui.moment.componets.CommentListView.UserNameClickListener() {
                @Override
                public void onUserNameClick(int uid) {
                    if (listener != null) {
                        listener.onCommentUserClick(uid);
                    }
                }
            });
            commentList.setItemClickListener(new org.normebex.ui.moment.componets.CommentListView.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (listener != null) {
                        // The position indexes getTextComments, the same list updateComments hands
                        // to commentList.
                        listener.onCommentClick(position, moment.getTextComments().get(position), moment.getMid());
                    }
                }
            });

            bottomDivider = new DividerCell(mContext);


            // The bottom divider is pinned to the bottom of rootLayout across the full width,
            // below both columns.
            rootLayout.addView(bottomDivider, LayoutHelper.createFrameWithGravity(LayoutHelper.MATCH_PARENT, 1, Gravity.BOTTOM));
            bottomDivider.setDividerColor(Theme.getColor("divider"));

            popupMenu = new MomentPopupMenu(mContext);

            // Added last and matching the root's size, so the menu draws over every other child of
            // the cell.
            rootLayout.addView(popupMenu, LayoutHelper.createFrameSize(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        } else if (layoutType == TYPE_COMPACT) {
            commentContainer = new LinearLayout(mContext);
            // In compact cells the comment area is added to the cell itself below rootLayout, not
            // inside the content column, so it spans the full width under the avatar.
            addView(commentContainer, LayoutHelper.createLinearWithMargins(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 11f, 10f, 11f, 10f));
            commentContainer.setOrientation(LinearLayout.VERTICAL);
            commentContainer.setPadding(AndroidUtilities.dp(0), AndroidUtilities.dp(5),
                    AndroidUtilities.dp(0), AndroidUtilities.dp(5));

            // 点赞
            upvoteBar = new FrameLayout(mContext);
            upvoteBar.setBackgroundDrawable(Theme.commentBackgroundDrawable);
            commentContainer.addView(upvoteBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

            ImageView iconLike = new ImageView(mContext);
            iconLike.setImageResource(R.drawable.btn_zan_unselect);
            upvoteBar.addView(iconLike, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 10f, 10f, 0f, 0f));

            supportListView = new LikeListTextView(mContext);
            upvoteBar.addView(supportListView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 40f, 10f, 10f, 5f));
            supportListView.setTextColor(Theme.getColor("moment_supportTextColor"));
            supportListView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.px26));
            supportListView.setId(R.id.supportList);
            supportListView.setLineSpacing(0, 1.1f);
            supportListView.setShowAllUp(false);
            // Wrap width is the screen width minus 72dp, leaving room for the like icon's 40dp
            // inset and the bar margins.
            supportListView.setWrapWidth(
                    AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dpToPx(72));
            supportListView.setOnItemClickListener(new LikeListTextView.OnLikeClickListener() {
                @Override
                public void onClick4(int position) {
                    if (listener != null) {
                        listener.onUpvoteUserClick(moment.upvoteList().get(position).getUid());
                    }
                }
            });

            commentBar = new FrameLayout(mContext);
            commentBar.setBackgroundDrawable(Theme.commentBackgroundDrawable);
            commentContainer.addView(commentBar, LayoutHelper.createLinearWithMargins(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 5, 0, 0));

            ImageView iconComment = new ImageView(mContext);
            iconComment.setImageResource(R.drawable.btn_pinglun);
            commentBar.addView(iconComment, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 10f, 10f, 0f, 10f));

            commentList = new org.normebex.ui.moment.componets.CommentListView(mContext);
            commentBar.addView(commentList, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT,
                    37f,
                    5f, 10f, 5f));
            commentList.setOrientation(LinearLayout.VERTICAL);
            commentList.setId(R.id.commentThumbListView);
            commentList.setUserNameClickListener(new org.normebex.ui.moment.componets.CommentListView.UserNameClickListener() {
                @Override
                public void onUserNameClick(int uid) {
                    if (listener != null) {
                        listener.onCommentUserClick(uid);
                    }
                }
            });
            commentList.setItemClickListener(new org.normebex.ui.moment.componets.CommentListView.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (listener != null) {
                        listener.onCommentClick(position, moment.getTextComments().get(position), moment.getMid());
                    }
                }
            });

        }
        // The ad view is added after everything else, so it draws above the other root children.
        addAdContainer(context);

    }

    private ImageView adCycleImage;
    private TextView locationText;
    private TextView permissionText;

    /**
     * 显示下载完成的媒体文件
     */
    private Unit showLocalVideo(File it) {
        if (AppConfig.INSTANCE.isAutoPlay()) {
            contentText.getImageView().getPlayer().setPlayMode(1);
        } else {
            contentText.getImageView().getPlayer().setPlayMode(3);
        }
        contentText.getImageView().setSource(it.getPath(), "", null);

        contentText.getImageView().setVisibility(View.VISIBLE);

        return null;
    }

    /**
     * 下载出错
     */
    private static Unit handleError(Throwable it) {

        return null;
    }

    /**
     * 加载中
     */
    private static Unit handleProgress(Float progress) {
        return null;
    }

    /**
     * 加载动态图片/视频
     */
    private void loadMomentFile(MomentFileDM it) {
        // 调用MomentProtoController.downloadFile下载文件
        MomentsProtoController controller = MomentsProtoController.Companion.getInstance(accountId);
        // The moment is captured so that, when the download completes, an identity check can tell
        // whether the cell still shows it. A recycled cell bound to another moment ignores the
        // result instead of showing the wrong file.
        final MomentDM owner = moment;
        controller.downloadFile(it, (f) -> owner == moment ? showLocalVideo(f) : null, (error) -> handleError(error), (progress) -> handleProgress(progress), 1);

    }

    private void updateDeleteVisibility() {
        // The delete link appears only on the signed-in account's own moments.
        deleteText.setVisibility(moment.getUid() ==
                UserConfig.getInstance(accountId).getClientUserId() ? View.VISIBLE : View.GONE);
    }

    private SpannableString addStartIcon() {
        // Two spaces, with the image span on the first only; the second leaves a gap before any
        // following text.
        SpannableString spBlockIcon = new SpannableString("  ");
        spBlockIcon.setSpan(new ImageSpan(ApplicationLoader.applicationContext, R.drawable.moments_unlike_sign, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spBlockIcon;
    }

    private void updateLocation() {

        // A latitude of exactly zero is treated as no location. With a name the text reads "Name •
        // Address"; with an empty name it shows only the address.
        if (moment.getCoordinate().getLat() != 0) {
            locationText.setVisibility(View.VISIBLE);

            CoordinateDM loc = moment.getCoordinate();
            if (TextUtils.isEmpty(loc.getName())) {
                locationText.setText(loc.getAddress());
            } else {
                locationText.setText(loc.getName()+" \u2022 "+loc.getAddress());
            }
        } else {
            locationText.setVisibility(View.GONE);
        }
    }


    private void updateMedia() {
        // 隐藏媒体布局
        contentText.getImageView().setVisibility(View.GONE);
        contentText.getImageView().setImageDrawable(null);

        // For flag value 4, the first emoji in the trimmed text is shown as a drawable in the
        // image view; if no drawable is found the view stays hidden.
        if (moment.getFlags() == 4 && moment.getFlags() != 8) {
            String emojiText = moment.getText().trim();
            String firstEmojiFromText =
                    EmojiUtils.getFirstEmoji(emojiText);
            Drawable ebdrwable = EmojiUtils.getEmojiDrawable(firstEmojiFromText);
            if (ebdrwable != null) {
                contentText.getImageView().setVisibility(View.VISIBLE);
                // The callback lets the drawable ask the image view to redraw, which an animated
                // drawable needs.
                ebdrwable.setCallback(contentText.getImageView());
                contentText.getImageView().setImageDrawable(ebdrwable);
            } else {
                contentText.getImageView().setVisibility(View.GONE);
            }
        }
        // For flag value 8, only the first file is downloaded; an empty file list leaves the media
        // hidden.
        if (moment.getFlags() == 8 && moment.getFlags() != 4) {
            if (moment.getFiles().size() > 0 && moment.getFiles().get(0) != null) {
                loadMomentFile(moment.getFiles().get(0));
            } else {
                contentText.getImageView().setVisibility(View.GONE);
            }
        }
    }

    // 3. 权限显示规则
    private void updatePermissionVisibility() {
        // The permission icon shows only on the user's own moments whose state string is not "1".
        permissionText.setVisibility(
                !moment.getState().equals("1")
                        && moment.getUid() == UserConfig.getInstance(accountId).getClientUserId()
                        ? View.VISIBLE : View.GONE
        );
    }

    // 4. 内容文本处理
    private void updateContent() {
        String text = moment.getText().trim();
        // 文本内容显示规则
        if (!TextUtils.isEmpty(text)) {
            contentText.setVisibility(VISIBLE);
        } else {
            contentText.setVisibility(GONE);
        }

        // Blank text stops here, after the view was hidden above, so no spans or expand state are
        // set.
        if (TextUtils.isEmpty(text)) return;

        // Flags 4 and 8 get a localized status label when the text contains a colon. Flag 4 then
        // keeps only what follows the last space, so "mood: x y" becomes "y". Flag 8 keeps what
        // follows the first colon, so "a:hello" becomes "hello".
        if (moment.getFlags() == 4 || moment.getFlags() == 8) {
            if (text.contains(":")) {
                String nameStatu = text.substring(0, text.indexOf(":") + 1);
                contentText.setUpdateStatus(LocaleController.getString("postStatu", R.string.postStatu));
            } else {
                contentText.setUpdateStatus("");
            }
            if (text.contains(" ") && moment.getFlags() == 4) {

                text = text.substring(text.lastIndexOf(" ") + 1);
            }
            if (moment.getFlags() == 8 && text.contains(":")) {

                text = text.substring(text.indexOf(":") + 1);
            }
        } else {
            contentText.setUpdateStatus("");
        }

        // For flag 2 the literal prefix is replaced with its localized form before links and emoji
        // are processed.
        if (moment.getFlags() == 2 && text.contains("更新签名:")) {
            text = text.replace("更新签名:",
                    LocaleController.getString("postSignatures", R.string.postSignatures));
        }

        SpannableStringBuilder spans =
                TextLinkifier.linkify(text, null);

        // Emoji are swapped for 20dp images sized against the message text paint's font metrics.
        EmojiUtils.replaceEmoji(spans,
                Theme.messageTextPaint.getFontMetricsInt(), AndroidUtilities.dp(20f),
                false);
        boolean disableLinkPreviews = EmojiUtils.shouldDisableLinkPreviews();
        // 设置文本内容及可见性
        if (!TextUtils.isEmpty(spans)) {
            // The expanded state lives in this cell. The listener keeps it in step and calls
            // onExpandToggle only when the content collapses.
            contentText.setExpanded(isExpanded());
            contentText.setExpandListener(new MomentContentView.ExpandListener() {
                @Override
                public void onExpandChanged(boolean isExpand) {
                    if (listener != null) {
                        if (!isExpand) {
                            listener.onExpandToggle();
                        }
                    }
                    setExpanded(isExpand);
                }
            });

            contentText.setContent(spans);
            contentText.setDisableLinkPreviews(disableLinkPreviews);
            contentText.setVisibility(View.VISIBLE);
        } else {
            contentText.setVisibility(View.GONE);
        }
    }


    /**
     * Draws three filled dots centered in the button, with 4 radii between centers: at a 2dp
     * radius, the dots sit 8dp apart. dateRow must already exist, since the button is added to it
     * here.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void buildMoreButton() {

        (moreButton = new FrameLayout(context) {
            private boolean initialized;
            private Paint paint = new Paint();
            private int dotRadius = AndroidUtilities.dp(2.0F);

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // The paint is configured on the first draw instead of at construction.
                if (!initialized) {
                    initialized = true;
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAntiAlias(true);
                    paint.setColor(Theme.getColor("location_momentLocationCancle"));
                }

                int measuredWidth = getMeasuredWidth() / 2;
                float measuredHeight = getMeasuredHeight() / 2;

                canvas.drawCircle(measuredWidth, measuredHeight, dotRadius, paint);
                canvas.drawCircle(measuredWidth - dotRadius * 4, measuredHeight, dotRadius, paint);
                canvas.drawCircle(measuredWidth + dotRadius * 4, measuredHeight, dotRadius, paint);

            }
        }).setWillNotDraw(false);
        moreButton.setBackground(MomentMediaHelper.createStateDrawable(
                AndroidUtilities.dp(5), Theme.getColor(Theme.key_momentMoreBackground)));
        // Added at 30×20dp; dateRow's onLayout then moves it to the right edge.
        dateRow.addView(moreButton, LayoutHelper.createLinear(30, 20));
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick(v, moment.getMid());
                }
            }
        });
    }

    private LinearLayout infoRow;

    private LinearLayout commentContainer;
    private FrameLayout upvoteBar, commentBar;
    private org.normebex.ui.moment.componets.LikeListTextView supportListView;
    private DividerCell supportDivider, bottomDivider;
    public org.normebex.ui.moment.componets.CommentListView commentList;
    private FrameLayout moreButton;
    private LinearLayout dateRow;
    private ImageView arrowImage;
    private TextView deleteText;
    private ViewStub viewStub;
    private FrameLayout rootLayout;
    private boolean isUrlMode = false;


    /**
     * Zero becomes a blank " " and counts up to 9999 are shown as they are. From 10000 up, integer
     * division drops the hundreds: 12345/1000 = 12, 12/10 = 1.2, giving "1.2w"; 100000 gives
     * "10.0w".
     */
    private String formatCount(int count) {
        String countStr = count + "";
        countStr = count == 0 ? " " : countStr;
        if (count >= 10000) {
            countStr = ((float) (count / 1000) * 1.0f / 10) + "w";
        }
        return countStr;
    }


    /**
     * The account is fixed when the cell is created; the own-moment checks and the download
     * controller use it.
     */
    private int accountId = UserConfig.selectedAccount;

    private AdView adView;
    private FrameLayout adContainer;

    /**
     * The ad view starts hidden at the root's top end; callers get it through getAdView to fill
     * and show it.
     */
    private void addAdContainer(Context context) {
        adView = new AdView(context, null);
        adView.setVisibility(GONE);
        rootLayout.addView(adView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.END,
                0.0F, 20.0F, 10.0F, 0.0F));
    }


    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Per-cell expand state, read when content is set and written back by the content view's
     * expand listener.
     */
    private boolean expanded = false;

    public boolean isUpvoted() {
        return moment.isUpvote();
    }

    public boolean isDownvoted() {
        return moment.isDownvote();
    }


    /**
     * 设置交互监听器
     */
    public interface MomentActionListener {
        void onMoreClick(View v, long mid);

        /**
         * 点击事件
         */
        void onAvatarClick(int uid);

        void onCommentUserClick(int uid);

        void onUserClick(TLRPC.User user);

        void onUpvoteUserClick(int uid);

        void onLocationClick(String state, String stateList);

        void onMomentClick(long mid);

        void onCommentClick(int commentIndex, CommentDM commentDM, long currentMid);


        void onMomentChanged(MomentDM moment, boolean shouldRelocate, MomentCellView cellView);


        void onRefresh();

        void onExpandToggle();

        void onMomentUpdate(MomentDM updatedMoment,
                            boolean shouldRelocate, MomentCellView cellView);

        void onReportUser(int uid);

        void onDontLookUser(int userId);

        /**
         * 删除
         */
        void onDeleteMoment(long mid, File imagePath);
    }

    private MomentActionListener listener;


    private NameClickListener nameClickListener;

    /**
     * Unpublished moments keep their delete link and more button visible but disabled.
     */
    public void updateEnabled() {

        // 未发布时删除和更多按钮不可点击
        deleteText.setEnabled(moment.isPublish());
        moreButton.setEnabled(moment.isPublish());

    }


    /**
     * In full cells, the bubble and arrow appear when there are upvotes or comments, and the
     * divider only when there are both. Compact cells toggle each bar on its own.
     */
    public void updateActionVisibility() {

        if (layoutType == TYPE_FULL) {
            boolean showActionLayout = hasUpvotes() || hasComments();

            commentContainer.setVisibility(showActionLayout ? VISIBLE : GONE);
            arrowImage.setVisibility(showActionLayout ? VISIBLE : GONE);

            supportDivider.setVisibility(
                    hasUpvotes() && hasComments() ? VISIBLE : GONE
            );
        } else {
            upvoteBar.setVisibility(hasUpvotes() ? VISIBLE : GONE);
            commentBar.setVisibility(hasComments() ? VISIBLE : GONE);
        }
    }


    public void updatePostTime() {
        updateTime(moment.getPostTime());
    }

    public void updateTime(long timestamp) {
        // A non-positive timestamp leaves the date text unchanged.
        if (timestamp <= 0) return;
        dateText.setText(MomentMediaHelper.getInstance().formatRelativeTime(timestamp));
    }


    public void setListener(MomentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only full cells have supportDivider, so compact cells do nothing here.
     */
    public void updateDividerVisibility() {
        // 分隔线显示规则
        if (layoutType == TYPE_FULL) {
            supportDivider.setVisibility((hasUpvotes() && hasComments())
                    ? View.VISIBLE : View.GONE);
        }
    }

    public void onPreBind() {

    }


    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }


    public void animateUpvote(boolean withAnimate) {
        // Passes the negation of the current upvote state.
        animateVote(withAnimate, !moment.isUpvote());
    }


    public void animateVote(boolean withAnimate, boolean isScrrowDown) {
    }

    /**
     * Stores the moment first because every step reads it. The ad container is shown only for
     * other users' moments. updateActionVisibility runs last, so the container and arrow reflect
     * both the vote and comment results.
     */
    public void bind(MomentDM momentObj, TLRPC.User user) {
        this.moment = momentObj;

        updateAuthor(user);
        updateAdContainerVisible(momentObj.getUid() !=
                UserConfig.getInstance(accountId).getClientUserId());

        updatePostTime();
        updateLocation();

        updateDeleteVisibility();

        updatePermissionVisibility();

        updateContent();

        updateMedia();

        updateEnabled();
        updateDividerVisibility();

        // 赞
        updateVotes();

        onPreBind();


        // 评论
        updateComments();

        updateActionVisibility();

    }


    /**
     * A null user gives the placeholder name and an invisible avatar that still keeps its space.
     * Spaces are stripped from the formatted name. The name span passes the same user, possibly
     * null, to onUserClick.
     */
    public void updateAuthor(TLRPC.User c) {
        String name = "Unknow";
        if (c != null) {
            name = MomentMediaHelper.getInstance().formatUserName(c).replace(" ", "");
            TLRPC.FileLocation photo = UserObject.getPhoto(c, false);
            avatarView.setVisibility(View.VISIBLE);
            AvatarDrawable avatarDrawable = new AvatarDrawable(c, false);
            avatarView.setImage(photo,
                    "50_50", avatarDrawable);
        } else {
            avatarView.setVisibility(View.INVISIBLE);
        }
        SpannableString spName = new SpannableString(name);
        ColoredClickableSpan span = new ColoredClickableSpan(Theme.getColor("location_momentLocationCancle")) {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onUserClick(c);
                }
            }
        };
        spName.setSpan(span, 0, spName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameText.setText(spName);
        nameText.setMovementMethod(new CenterHighlightMovementMethod(-2697514));
    }

    /**
     * Does nothing while adContainer is null.
     */
    public void updateAdContainerVisible(boolean vis) {
        if (adContainer != null) {
            adContainer.setVisibility(vis ? VISIBLE : GONE);
        }
    }

    /**
     * Full cells toggle the like list itself, while compact cells toggle the whole bar with its
     * icon. Both upvote and downvote lists are passed to the list view.
     */
    public void updateVotes() {
        // 点赞和踩
        if (hasUpvotes()) {
            if (layoutType == TYPE_FULL) {
                supportListView.setVisibility(VISIBLE);
            } else {

                upvoteBar.setVisibility(View.VISIBLE);
            }
            supportListView.setComments(moment.upvoteList(), moment.downvoteList());

        } else {

            if (layoutType == TYPE_FULL) {
                supportListView.setVisibility(GONE);
            } else {
                upvoteBar.setVisibility(GONE);
            }
        }
    }

    /**
     * clearComments runs before setComments on every bind of a reused cell.
     */
    public void updateComments() {
        // 评论
        if (hasComments()) {
            commentList.setVisibility(VISIBLE);
            commentList.clearComments();
            commentList.setComments(moment.getTextComments());
        } else {
            commentList.setVisibility(GONE);
        }
    }

    public void animateDownvote(boolean withAnimate) {
        animateDownvoteChange(withAnimate, !moment.isDownvote());

    }


    public void animateDownvoteChange(boolean withAnimate, boolean isScrrowDown) {
    }

    /** Lays the cell out again after its comments changed size. */
    public void refreshLayout() {
        requestLayout();
    }

    /**
     * When there are no upvotes or comments, updateActionVisibility has already hidden the
     * container, so the inner views are left as they are.
     */
    public void refreshVisibility() {
        updateActionVisibility();
        if (hasUpvotes() || hasComments()) {
            supportListView.setVisibility(hasUpvotes() ? View.VISIBLE : View.GONE);
            commentList.setVisibility(!hasComments() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Sets the click listener on the whole cell, not on a child view.
     */
    public void setItemClickListener(View.OnClickListener listener) {
        this.setOnClickListener(listener);
    }


    public interface NameClickListener {
        void onNameClick();
    }


    /**
     * Replaces the name with a span that calls nameClickListener instead of the action listener
     * used by updateAuthor.
     */
    public void setName(String name) {
        SpannableString spName = new SpannableString(name);
        ColoredClickableSpan span = new ColoredClickableSpan(Theme.getColor("location_momentLocationCancle")) {
            @Override
            public void onClick(View widget) {
                if (nameClickListener != null) {           // 点击用户名
                    nameClickListener.onNameClick();
                }
            }
        };

        spName.setSpan(span, 0, spName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameText.setText(spName);
        nameText.setMovementMethod(new CenterHighlightMovementMethod(-2697514));
    }


    /**
     * Ids 4 and 5 here are the ones the avatar long-press menu checks; the labels are resolved
     * when the cell is created.
     */
    private MomentMediaHelper.MenuItem2[] menuItems = {
            new MomentMediaHelper.MenuItem2(4, LocaleController.getString("dontLookHisMoment", R.string.dontLookHisMoment)),

            new MomentMediaHelper.MenuItem2(5, LocaleController.getString("Report", R.string.Report)),
    };

    public MomentCellView(Context context) {

        this(context, false, TYPE_FULL);
    }

    public MomentCellView(Context context, boolean momentUrl) {

        this(context, momentUrl, TYPE_FULL);
    }

    public MomentCellView(Context context, int type) {

        this(context, false, type);
    }

    /**
     * Theme.initResources runs before buildLayout, which reads theme colors and
     * Theme.commentBackgroundDrawable. context and resources are also set first because
     * buildLayout uses the fields.
     */
    public MomentCellView(Context context, boolean momentUrl, int type) {
        super(context);
        setOrientation(VERTICAL);
        this.layoutType = type;
        this.isUrlMode = momentUrl;

        Theme.initResources();
        this.context = context;
        resources = context.getResources();
        darkTheme = Theme.isDarkTheme();
        buildLayout(context);
    }

    public ImageView getCycleImage() {
        return adCycleImage;
    }

    public AdView getAdView() {
        return adView;
    }

    public BackupImageView getAvatarView() {
        return avatarView;
    }

    public MomentContentView getContentText() {
        return contentText;
    }

    public TextView getNameText() {
        return nameText;
    }

    /**
     * These checks read the bound moment, so they need bind to have run.
     */
    public boolean hasDownvotes() {
        return moment.getDownvoteCount() > 0;
    }

    public boolean hasUpvotes() {
        return moment.getUpvoteCount() > 0;
    }

    public boolean hasComments() {
        return moment.getTextComments().size() > 0;
    }

    /**
     * The null checks cover compact cells, which never create popupMenu or arrowImage.
     */
    public void hideViews() {

        if (popupMenu != null)
            popupMenu.setVisibility(GONE);
        if (commentContainer != null)
            commentContainer.setVisibility(GONE);
        if (permissionText != null)
            permissionText.setVisibility(GONE);
        if (moreButton != null)
            moreButton.setVisibility(GONE);

        if (deleteText != null)
            deleteText.setVisibility(GONE);
        if (arrowImage != null)
            arrowImage.setVisibility(GONE);
        if (dateRow != null)
            dateRow.setVisibility(GONE);
        if (locationText != null)
            locationText.setVisibility(GONE);

    }

    /**
     * x is the horizontal center of the delete link in window coordinates. y adds rootLayout's top
     * to dateRow's top and half its height: with a root top of 0, a row top of 300 and a height of
     * 60, y is 330. The delete span calls this only in full cells, where popupMenu exists.
     */
    public void showDeleteMenu(MomentPopupMenu.DeleteListener l) {
        // 1. 获取 "删除" 文本在窗口中的绝对坐标
        int[] location = new int[2];
        deleteText.getLocationInWindow(location);

        popupMenu.setDeleteListener(l);
        // 2. 计算菜单的显示位置

        int xOffset = location[0] + deleteText.getWidth() / 2;
        int yOffset = ((View) (contentLayout.getParent())).getTop()
                + dateRow.getTop()
                + dateRow.getHeight() / 2;
        popupMenu.showAt(xOffset,
                yOffset);
    }
}
