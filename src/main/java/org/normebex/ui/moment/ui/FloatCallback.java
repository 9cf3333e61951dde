/*
 * Receives the progress values reported while an image downloads and ignores them, always
 * returning null, which stands for Kotlin's Unit.
 */
package org.normebex.ui.moment.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class FloatCallback implements Function1<Float, Unit> {
    final MomentDetailFragment fragment;

    FloatCallback(MomentDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Unit invoke(Float aFloat) {
        return null;
    }
}
