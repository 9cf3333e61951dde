package io.dalberia.app.generated.callback;

import android.view.View;

/**
 * Click listener of a binding class: hands each click to the binding with the source id of the view
 * it was set on, so one method of the binding serves every clickable view of its layout.
 */
public final class ClickCallback implements View.OnClickListener {

    final ClickCallbackListener mListener;
    final int mSourceId;

    public ClickCallback(ClickCallbackListener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        mListener._internalCallbackOnClick(mSourceId, callbackArg_0);
    }

    /** A binding implements one of the two methods; each one leads to the other. */
    public interface ClickCallbackListener {
        default void onClick(int sourceId, View callbackArg_0) {
            _internalCallbackOnClick(sourceId, callbackArg_0);
        }

        default void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
            onClick(sourceId, callbackArg_0);
        }
    }
}
