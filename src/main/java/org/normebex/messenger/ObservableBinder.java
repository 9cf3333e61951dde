package org.normebex.messenger;

import io.reactivex.b0_2;

public final class ObservableBinder {
    public static b0_2 bind(MomentsProtoController controller, b0_2 momentsObservable) {
        // The lambda passes the captured controller and each argument to createMomentsObservable.
        return momentsObservable.r0(moments -> {
            return MomentsProtoController.createMomentsObservable(controller, moments);
        });
    }
}
