/*
 * Dialog button handler for the ownership-transfer hint; it opens PasscodeSetupFragment with
 * argument 0 on top of the given GroupListFragment.
 */
package org.normebex.ui.Contact;

import android.content.DialogInterface;

import org.normebex.ui.TowStep.PasscodeSetupFragment;

class TransferHintClickListener implements DialogInterface.OnClickListener {
	final GroupListFragment fragment;

	TransferHintClickListener(final GroupListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.fragment.presentFragment(new PasscodeSetupFragment(0 ));
	}
}
