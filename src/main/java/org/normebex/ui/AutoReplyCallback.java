/*
 * Turns a reply choice made during a call into a localized canned message. When the choice matches
 * one of the four known positions, it ends the call through the activity and then sends that text
 * as a reply message. The activity, position and audio flag are fixed at construction and read
 * only when sendAutoReply runs.
 */
package org.normebex.ui;

import android.text.TextUtils;

import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.BottomSheet;

import x260ky.m720gs.a2m0t.wz00h.R;

class AutoReplyCallback extends BottomSheet.ActionBarItemListener {

	final VoIPActivity activity;
	final int position;
	final boolean isAudio;
	
	AutoReplyCallback(final VoIPActivity activity, final int position, final boolean isAudio) {
		super();
		
		this.activity = activity;
		this.position = position;
		this.isAudio = isAudio;
	}
	
	// Sends the canned reply chosen by position; unknown positions send nothing
	@Override
	public void sendAutoReply()
	{
		// Positions outside 1 to 4 leave this empty, and so does a localized string that resolves
		// to empty text.
		String autoreplyWhen = "";
		switch (position) {
			case 1:
				autoreplyWhen = LocaleController.getString("inconvenientToAnswerPhone", R.string.inconvenientToAnswerPhone);
				break;
			case 2:
				autoreplyWhen = LocaleController.getString("replyYourPhoneMoment", R.string.replyYourPhoneMoment);
				break;
			case 3:
				autoreplyWhen = LocaleController.getString("arriveMoment", R.string.arriveMoment);
				break;
			case 4:
				autoreplyWhen = LocaleController.getString("onTheRoad", R.string.onTheRoad);
				break;
				
		}
		if (!TextUtils.isEmpty(autoreplyWhen)) {
			// The line is closed before the reply is sent, and isAudio is passed through
			// unchanged.
			activity.closeLine(isAudio);
			activity.sendReplyMessage(autoreplyWhen);
		}
	}
	
}
