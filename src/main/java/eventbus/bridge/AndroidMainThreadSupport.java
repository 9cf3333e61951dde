/*
 * Tells EventBus whether the caller is on the Android main thread, and builds a poster that
 * delivers events through the main looper.
 */
package eventbus.bridge;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.HandlerPoster;
import org.greenrobot.eventbus.MainThreadSupport;
import org.greenrobot.eventbus.Poster;

/** Main thread support backed by the Android main looper. */
public class AndroidMainThreadSupport implements MainThreadSupport {
  @Override
  public boolean isMainThread() {
      // Looper.myLooper is null on a thread without a looper, so such threads count as off the
      // main thread.
      return Looper.getMainLooper() == Looper.myLooper();
  }

  @Override
  public Poster createPoster(EventBus eventBus) {
    return new HandlerPoster(eventBus, Looper.getMainLooper(), 10);
  }

}
