/*
 * Shows a bio text with tappable links, an optional title above it and an optional action button
 * below it. setText measures the text; when it runs past three lines, it builds a collapsed
 * three-line version ending in "..." and shows an arrow button. The arrow toggles between the
 * collapsed and expanded texts, and each toggle calls expandListener. A long press copies the
 * plain text, and a divider is drawn at the bottom when enabled.
 */
package org.normebex.ui.chat.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.browser.BrowserLauncher;
import org.normebex.messenger.browser.DrawableUtils;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.LayoutUtils;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.moment.messenger.LinkResult;
import org.normebex.ui.moment.messenger.LinkType;
import org.normebex.ui.moment.messenger.LinkResultFilter;
import org.normebex.ui.moment.messenger.MomentMediaHelper;
import org.normebex.ui.moment.messenger.TextLinkProcessor;

import x260ky.m720gs.a2m0t.wz00h.R;

public class ExpandableBioView extends FrameLayout{
	
	private TextView textView;
	private TextView titleView;
	private LinearLayout container;
	private FrameLayout expandButton;
	private ImageView arrowView;
	private TextView actionButton;
	/**
	 * Built by setText: collapsedText holds the first three lines cut short with "...", and
	 * expandedText holds the whole linked text plus a transparent suffix.
	 */
	private SpannableStringBuilder collapsedText;
	private SpannableStringBuilder expandedText;
	private boolean expanded;
	private boolean canExpand;
	private boolean showDivider;
	private StaticLayout staticLayout;
	private Runnable expandListener;
    private TextLinkProcessor linkFormatter;
	/**
	 * Plain text from the last setText call. It is compared to decide whether the text is new, and
	 * it is what a long press copies.
	 */
	private String rawText;

