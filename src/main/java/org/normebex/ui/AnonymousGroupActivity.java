package org.normebex.ui;

import android.os.Bundle;

import org.normebex.ui.ActionBar.BaseFragment;

/**
 * Making an anonymous group: the member picker of a plain group, whose last step makes the group
 * anonymous (the "isAnonymousGroup" argument it was opened with goes on to that step).
 */
public class AnonymousGroupActivity extends GroupCreateActivity {

    public AnonymousGroupActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean presentFragment(BaseFragment fragment) {
        if (fragment instanceof GroupCreateFinalFragment && fragment.getArguments() != null) {
            fragment.getArguments().putBoolean("isAnonymousGroup", getArguments().getBoolean("isAnonymousGroup", false));
        }
        return super.presentFragment(fragment);
    }
}
