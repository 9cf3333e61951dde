/*
 * Shows a vertical list of comment rows, each a single text line reading "sender [Reply receiver]:
 * content". The sender and receiver names are clickable spans, and the content is linkified and
 * has its emoji replaced. setComments stores the list and rebuilds every row through
 * refreshComments; the colour and link setters rebuild the rows the same way. addCommentAnimated
 * shrinks one existing row to zero height over 300 ms and then rebuilds from the new list. A tap
 * on a row reaches the item listener only when that row's movement method reports pass-through; a
 * tap on a name goes to the name listener.
 */
package org.normebex.ui.moment.componets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.EmojiUtils;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.moment.componets.spannable.CenterHighlightMovementMethod;
import org.normebex.ui.moment.componets.spannable.ColoredClickableSpan;
import org.normebex.ui.moment.db.dbmodel.CommentDM;
import org.normebex.ui.moment.messenger.MomentMediaHelper;
import org.normebex.ui.moment.messenger.TextLinkifier;

import x260ky.m720gs.a2m0t.wz00h.R;

public class CommentListView2 extends LinearLayout {
	public interface ItemClickListener {
		void onItemClick(int position);
	}

	public interface ItemLongClickListener {
		void onItemLongClick(int position);
	}

	public interface UserAvatarClickListener {
		void onUserAvatarClick(String userId);
	}

	public interface UserNameClickListener{
		void onUserNameClick(String userId);
	}

	private Context context;
	private LayoutInflater inflater;
	private List<CommentDM> comments;
	private ItemClickListener itemClickListener;
	private ItemLongClickListener itemLongClickListener;
	private UserAvatarClickListener userAvatarClickListener;
	private UserNameClickListener userNameClickListener;
	private int linkColor;
	private int pressedColor;
	/**
	 * Read once when the instance is created, so every user lookup in this view uses the account
	 * that was selected at that moment.
	 */
	private int accountId=UserConfig.selectedAccount;

	/**
	 * Returns a user only if some comment in the current list was sent by uid; it looks the user
	 * up in the same MessagesController. Returns null when no comment has that sender.
	 */
	private TLRPC.User findUser(int uid){
		for(CommentDM comment:comments){
			if(comment.getUid()==uid){
				return MessagesController.getInstance(accountId).getUser(comment.getUid());
			}
		}
		return null;
	}

	private View createCommentView(final int position){
		if(inflater==null){
			inflater = LayoutInflater.from(getContext());
		}
		// Inflated without a parent, so the row gets its layout params from the addView call in
		// refreshComments.
		View itemView = inflater.inflate(R.layout.item_comment,null,false);
		EmojiTextView commentTv=(EmojiTextView)itemView.findViewById(R.id.commentTv);
		commentTv.setTextColor(Theme.getColor("moment_commentContentColor"));
		// A new movement method for each row keeps each row's pass-through state separate.
		// pressedColor serves as both of its colours.
		CenterHighlightMovementMethod highlightMethod=new CenterHighlightMovementMethod(pressedColor,pressedColor);
		CommentDM comment = comments.get(position);
		TLRPC.User from = MessagesController.getInstance(accountId).getUser(comment.getUid());
		TLRPC.User to = null;
		// All spaces are removed from the display name before it is truncated and shown.
		String fromName= MomentMediaHelper.getInstance().formatUserName(from).replace(" ","");
		String toName  = "";
		// A toUid of 0 means the comment is not a reply. toName stays empty, and the "Reply
		// receiver" part is skipped below.
		if(comment.getToUid()!=0){
			to = MessagesController.getInstance(accountId).getUser(comment.getToUid());
			if(to==null){
				to = findUser(comment.getToUid());
			}
			toName = MomentMediaHelper.getInstance().formatUserName(to).replace(" ","");
		}
		if(fromName!=null&&fromName.length()>12){
			// cut the name before an emoji that crosses index 9 or the cut at index 12
			List<MomentMediaHelper.EmojiRange> ranges = MomentMediaHelper.findEmojiRanges(fromName);
			// Example: a 15-character name with no emoji over index 9 or 12 becomes its first 12
			// characters plus "...". If an emoji starts at 8 with length 2, the cut moves to 8,
			// giving 8 characters plus "...".
			int end = 12;
			for (int i = 0; i < ranges.size(); i++) {
				MomentMediaHelper.EmojiRange r = ranges.get(i);
				// The first straddling range in list order decides the cut. A range that starts
				// exactly at index 9 also matches, which cuts the name to 9 characters.
				if ((r.start <= 9 && (r.start + r.length) > 9) || (r.start < 12 && (r.start + r.length) > 12)) {
					end = r.start;
					break;
				}
			}
			fromName = fromName.substring(0, end) + "...";
		}
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(createClickableText(fromName, "" + comment.getUid()));
		if(!TextUtils.isEmpty(toName)){
			// The localized reply word sits between the two names with one space on each side.
			builder.append(" "+ LocaleController.getString("Reply",R.string.Reply)+" ");
			builder.append(createClickableText(toName, "" + comment.getToUid()));
		}
		builder.append(": ");
		String content=comment.getContent();
		if(EmojiUtils.isEnabled()){
			commentTv.setTag("emoji");
		}
		commentTv.setSelectionEnabled(true);

		// Only the content is linkified and gets emoji images sized 14dp, measured with this text
		// view's font metrics; the name spans appended earlier are left untouched.
		SpannableStringBuilder contentSpanned = TextLinkifier.linkify(content, null);
		Paint.FontMetricsInt fontMetricsInt = commentTv.getPaint().getFontMetricsInt();
		EmojiUtils.replaceEmoji(contentSpanned, fontMetricsInt, AndroidUtilities.dp(14), false);
		builder.append(contentSpanned);

		commentTv.setText(builder);
		commentTv.setMovementMethod(highlightMethod);
		commentTv.initSelection();
		itemView.setOnClickListener(v->{
			// Taps on a row are ignored until an item click listener is set.
			if(highlightMethod.getPassThrough()&&itemClickListener!=null){
				onCommentClick(highlightMethod, position, v);
			}
		});
		return itemView;
	}

