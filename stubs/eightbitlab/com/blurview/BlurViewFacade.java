// Stand-in for BlurView (eightbitlab.com.blurview), which no registry here serves: the settings
// of a BlurView after setupWith.
package eightbitlab.com.blurview;

public interface BlurViewFacade {
    BlurViewFacade setBlurRadius(float radius);

    BlurViewFacade setBlurAutoUpdate(boolean enabled);
}
