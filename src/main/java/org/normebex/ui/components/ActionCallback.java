package org.normebex.ui.components;

/** An action a cell runs for its owner, with whatever the action produced. */
public interface ActionCallback {
    void run(Object... args);
}
