/*
 * Executor whose execute method accepts a Runnable and does nothing with it.
 */
package org.normebex.ui;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
    }
}
