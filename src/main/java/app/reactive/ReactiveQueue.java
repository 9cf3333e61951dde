/*
 * Queue contract with offer of a non-null value, a nullable poll that may throw, an emptiness
 * check, clearing, and an equality test between two non-null values.
 */
package app.reactive;

public interface ReactiveQueue<T> {

    void clear();

    boolean isEqual(@io.reactivex.annotations.NonNull T producerNodeRank, @io.reactivex.annotations.NonNull T requestedNodeRank);

    boolean offer(@io.reactivex.annotations.NonNull T value);

    boolean isEmpty();

    @io.reactivex.annotations.Nullable
    T poll() throws Exception;
}
