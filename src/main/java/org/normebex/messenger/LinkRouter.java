package org.normebex.messenger;

import android.net.Uri;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Hands the links the app is opened with (deep links) to the main screen. A link that comes
 * before the screen is listening waits until start().
 */
public class LinkRouter {

    private static volatile LinkRouter instance;

    private final ArrayList<Uri> pending = new ArrayList<>();
    private Consumer<Uri> callback;
    private boolean started;

    public static LinkRouter getInstance() {
        LinkRouter local = instance;
        if (local == null) {
            synchronized (LinkRouter.class) {
                local = instance;
                if (local == null) {
                    instance = local = new LinkRouter();
                }
            }
        }
        return local;
    }

    public synchronized void setCallback(Consumer<Uri> callback) {
        this.callback = callback;
    }

    /** Delivers the links that waited, then each new one as it comes. */
    public void start() {
        ArrayList<Uri> links;
        Consumer<Uri> target;
        synchronized (this) {
            started = true;
            target = callback;
            if (target == null) {
                return;
            }
            links = new ArrayList<>(pending);
            pending.clear();
        }
        for (Uri uri : links) {
            target.accept(uri);
        }
    }

    /** A link to open: delivered now when the screen listens, else kept for start(). */
    public void route(Uri uri) {
        Consumer<Uri> target;
        synchronized (this) {
            target = started ? callback : null;
            if (target == null) {
                pending.add(uri);
                return;
            }
        }
        target.accept(uri);
    }
}
