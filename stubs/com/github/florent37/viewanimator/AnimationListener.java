// Stand-in for ViewAnimator (com.github.florent37.viewanimator), which no registry here serves:
// the listener called when an animation ends.
package com.github.florent37.viewanimator;

public class AnimationListener {
    public interface Stop {
        void onStop();
    }
}
