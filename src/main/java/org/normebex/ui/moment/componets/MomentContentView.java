/*
 * Shows a moment's text with folding to a fixed number of lines, an expand or collapse toggle, an
 * update-status line and an image view. A long press on the text opens a popup with copy and
 * share; the text background stays highlighted until the popup closes. setContent measures the
 * text with a StaticLayout to decide whether to fold it and show the toggle. The expanded flag
 * survives later setContent calls, so a reused view keeps its open or folded state. onExpandClick
 * flips the line limit and the toggle label, then notifies the expand listener.
 */
package org.normebex.ui.moment.componets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.moment.messenger.MomentMediaHelper;
import org.normebex.ui.moment.view.MomentContentTextView;
import org.normebex.ui.moment.view.MomentMovementMethods;

import x260ky.m720gs.a2m0t.wz00h.R;

public class MomentContentView extends LinearLayout {
	public interface ExpandListener {
		void onExpandChanged(boolean Opened);
	}

	private MomentContentTextView contentText;
	private TextView updateStatusText;
	private TextView expandText;
	private BackupImageView imageView;
	/**
	 * Set to 15sp in initView and used only by countLines. The count matches what is displayed
	 * only while the text view really uses this size and width.
	 */
	private TextPaint textPaint = new TextPaint();
	private ExpandListener expandListener;
	private PopupWindow copyPopup;
	/**
	 * Item ids 0 and 1 are the values that onSelect dispatches to copy and share.
	 */
	private  MomentMediaHelper.MenuItem2[] popupItems = new MomentMediaHelper.MenuItem2[]{
			new MomentMediaHelper.MenuItem2(0, LocaleController.getString("Copy", R.string.Copy)),
			new MomentMediaHelper.MenuItem2(1, LocaleController.getString("share", R.string.share)),
	};
	/**
	 * The number of lines shown while folded; the fold rule in setContent also compares against 6.
	 */
	private int maxLines = 6;
	private boolean popupEnabled = true;
	private boolean expanded = false;

	private void copyContent(){
		MomentMediaHelper.getInstance().copyToClipboard(contentText.getText().toString());
	}

	@NonNull
	private int countLines(CharSequence text) {

		// Wraps the text at the screen width minus 76dp, with spacing multiplier 1, no extra
		// spacing and no font padding. Example: a 1080 px screen at density 3 gives a wrap width
		// of 1080 - 228 = 852 px.
		StaticLayout layout = new StaticLayout(text, textPaint, AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dp(76), Layout.Alignment.ALIGN_NORMAL, (float) 1.0, (float)0.0, false);
		int lineCount = layout.getLineCount();
		return lineCount;
	}

	private void initView() {
		setOrientation(VERTICAL);

		LayoutInflater.from(getContext()).inflate(R.layout.layout_magic_text, this);

		contentText = findViewById(R.id.contentText);
		contentText.setTextColor(Theme.getColor("moment_contentTextColor"));
		updateStatusText = findViewById(R.id.updateStatusText);
		updateStatusText.setTextColor(Theme.getColor("moment_contentTextColor"));
		imageView = findViewById(R.id.img_backupImage);

		copyPopup = MomentMediaHelper.getInstance().createDefaultMenuPopup(getContext(),
				popupItems,
				new MomentMediaHelper.PopupActionListener() {
					@Override
					public void onSelect(int itemId) {
						if(itemId==0){
							copyContent();
						}else if(itemId==1){
							shareContent();
						}
					}

					@Override
					public void onDismiss() {
						// 0xffffff has an alpha of 0, so this makes the background transparent and
						// removes the highlight added in showPopup.
						contentText.setBackgroundColor(0xffffff);
					}
				});
		expandText = findViewById(R.id.textPlus);
		expandText.setTextColor(Theme.getColor("moment_textplusColor"));
		expandText.setOnClickListener(v -> onExpandClick(v));
		// The press coordinates go to showPopup, which places the popup relative to them.
		contentText.setOnLongPressListener((v, x, y) -> showPopup(v,x,y));
		textPaint.setTextSize(AndroidUtilities.sp(15));
	}