	private void onCommentClick(CenterHighlightMovementMethod highlightMethod, int position, View v) {
		itemClickListener.onItemClick(position);
	}

	protected void initColors() {
		linkColor = Theme.getColor("location_momentLocationCancle");
		// Opaque light grey in ARGB, used as the pressed highlight in every row's movement method.
		pressedColor = 0xffd6d6d6;
	}

	@NonNull
	private SpannableString createClickableText(final String content, final String userId) {
		SpannableString spanString = new SpannableString(content);
		ColoredClickableSpan span = new ColoredClickableSpan(linkColor) {
			@Override
			public void onClick(View widget) {
				if (userNameClickListener != null) {
					userNameClickListener.onUserNameClick(userId);
				}
			}
		};
		// The span covers the whole name. EXCLUSIVE_EXCLUSIVE keeps the text appended after it,
		// such as ": ", out of the span.
		spanString.setSpan(span, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}

	/**
	 * Only this constructor sets context and calls initColors. The other two leave linkColor and
	 * pressedColor at 0 until setLinkColor is called.
	 */
	public CommentListView2(Context context) {
		super(context);
		this.context = context;
		initColors();
	}

	public CommentListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommentListView2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public List<CommentDM> getComments() {
		return comments;
	}

	public ItemClickListener getItemClickListener() {
		return itemClickListener;
	}

	/**
	 * Rebuilds from scratch each time. A null or empty list leaves the view with no rows.
	 */
	public void refreshComments() {
		removeAllViews();
		if (comments == null || comments.size() == 0){
			return;
		}
		for (int i = 0; i < comments.size(); i++) {
			View v = createCommentView(i);
			if(v!=null){
				// Passing i as the index keeps the rows in the same order as the list.
				addView(v,i,LayoutHelper.createLinear( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}else {
				throw new NullPointerException("listview item layout is null, please check getView()...");
			}
		}
	}

	/**
	 * A row must already be shown at speedPos, because its height and margin layout params are
	 * read straight away. The new list is stored at once, but the rows are rebuilt only when the
	 * animation ends. Example: a row 80 px high with no margins goes through heights 80 down to 0
	 * over 300 ms.
	 */
	public void addCommentAnimated(List<CommentDM> comments,int speedPos) {
		this.comments = comments;
		if (comments == null || comments.size() == 0)
			return;

		final View child = getChildAt(speedPos);
		ViewGroup.MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
		final int height = child.getHeight()+params.topMargin+params.bottomMargin;
		// INVISIBLE hides the row's content but keeps its space, so the shrinking height controls
		// how much space it takes.
		child.setVisibility(INVISIBLE);
		ValueAnimator animator = ValueAnimator.ofInt(0, height);
		animator.addUpdateListener(animation -> {
			int value = (Integer) animation.getAnimatedValue();
			child.getLayoutParams().height = height - value;
			requestLayout();
		});
		animator.setDuration(300);
		animator.start();
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The full rebuild replaces the collapsed row with rows built from the list passed
				// in.
				refreshComments();
			}
		});
	}

	/**
	 * Writes a shared Theme colour key, which any view reading that key will pick up, and then
	 * rebuilds so these rows use the new value.
	 */
	public void setCommentContentColor(int color) {
		Theme.setColor("moment_commentContentColor", color,false);
		refreshComments();
	}

	public void setDateTextColor(int color) {
		Theme.setColor("moment_dateTextColor", color,false);
		refreshComments();
	}


	/**
	 * A null argument becomes an empty list, so comments is non-null after this call.
	 */
	public void setComments(List<CommentDM> comments) {
		if (comments == null) {
			this.comments = new ArrayList<CommentDM>();
		} else {
			this.comments = comments;
		}
		refreshComments();
	}

	/**
	 * linkColor is read only when name spans are created, so the rows have to be rebuilt for the
	 * new colour to show.
	 */
	public void setLinkColor(int color) {
		linkColor = color;
		refreshComments();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}




	public void setOnItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setOnItemLongClickListener(ItemLongClickListener itemLongClickListener) {
		this.itemLongClickListener = itemLongClickListener;
	}

	public void setOnUserAvatarClickListener(UserAvatarClickListener listener){
		this.userAvatarClickListener = listener;
	}

	public void setOnUserNameClickListener(UserNameClickListener listener){
		this.userNameClickListener = listener;
	}
}
