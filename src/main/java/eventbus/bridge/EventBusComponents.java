/*
 * Holds the logger and main-thread support for EventBus, and keeps one shared instance that is
 * built once when the class loads.
 */
package eventbus.bridge;

import org.greenrobot.eventbus.Logger;
import org.greenrobot.eventbus.MainThreadSupport;

public abstract class EventBusComponents {

    public final Logger logger;
    public final MainThreadSupport mainThreadSupport;

    /**
     * Null off Android, where no main looper is found, or when createImpl fails; isAvailable
     * reports which case applies.
     */
    private static final EventBusComponents instance =
            ComponentsFactory.isMainLooperAvailable() ? ComponentsFactory.createImpl() : null;

    public EventBusComponents(Logger logger, MainThreadSupport mainThreadSupport) {
        this.logger = logger;
        this.mainThreadSupport = mainThreadSupport;
    }

    public static boolean isAvailable() {
        return instance != null;
    }

    public static EventBusComponents getInstance() {
        return instance;
    }
}
