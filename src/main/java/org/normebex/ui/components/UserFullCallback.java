package org.normebex.ui.components;

import org.normebex.tgnet.RequestCallback;

/**
 * Receives a user's full profile once MessagesController.loadFullUser has it (o[0] is the
 * TLRPC2.UserFull); onUserFullError takes the text of a refusal.
 */
public interface UserFullCallback extends RequestCallback {

    void onUserFull(Object... o);

    default void onUserFullError(String message) {
    }

    @Override
    default void onSuccess(Object... args) {
        onUserFull(args);
    }
}
