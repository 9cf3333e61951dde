package org.normebex.messenger;

/** The name some screens give a DispatchQueue. */
public class TaskQueue extends DispatchQueue {

    public TaskQueue(String threadName) {
        super(threadName);
    }
}
