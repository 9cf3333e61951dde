/*
 * Builds LayoutParams for FrameLayout, LinearLayout, RelativeLayout and plain ViewGroup from sizes
 * and margins given in dp. Most methods just forward, sometimes through one or two other
 * overloads, to a few builders: the seven-argument createFrame with an int width, the
 * eight-argument createLinear, the seven-argument createRelative, createLayoutParams and
 * createLinear(int, float). Those builders send each size through getSize and each margin through
 * AndroidUtilities.dp. createFrameWithInts then overwrites the margins with raw values. Each call
 * returns a new params object.
 */
package org.normebex.ui.components;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.normebex.messenger.AndroidUtilities;

/**
 * Layout parameters in dp. Sizes of MATCH_PARENT and WRAP_CONTENT pass through; other sizes and all
 * margins are dp. The other names are the ones the callers use for the same parameters.
 */
public class LayoutHelper {

    /**
     * These equal the platform's ViewGroup.LayoutParams.MATCH_PARENT (-1) and WRAP_CONTENT (-2).
     * Because getSize lets any negative size through unchanged, they reach the platform
     * constructors as the platform's own constants.
     */
    public static final int MATCH_PARENT = -1;
    public static final int WRAP_CONTENT = -2;

    private static int getSize(float size) {
        // Negative sizes come back as they are, so -2 stays WRAP_CONTENT. A negative value such as
        // -3 would also pass through raw. Every other size, zero included, goes through
        // AndroidUtilities.dp. The parameter is a float, so a size like 0.5f reaches
        // AndroidUtilities.dp whole rather than being cut to 0 first.
        return (int) (size < 0 ? size : AndroidUtilities.dp(size));
    }

    /** For Kotlin callers that pass both sizes as Int. */
    public static FrameLayout.LayoutParams createFrame(int width, int height) {
        // The cast picks the (int, float) overload. An uncast int height would resolve to this
        // same method and recurse until the stack overflows.
        return createFrame(width, (float) height);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height) {
        // Fills in NO_GRAVITY and four zero margins for the seven-argument builder.
        return createFrame(width, height, Gravity.NO_GRAVITY, 0, 0, 0, 0);
    }

    /** The same with a whole-dp height, as the Kotlin callers pass it. */
    public static FrameLayout.LayoutParams createFrame(int width, int height, int gravity) {
        return createFrame(width, (float) height, gravity);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity) {
        // Example: createFrame(MATCH_PARENT, 48f, Gravity.BOTTOM) gives width -1, height
        // AndroidUtilities.dp(48), bottom gravity and margins of AndroidUtilities.dp(0).
        return createFrame(width, height, gravity, 0, 0, 0, 0);
    }

