package app.reactive;

/**
 * Queue contract used by reactive code. poll may throw as well as return.
 */
public interface ReactiveQueue<T> {

    void clear();

    boolean isEqual(@n6.f_2 T producerNodeRank, @n6.f_2 T requestedNodeRank);

    boolean offer(@n6.f_2 T value);

    boolean isEmpty();

    @n6.g_2
    T poll() throws Exception;
}
