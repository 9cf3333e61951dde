package org.normebex.messenger;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import org.normebex.tgnet.TLRPC;

/**
 * A floating window over other screens (it needs the overlay permission), showing the chat or the
 * user it stands for; subclasses make its view.
 */
public abstract class FloatingBase {

    protected TLRPC.Chat chat;
    protected TLRPC.User user;

    public abstract View createView();

    public TLRPC.Chat getChat() {
        return chat;
    }

    public TLRPC.User getUser() {
        return user;
    }

    private WindowManager getWindowManager() {
        return (WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /** An overlay window's parameters: wrapping its content, taking no focus, translucent. */
    protected WindowManager.LayoutParams createLayoutParams() {
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    }

    /** The avatar's window: placed from the top left, x and y moved by dragging. */
    protected WindowManager.LayoutParams createAvatarLayoutParams() {
        WindowManager.LayoutParams params = createLayoutParams();
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }

    protected void addWindowView(View view, WindowManager.LayoutParams params) {
        getWindowManager().addView(view, params);
    }

    protected void updateWindowParams(View view, WindowManager.LayoutParams params) {
        if (view.isAttachedToWindow()) {
            getWindowManager().updateViewLayout(view, params);
        }
    }
}