	public ExpandableBioView(@NonNull Context context){
		super(context);
		// A FrameLayout skips onDraw by default; without this line the divider in onDraw would
		// never appear.
		setWillNotDraw(false);

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(5), AndroidUtilities.dp(16), AndroidUtilities.dp(5));

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		titleView.setTextColor(Theme.getColor("key_010101_ffffff"));
		titleView.setVisibility(GONE);
		textView = LayoutUtils.addTextView(container, titleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 0, 0), context);

		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		textView.setTextColor(Theme.getColor("key_010101_ffffff"));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		container.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 0, 0));
		addView(container, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		container.setOnLongClickListener(this::onTextLongClick);

		expandButton = new FrameLayout(context);

		arrowView = new ImageView(context);
		arrowView.setImageResource(R.drawable.icon_list_arrow_unfold);

		expandButton.addView(arrowView, LayoutHelper.createFrame(20, LayoutParams.WRAP_CONTENT, Gravity.LEFT, 0, 0, 0, 0));
		addView(expandButton, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
		expandButton.setOnClickListener(this::onArrowClick);
		// Stays hidden until setText finds more than three lines.
		expandButton.setVisibility(GONE);
		linkFormatter = new TextLinkProcessor(context);
        linkFormatter.setListener(new LinkResultFilter() {

				@Override
				public boolean matches(@NonNull LinkResult r) {
					// Only INTERNAL and WEB links are opened here, through BrowserLauncher, and
					// reported as matched; any other type returns false.
					if (r.getType() == LinkType.INTERNAL || r.getType() == LinkType.WEB) {
						BrowserLauncher.open(context, r.getOriginal());
                        return true;
					}
                    return false;
				}
			});
	}

	/**
	 * Relies on setText having built collapsedText. The rotation resets the arrow to its unfolded
	 * angle.
	 */
	private void collapse(){
		expanded = false;
		textView.setText(collapsedText);
		arrowView.setRotation(0);
		if(expandListener != null){
			expandListener.run();
		}
	}

	private void expand(){
		expanded = true;
		arrowView.setRotation(180);
		textView.setText(expandedText);
		if(expandListener != null){
			expandListener.run();
		}
	}

	/**
	 * Copies rawText without link spans and consumes the long press. Before any setText call,
	 * rawText is null.
	 */
	private boolean onTextLongClick(View v) {
		MomentMediaHelper.getInstance().copyToClipboard(rawText);
		return true;
	}

	private void onArrowClick(View v) {
		if(expanded){
			collapse();
		}else{
			expand();
		}
	}

	private void setTextRightMargin(int dp){
		if(textView != null){
			// The cast assumes textView sits in a LinearLayout, as it does inside container.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)textView.getLayoutParams();
			lp.rightMargin = AndroidUtilities.dp(dp);
			textView.setLayoutParams(lp);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		return super.dispatchTouchEvent(ev);
	}

	public TextView getTextView(){
		return textView;
	}

	/**
	 * Null or empty text hides an existing button and returns. Otherwise the button is created
	 * once, placed in container below the text, and reused by later calls with new text and
	 * listener.
	 */
	public void setActionButton(String text, OnClickListener listener){
		if(TextUtils.isEmpty(text)){
			if(actionButton != null){
				actionButton.setVisibility(GONE);
			}
			return;
		}
		
		if(actionButton == null){
			actionButton = new TextView(getContext());
			actionButton.setTextColor(Color.WHITE);
			actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			actionButton.setGravity(Gravity.CENTER);
			actionButton.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setCornerRadius(DrawableUtils.applyColorAndGetRadius(Theme.actionButtonColor, gradientDrawable, 10));
			actionButton.setBackground(gradientDrawable);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48));
			lp.topMargin = AndroidUtilities.dp(12);
			lp.bottomMargin = AndroidUtilities.dp(8);
			container.addView(actionButton, lp);
		}
		actionButton.setVisibility(VISIBLE);
		actionButton.setText(text);
		actionButton.setOnClickListener(listener);
	}

	/**
	 * Must be set before setText, which checks it when deciding whether to measure and fold.
	 */
	public void setCanExpand(boolean value){
		canExpand = value;
	}

	public void setShowDivider(Boolean value){
		showDivider = value;
	}

	public void setExpandListener(Runnable listener){
		expandListener = listener;
	}

	/**
	 * A null or empty title leaves the title's visibility and text unchanged.
	 */
	public void setTitle(String title){
		if(!TextUtils.isEmpty(title)){
			titleView.setVisibility(VISIBLE);
			titleView.setText(title);
		}
	}

	/**
	 * The text must not be null. The first call always counts as new, because rawText starts out
	 * null.
	 */
	public void setText(CharSequence text){
		boolean newText = !text.toString().equals(rawText);
		rawText = text.toString();
		expandedText = linkFormatter.buildLinkedText(rawText);
		// New text is always measured; the same text again only while collapsed, so a rebind keeps
		// the user's expansion. Short text sets expanded to true.
		if(canExpand && (!expanded || newText)){
			// Measures against the screen width minus 64dp; for example, 1080px at density 3 gives
			// 1080 - 192 = 888px.
			staticLayout = new StaticLayout(
				text,
				textView.getPaint(),
				AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dp(64),
				Layout.Alignment.ALIGN_NORMAL,
				1,
				0,
				false
			);
			if(staticLayout.getLineCount() > 3){
				expandButton.setVisibility(VISIBLE);
				expanded = false;
				arrowView.setRotation(0);
				// Cuts three characters before the end of the third line to make room for "...".
				// If line index 2 ends at offset 120, characters 0 to 116 are kept.
				collapsedText = linkFormatter.buildLinkedText(text.toString().subSequence(0, staticLayout.getLineEnd(2) - 3).toString()).append("...");
				// Reassigning text makes the final setText below show the collapsed version.
				text = collapsedText.toString();
				// transparent trailing characters appended to the expanded text
				SpannableString arrowSpan = new SpannableString("123");
				arrowSpan.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, arrowSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				expandedText.append(arrowSpan);
			}else{
				expandButton.setVisibility(GONE);
				expanded = true;
			}
		}

		// Without folding, this shows the full text with links. When the same text arrives while
		// expanded, collapsedText stays from the earlier measurement.
		textView.setText(linkFormatter.buildLinkedText(text.toString()));
	}

	@Override
	protected void onDraw(@NonNull Canvas canvas){
		super.onDraw(canvas);
		if(showDivider){
			// Drawn along the bottom pixel row, from 16dp to the right edge.
			canvas.drawLine(AndroidUtilities.dpf(16), getHeight() - 1, getWidth(), getHeight() - 1, Theme.dividerPaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		boolean result = super.onInterceptTouchEvent(ev);
		if(result){
			// Once this view takes a gesture, the parent is told not to intercept it.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return result;
	}
	
}
