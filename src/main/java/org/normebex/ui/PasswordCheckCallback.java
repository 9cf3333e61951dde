package org.normebex.ui;

import org.normebex.ui.ActionBar.BaseFragment;

/**
 * Run when the user confirms the prompt that ending a session needs a verification the account
 * can't give yet: opens account security, where a phone or email is bound or a password set.
 */
public class PasswordCheckCallback implements Runnable {

    private final BaseFragment fragment;

    public PasswordCheckCallback(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.presentFragment(new AccountSecurityFragment());
    }
}
