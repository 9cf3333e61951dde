package org.normebex.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/** An EditText that tells its listener of each delete key event, also when there is nothing left to delete. */
public class DeleteKeyEditText extends EditText {

    public interface OnDeleteKeyListener {
        void onDeleteKey(KeyEvent event);
    }

    private OnDeleteKeyListener onDeleteKeyListener;

    public DeleteKeyEditText(Context context) {
        super(context);
    }

    public DeleteKeyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDeleteKeyListener(OnDeleteKeyListener listener) {
        onDeleteKeyListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && onDeleteKeyListener != null) {
            onDeleteKeyListener.onDeleteKey(event);
        }
        return super.dispatchKeyEvent(event);
    }
}
