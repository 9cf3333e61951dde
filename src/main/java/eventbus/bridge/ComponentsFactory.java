/*
 * Looks up the Android components class and android.os.Looper by name at runtime, so this code
 * still loads and runs where either is absent, and reports whether each can be used.
 */
package eventbus.bridge;

import java.lang.reflect.InvocationTargetException;

public class ComponentsFactory {

    private static final String ANDROID_COMPONENTS_IMPL = "org.greenrobot.eventbus.android.AndroidComponentsImpl";

    public static boolean isImplAvailable() {
        try {
            Class.forName(ANDROID_COMPONENTS_IMPL);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns null instead of throwing when the class is missing, has no public no-argument
     * constructor, or fails while it is being built.
     */
    public static EventBusComponents createImpl() {
        try {
            Class<?> impl = Class.forName(ANDROID_COMPONENTS_IMPL);
            return (EventBusComponents) impl.getConstructor().newInstance();
        } catch (Throwable e) {
            // Any failure while loading or instantiating means no components
        }
        return null;
    }

    /**
     * Invokes Looper.getMainLooper through reflection; any of the caught reflection failures, or a
     * null looper, gives false.
     */
    public static boolean isMainLooperAvailable() {
        try {
            Class<?> looperClass = Class.forName("android.os.Looper");
            Object mainLooper = looperClass.getDeclaredMethod("getMainLooper").invoke(null);
            return mainLooper != null;
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        return false;
    }

}
