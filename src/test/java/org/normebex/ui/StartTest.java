package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.ui.tatologin.TatoLoginFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsLaunchActivityWithItsFragmentStack() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
        assertNotNull(launch.getActionBarLayout());
        android.view.ViewGroup content = launch.findViewById(android.R.id.content);
        assertEquals(launch.getActionBarLayout(), content.getChildAt(0));
        // A fresh install has no logged-in account: the login screen shows, on its welcome step.
        assertTrue(launch.getLastFragment() instanceof TatoLoginFragment);
        assertTrue(launch.getLastFragment().getFragmentView().isShown());
    }
}
