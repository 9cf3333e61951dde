package app.reactive;

import io.reactivex.q_2;

/**
 * Adds a matches test on a single item.
 */
public interface ItemPredicate<T> extends q_2<T> {

    boolean matches(T item);
}
