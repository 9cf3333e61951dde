/*
 * Dialog button handler for declining the ownership-transfer hint; it removes the given
 * GroupListFragment from the fragment stack.
 */
package org.normebex.ui.Contact;

import android.content.DialogInterface;

class TransferCancelClickListener implements DialogInterface.OnClickListener {
	final GroupListFragment fragment;

	TransferCancelClickListener(final GroupListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.fragment.removeSelfFromStack();
	}
}
