package org.normebex.ui.ActionBar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** Keeps the animators handed to it while they run; each leaves the set when it ends or is cancelled. */
public class AnimationTracker {

    private static final Set<Animator> running = Collections.newSetFromMap(new IdentityHashMap<>());

    public static void track(Animator animator) {
        running.add(animator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running.remove(animation);
            }
        });
    }
}