	private void onExpandClick(View v) {
		if (!expanded) {
			// Integer.MAX_VALUE removes the line limit, so the full text shows.
			contentText.setMaxLines(Integer.MAX_VALUE);
			expandText.setText(LocaleController.getString("Collapse", R.string.Collapse));
			setExpanded(true);
		} else {
			contentText.setMaxLines(maxLines);
			expandText.setText(LocaleController.getString("FullText", R.string.FullText));
			setExpanded(false);
		}
		if (expandListener != null) {
			// The listener receives the state after the toggle.
			expandListener.onExpandChanged(isExpanded());
		}
	}

	private void showPopup(View v,int x,int y) {
		if(popupEnabled) {
			// With TOP|LEFT gravity, the popup's top-left corner is 50dp left of and 50dp above
			// the press point. Example: a press at (400, 900) at density 3 puts it at (250, 750).
			copyPopup.showAtLocation(v, Gravity.TOP|Gravity.LEFT, x-AndroidUtilities.dp(50), y-AndroidUtilities.dp(50));
			contentText.setBackgroundColor(Theme.getColor(Theme.key_selectedBackground));
		}
	}

	private void shareContent() {
		// The view's context must be a LaunchActivity, or this cast throws ClassCastException.
		LaunchActivity activity=(LaunchActivity) getContext();
		MomentMediaHelper.getInstance().shareTextToMoments(activity,contentText.getText().toString());
	}

	public MomentContentView(Context context) {
		super(context);
		initView();
	}

	public MomentContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MomentContentView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * This sets the same listener slot as setOnTextClickListener, so whichever is called last
	 * wins.
	 */
	public void setContentClickListener(OnClickListener l) {
		contentText.setOnClickListener(l);
	}

	public BackupImageView getImageView() {
		return imageView;
	}

	/** A tap on the moment's text. */
	public void setOnTextClickListener(View.OnClickListener listener) {
		contentText.setOnClickListener(listener);
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setContentTextColor(int color) {
		contentText.setTextColor(color);
	}

	/**
	 * Only stores the flag. The line limit and label change at the next setContent or toggle tap.
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setExpandListener(ExpandListener expandListener) {
		this.expandListener = expandListener;
	}

	public void setTextSelectable(boolean selectable){
		// Selection is set up only when it is enabled; passing false does not undo an earlier
		// initSelection.
		contentText.setSelectionEnabled(selectable);
		if(selectable) {
			contentText.initSelection();
		}
	}

	/** True hides the preview picture a link in the text would show. */
	public void setDisableLinkPreviews(boolean disable) {
		// Passing false does not make a hidden image visible again.
		if (disable) {
			imageView.setVisibility(GONE);
		}
	}

	public void setPopupEnabled(boolean popupEnabled){
		this.popupEnabled = popupEnabled;
	}
	public void setContent(final CharSequence content) {
		if (maxLines > 0) {
			int count = countLines(content);
			// Example: text that measures 8 lines is folded to 6 lines with the full-text label,
			// unless expanded is set. Text that measures 4 lines shows in full, and the toggle is
			// hidden.
			if (count > 6) {
				contentText.setMaxLines(maxLines);
				expandText.setVisibility(VISIBLE);
				if (expanded) {
					contentText.setMaxLines(Integer.MAX_VALUE);
					expandText.setText(LocaleController.getString("Collapse", R.string.Collapse));
				} else {
					contentText.setMaxLines(maxLines);
					expandText.setText(LocaleController.getString("FullText", R.string.FullText));
				}
			} else {
				contentText.setMaxLines(Integer.MAX_VALUE);
				expandText.setVisibility(GONE);
			}
		}

		// A SPANNABLE buffer lets the movement method set afterwards act on spans in the text.
		contentText.setText(content, TextView.BufferType.SPANNABLE);
		contentText.setMovementMethod(MomentMovementMethods.getInstance());
	}

	public void setContentColor(int color) {
		contentText.setTextColor(color);
	}

	public void setExpandTextColor(int color) {
		expandText.setTextColor(color);
	}

	public void setTypeface(Typeface tf) {
		contentText.setTypeface(tf);
	}


	public void setUpdateStatus(String status){
		// A null or empty status hides the line entirely.
		if(TextUtils.isEmpty(status)){
			updateStatusText.setVisibility(GONE);
		}else {
			updateStatusText.setVisibility(VISIBLE);
			updateStatusText.setText(status);
		}
	}
}
