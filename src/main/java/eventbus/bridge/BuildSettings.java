package eventbus.bridge;

/**
 * Build constants of the Android event bus components.
 */
public final class BuildSettings {

    public static final String LIBRARY_PACKAGE = "org.greenrobot.eventbus.android";
    public static final String BUILD_TYPE = "release";

    /**
     * Compile-time constant, so code behind DEBUG checks is dropped in this build.
     */
    public static final boolean DEBUG = false;
}
