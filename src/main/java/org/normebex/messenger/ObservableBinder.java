/*
 * Applies an RxJava transformer that passes the upstream moments Observable and the given
 * controller to MomentsProtoController.createMomentsObservable.
 */
package org.normebex.messenger;

import io.reactivex.Observable;

public final class ObservableBinder {
    public static Observable bind(MomentsProtoController controller, Observable momentsObservable) {
        return momentsObservable.compose(moments -> {
            return MomentsProtoController.createMomentsObservable(controller, moments);
        });
    }
}
