/*
 * Opens LaunchActivity as soon as it is created.
 */
package org.normebex.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class SplashScreenActivity extends BaseActivity {
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        startActivity(new Intent(SplashScreenActivity.this, LaunchActivity.class));
        // Finishing here drops the splash screen from the back stack.
        finish();
	}

}