    /** The same with the width in (whole) dp given as a float. */
    public static FrameLayout.LayoutParams createFrame(float width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        // The width is cut toward zero, so 48.7f becomes 48 and -1f stays MATCH_PARENT. With a
        // float height, the call resolves to the int-width builder below, not back to itself.
        return createFrame((int) width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        // Both sizes go through getSize, so MATCH_PARENT and WRAP_CONTENT survive while 48 becomes
        // AndroidUtilities.dp(48). The gravity places the child inside its FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getSize(width), getSize(height), gravity);
        // Margins always go through AndroidUtilities.dp here; for raw pixel margins a caller needs
        // createFrameWithInts.
        params.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return params;
    }

    /**
     * createFrameWithMargins, createFrameWithGravity, createFrameGravity, createFrameSize,
     * createFrameParams and createScroll add no behaviour of their own. Each fills in NO_GRAVITY
     * and zero margins where they are missing and hands on to the seven-argument createFrame.
     * Their results therefore match createFrame with the same arguments.
     */
    public static FrameLayout.LayoutParams createFrameWithMargins(int width, float height) {
        return createFrame(width, height, Gravity.NO_GRAVITY, 0, 0, 0, 0);
    }

    public static FrameLayout.LayoutParams createFrameWithMargins(int width, float height, int gravity) {
        return createFrame(width, height, gravity, 0, 0, 0, 0);
    }

    public static FrameLayout.LayoutParams createFrameWithMargins(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createFrame(width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static FrameLayout.LayoutParams createFrameWithGravity(int width, float height) {
        return createFrame(width, height, Gravity.NO_GRAVITY, 0, 0, 0, 0);
    }

    public static FrameLayout.LayoutParams createFrameWithGravity(int width, float height, int gravity) {
        return createFrame(width, height, gravity, 0, 0, 0, 0);
    }

    public static FrameLayout.LayoutParams createFrameWithGravity(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createFrame(width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static FrameLayout.LayoutParams createFrameGravity(int width, float height) {
        return createFrame(width, height, Gravity.NO_GRAVITY, 0, 0, 0, 0);
    }

    public static FrameLayout.LayoutParams createFrameGravity(int width, float height, int gravity) {
        return createFrame(width, height, gravity, 0, 0, 0, 0);
    }

    public static FrameLayout.LayoutParams createFrameGravity(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createFrame(width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static FrameLayout.LayoutParams createFrameSize(int width, float height) {
        return createFrame(width, height, Gravity.NO_GRAVITY, 0, 0, 0, 0);
    }

    public static FrameLayout.LayoutParams createFrameParams(int width, float height, int gravity) {
        return createFrame(width, height, gravity, 0, 0, 0, 0);
    }

    public static FrameLayout.LayoutParams createScroll(int width, float height, int gravity) {
        return createFrame(width, height, gravity, 0, 0, 0, 0);
    }

    /**
     * Every Linear form ends in the eight-argument createLinear, defaulting to weight 0,
     * NO_GRAVITY and zero margins.
     */
    public static LinearLayout.LayoutParams createLinear(int width, int height) {
        return createLinear(width, height, 0, Gravity.NO_GRAVITY, 0, 0, 0, 0);
    }

    /**
     * Java picks this int-gravity form over the float-weight one whenever the third argument is an
     * int. So createLinear(0, MATCH_PARENT, 1) sets gravity 1 with weight 0; a weight must be
     * written as a float such as 1f.
     */
    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity) {
        return createLinear(width, height, 0, gravity, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight) {
        return createLinear(width, height, weight, Gravity.NO_GRAVITY, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int gravity) {
        return createLinear(width, height, weight, gravity, 0, 0, 0, 0);
    }

    /**
     * This is the only six-argument form, so int margins as in createLinear(MATCH_PARENT, 48, 16,
     * 0, 16, 0) widen to floats and land here.
     */
    public static LinearLayout.LayoutParams createLinear(int width, int height, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createLinear(width, height, 0, Gravity.NO_GRAVITY, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    /**
     * Seven arguments with an int third one resolve here or to the all-int form below, never to
     * the weight form, because int is the closer match.
     */
    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createLinear(width, height, 0, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    /** The same with whole-dp margins, as the Kotlin callers pass them. */
    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        // Casting the margins to float selects the form above. Without the casts, the call would
        // choose this method again and never return.
        return createLinear(width, height, gravity, (float) leftMargin, (float) topMargin, (float) rightMargin, (float) bottomMargin);
    }

    /**
     * Reached when the third argument is a float. For example, createLinear(0, WRAP_CONTENT, 1f,
     * 8, 0, 0, 0) gives weight 1 and a left margin of AndroidUtilities.dp(8).
     */
    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createLinear(width, height, weight, Gravity.NO_GRAVITY, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        // The weight goes straight into the constructor. LinearLayout shares its leftover space
        // among children by weight, and a weight of 0 leaves a child at its own size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getSize(width), getSize(height), weight);
        params.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        // Set after construction because no LinearLayout.LayoutParams constructor takes a gravity.
        // It places this child within its slot in the LinearLayout.
        params.gravity = gravity;
        return params;
    }

    /**
     * The Linear aliases from here to createLinearWeight add no behaviour: each maps onto the
     * eight-argument createLinear, filling in weight 0, NO_GRAVITY or zero margins. The same
     * overload rules hold, so an int third argument is a gravity even in createLinearWeighted and
     * createLinearWeight.
     */
    public static LinearLayout.LayoutParams createLinearWithMargins(int width, int height) {
        return createLinear(width, height, 0, Gravity.NO_GRAVITY, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinearWithMargins(int width, int height, int gravity) {
        return createLinear(width, height, 0, gravity, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinearWithMargins(int width, int height, float weight) {
        return createLinear(width, height, weight, Gravity.NO_GRAVITY, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinearWithMargins(int width, int height, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createLinear(width, height, 0, Gravity.NO_GRAVITY, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinearWithMargins(int width, int height, int gravity, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        // The float casts select the float-margin form below, which keeps this call from
        // recursing.
        return createLinearWithMargins(width, height, gravity, (float) leftMargin, (float) topMargin, (float) rightMargin, (float) bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinearWithMargins(int width, int height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createLinear(width, height, 0, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinearWithMargins(int width, int height, float weight, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createLinear(width, height, weight, Gravity.NO_GRAVITY, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinearWithGravity(int width, int height, int gravity) {
        return createLinear(width, height, 0, gravity, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinearWithGravity(int width, int height, float weight) {
        return createLinear(width, height, weight, Gravity.NO_GRAVITY, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinearWithGravity(int width, int height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createLinear(width, height, 0, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinearWithGravity(int width, int height, float weight, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createLinear(width, height, weight, Gravity.NO_GRAVITY, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinearWeighted(int width, int height, int gravity) {
        return createLinear(width, height, 0, gravity, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinearWeighted(int width, int height, float weight) {
        return createLinear(width, height, weight, Gravity.NO_GRAVITY, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinearWeighted(int width, int height, float weight, int gravity) {
        return createLinear(width, height, weight, gravity, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinearWeighted(int width, int height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createLinear(width, height, 0, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinearWeighted(int width, int height, float weight, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createLinear(width, height, weight, Gravity.NO_GRAVITY, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinearWeighted(int width, int height, float weight, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createLinear(width, height, weight, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinearMargins(int width, int height, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createLinear(width, height, 0, Gravity.NO_GRAVITY, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinearMargins(int width, int height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createLinear(width, height, 0, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinearMargins(int width, int height, float weight, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createLinear(width, height, weight, Gravity.NO_GRAVITY, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinearGravity(int width, int height, int gravity) {
        return createLinear(width, height, 0, gravity, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinearGravity(int width, int height, float weight) {
        return createLinear(width, height, weight, Gravity.NO_GRAVITY, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinearGravity(int width, int height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createLinear(width, height, 0, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinearGravity(int width, int height, float weight, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createLinear(width, height, weight, Gravity.NO_GRAVITY, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    /**
     * Returns LinearLayout params with weight 0 and NO_GRAVITY.
     */
    public static LinearLayout.LayoutParams createParams(int width, int height, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createLinear(width, height, 0, Gravity.NO_GRAVITY, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinearWeight(int width, int height, int gravity) {
        return createLinear(width, height, 0, gravity, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinearWeight(int width, int height, float weight) {
        return createLinear(width, height, weight, Gravity.NO_GRAVITY, 0, 0, 0, 0);
    }

    /**
     * The aliases from here to createFrameWithSize forward unchanged to createFrame or
     * createLinear. createSize gives LinearLayout params; the rest give FrameLayout params.
     */
    public static FrameLayout.LayoutParams createLayout(int width, float height) {
        return createFrame(width, height);
    }

    public static FrameLayout.LayoutParams createCenteredFrame(int width, float height, int gravity) {
        return createFrame(width, height, gravity);
    }

    public static FrameLayout.LayoutParams createGravityFrame(int width, float height, int gravity) {
        return createFrame(width, height, gravity);
    }

    public static FrameLayout.LayoutParams createFrameMargins(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createFrame(width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static FrameLayout.LayoutParams createFrameFull(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createFrame(width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createSize(int width, int height) {
        return createLinear(width, height);
    }

    public static FrameLayout.LayoutParams createFrameWithSize(int width, float height) {
        return createFrame(width, height);
    }

    /** Margins in pixels. */
    public static FrameLayout.LayoutParams createFrameWithInts(int width, float height, int gravity, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        // Builds with zero margins first, then replaces them without AndroidUtilities.dp. So 16
        // here is 16 pixels, while createFrame turns the same 16 into AndroidUtilities.dp(16).
        FrameLayout.LayoutParams params = createFrame(width, height, gravity);
        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        return params;
    }

    public static LinearLayout.LayoutParams createLinearWithGravityAndMargins(int width, int height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        // With an int gravity and float margins, this resolves to the int-gravity createLinear, so
        // the gravity is never read as a weight.
        return createLinear(width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinearParams(int width, int height) {
        return createLinear(width, height);
    }

    public static RelativeLayout.LayoutParams createRelative(float width, float height) {
        // -1 means no parent rule; the seven-argument form skips addRule for it.
        return createRelative(width, height, 0, 0, 0, 0, -1);
    }

    public static RelativeLayout.LayoutParams createRelative(float width, float height, int alignParent) {
        return createRelative(width, height, 0, 0, 0, 0, alignParent);
    }

    /** alignParent is a RelativeLayout rule (such as CENTER_VERTICAL), or -1 for none. */
    public static RelativeLayout.LayoutParams createRelative(float width, float height, int leftMargin, int topMargin, int rightMargin, int bottomMargin, int alignParent) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getSize(width), getSize(height));
        // Any negative alignParent skips addRule. Zero and every positive value are added through
        // the one-argument addRule, which takes no anchor view.
        if (alignParent >= 0) {
            params.addRule(alignParent);
        }
        // These margins are int dp, unlike the float margins of the Frame and Linear forms, and
        // each still goes through AndroidUtilities.dp.
        params.leftMargin = AndroidUtilities.dp(leftMargin);
        params.topMargin = AndroidUtilities.dp(topMargin);
        params.rightMargin = AndroidUtilities.dp(rightMargin);
        params.bottomMargin = AndroidUtilities.dp(bottomMargin);
        return params;
    }

    /** Plain layout params of the width and height, each a size in dp or MATCH_PARENT / WRAP_CONTENT. */
    public static ViewGroup.LayoutParams createLayoutParams(int width, int height) {
        // Plain ViewGroup params hold only the two sizes, with no margins, gravity or weight.
        return new ViewGroup.LayoutParams(getSize(width), getSize(height));
    }

    /** Linear params whose height may be a fraction of a dp, such as a 0.5dp divider. */
    public static LinearLayout.LayoutParams createLinear(int width, float height) {
        // An int height such as 48 picks createLinear(int, int) instead, so this form is reached
        // only with a float height. It sets no margins, weight or gravity itself.
        return new LinearLayout.LayoutParams(getSize(width), getSize(height));
    }

    /** The same with whole-dp sizes, as the Kotlin callers pass them. */
    public static RelativeLayout.LayoutParams createRelative(int width, int height, int alignParent) {
        // The float casts select createRelative(float, float, int); without them this method would
        // call itself.
        return createRelative((float) width, (float) height, alignParent);
    }

    /** The frame forms with the height in whole dp, as Kotlin callers pass it. */
    public static FrameLayout.LayoutParams createFrame(int width, int height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        // The cast hands off to the int-width, float-height builder; an uncast height would
        // recurse here.
        return createFrame(width, (float) height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static FrameLayout.LayoutParams createFrameGravity(int width, int height, int gravity) {
        // The cast selects createFrameGravity(int, float, int) rather than this method.
        return createFrameGravity(width, (float) height, gravity);
    }

    /** The other names the profile screens give createLinear and createFrame. */
    public static LinearLayout.LayoutParams create(int width, int height) {
        return createLinear(width, height);
    }

    public static FrameLayout.LayoutParams createFrameAligned(int width, int height, int gravity) {
        // Goes through createFrame(int, int, int), which casts the height and continues to the
        // float form.
        return createFrame(width, height, gravity);
    }

    public static FrameLayout.LayoutParams createFrameDefault(int width, int height) {
        return createFrame(width, height);
    }

    /** Frame parameters as the record panel's labels name them. */
    public static FrameLayout.LayoutParams createWrapFrame(int width, int height, int gravity) {
        // Gives the same params as createFrame(width, height, gravity); it sets WRAP_CONTENT only
        // if the caller passes it.
        return createFrame(width, (float) height, gravity);
    }

    public static FrameLayout.LayoutParams createWrapFrameWithMargins(int width, int height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createFrame(width, (float) height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }
}
