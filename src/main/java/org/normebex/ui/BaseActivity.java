/*
 * Activity base whose onCreate calls AndroidUtilities.lockOrientation on itself right after
 * FragmentActivity setup, so subclasses that call super.onCreate get the same.
 */
package org.normebex.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import org.normebex.messenger.AndroidUtilities;

public class BaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtilities.lockOrientation(this);
    }
}
