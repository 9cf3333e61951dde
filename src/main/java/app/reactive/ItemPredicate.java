/*
 * RxJava Predicate that adds a matches method, so implementers must provide both matches and the
 * inherited test.
 */
package app.reactive;

import io.reactivex.functions.Predicate;

public interface ItemPredicate<T> extends Predicate<T> {

    boolean matches(T item);
}
