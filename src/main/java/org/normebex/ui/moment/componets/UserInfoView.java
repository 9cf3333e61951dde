/*
 * Builds its layout in code: a round 28dp avatar on the left and, beside it, a column with the
 * name and date on one line and the content below. Each setter fills one part, and a null user,
 * name or content leaves the earlier value in place. Times are given in seconds and formatted with
 * the locale's date formatter.
 */
package org.normebex.ui.moment.componets;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.moment.componets.spannable.SpannableTextView;

import x260ky.m720gs.a2m0t.wz00h.R;

public class UserInfoView extends FrameLayout {
	private BackupImageView avatarImage;
	private TextView nameText;
	private SpannableTextView contentText;
	private TextView dateText;
	private Context context;

	public UserInfoView(@NonNull Context context) {
		super(context);
		this.context = context;
		// Padding is 5dp on the left, 3dp at top and bottom, and 0 on the right.
		setPadding(AndroidUtilities.dp(5), AndroidUtilities.dp(3), AndroidUtilities.dp(0), AndroidUtilities.dp(3));
		avatarImage = new BackupImageView(context);
		// The 14dp corner radius is half of the 28dp size, which makes the avatar a circle.
		addView(avatarImage, LayoutHelper.createFrame(28, 28, Gravity.LEFT, 0, 4, 0, 4));
		avatarImage.setRoundRadius(AndroidUtilities.dp(14));
		LinearLayout contentLayout = new LinearLayout(context);
		// The 35dp left margin clears the 28dp avatar and leaves a 7dp gap.
		addView(contentLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 35, 0, 0, 0));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// A FrameLayout lets the name sit on the left and the date on the right of the same line.
		FrameLayout layout=new FrameLayout(context);
		contentLayout.addView(layout,LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		nameText = new TextView(context);
		nameText.setEllipsize(TextUtils.TruncateAt.END);
		nameText.setLines(1);
		layout.addView(nameText, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 0, 2, 0, 0));
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.px24));
		nameText.setTextColor(Theme.getColor("moment_commentNameColor"));

		dateText=new TextView(context);
		layout.addView(dateText, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.RIGHT,0,2,5,0));
		dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.px22));
		dateText.setTextColor(Theme.getColor("moment_dateTextColor"));

		contentText = new SpannableTextView(context);
		contentLayout.addView(contentText, LayoutHelper.createLinearWithGravity(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 0, 2, 0, 0));
		contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.px24));
		// Not focusable, so the content text does not take focus.
		contentText.setFocusable(false);
		contentText.setTextColor(Theme.getColor("moment_commentContentColor"));
	}

	public BackupImageView getAvatarImage() {
		return avatarImage;
	}

	public SpannableTextView getContentText() {
		return contentText;
	}

	public TextView getNameText() {
		return nameText;
	}

	public void setUser(TLRPC.User user){
		if(user != null){
			TLRPC.FileLocation photoPath = null;
			// Without a photo, photoPath stays null and the image view shows the AvatarDrawable
			// built from the user.
			if (user.photo != null) {
				photoPath = user.photo.photo_small;
			}
			AvatarDrawable mAvatarDrawable = new AvatarDrawable(user, false, true);
			avatarImage.setImage(photoPath, "50_50", mAvatarDrawable);
		}
	}

	public void setContent(SpannableStringBuilder content){
		if(content!=null){
			contentText.setText(content);
		}
	}

	public void setTime(long time){
		// Converts seconds to milliseconds; the 1000L keeps the multiplication in long arithmetic.
		// Example: 90 becomes 90000.
		dateText.setText(LocaleController.getInstance().dateFormatter.format(time*1000L));
	}

	public void setName(SpannableStringBuilder name){
		if(name!=null){
			nameText.setText(name);
		}
	}
	public void setContentVisibility(int type){
		// Only type 1 hides the content; 0 and every other value show it.
		if(type == 1){
			contentText.setVisibility(GONE);
		}else if(type == 0){
			contentText.setVisibility(VISIBLE);
		}else{
			contentText.setVisibility(VISIBLE);
		}
	}
}
