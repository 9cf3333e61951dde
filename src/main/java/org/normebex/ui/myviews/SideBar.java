/*
 * A vertical index strip that draws a list of letters in equal slices of its height and maps
 * touches to those slices. While a finger is down, each move to a new slice notifies the listener
 * and shows the letter in an optional dialog TextView; lifting or cancelling clears the highlight
 * and hides the dialog. currentIndex is the state shared by touch handling and drawing, and -1
 * means nothing is selected.
 */
package org.normebex.ui.myviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

public class SideBar extends View {
    private LetterChangedListener listener;
    /**
     * Replaced, not copied, by setLetters; the drawing and touch code read the current list each
     * time.
     */
    public ArrayList<String> letters = new ArrayList<>();
    private TextView dialogView;
    private int currentIndex = -1;

    private Paint paint = new Paint();


    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLetters(ArrayList<String> letters) {
        this.letters = letters;
    }

    public void setOnLetterChangedListener(LetterChangedListener listener) {
        this.listener = listener;
    }

    public void setDialogView(TextView dialogView) {
        this.dialogView = dialogView;

    }

    @Override
    @SuppressLint("NewApi")
    public boolean dispatchTouchEvent(MotionEvent event) {
        int i = event.getAction();
        float y = event.getY();
        int oldChoose = currentIndex;
        LetterChangedListener listener = this.listener;
        // Maps the touch height to a slice index. For example, with a height of 520 and 26
        // letters, y=100 gives 100/520*26 = 5.0, which is index 5. Points below the bottom give
        // indexes past the end and are ignored below. Small negative y truncates to 0.
        final int c = (int) (y / getHeight() * letters.size());

        switch (i) {
            // ACTION_UP and ACTION_CANCEL clear the highlight and hide the dialog. Every other
            // action is handled as a press.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Clears the pressed background, but the 0.7 alpha set on press stays.
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                currentIndex = -1;
                invalidate();
                if (dialogView != null) {
                    dialogView.setVisibility(INVISIBLE);
                }
                break;
            }
            default: {
                setBackgroundResource(R.drawable.sidebar_background);
                setAlpha(0.7f);
                // The listener fires only when the slice changes, so dragging within one letter
                // does not repeat the call.
                if (oldChoose != c) {
                    if (c >= 0 && c < letters.size()) {
                        if (listener != null) {
                            listener.onLetterChanged(letters.get(c));
                        }
                        if (dialogView != null) {
                            dialogView.setText(letters.get(c));
                            dialogView.setVisibility(VISIBLE);
                        }
                        currentIndex = c;
                        invalidate();
                    }
                }
                break;
            }
        }
        // Every event is consumed, so the strip keeps receiving the whole gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.size() <= 0) return;
        int height = getHeight();
        int width = getWidth();
        // Integer slice height, e.g. 520/26 = 20. Any remainder leaves unused space at the bottom.
        int singleIndexHeightRegion = height / (letters.size());
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(getResources().getColor(R.color.gray));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(20);
            if (i == currentIndex) {
                paint.setColor(getResources().getColor(R.color.yellow));
                paint.setFakeBoldText(true);
            }
            float xPos = width / 2 - paint.measureText(letters.get(i)) / 2;
            // The baseline is at the bottom of slice i, e.g. 20, 40, 60 for a 20px slice.
            float yPos = (singleIndexHeightRegion * i + singleIndexHeightRegion);
            canvas.drawText(letters.get(i), xPos, yPos, paint);
            // Resetting clears the highlight colour and fake bold, so they apply only to the
            // current letter.
            paint.reset();
        }
    }

    public interface LetterChangedListener {
        void onLetterChanged(String letter);
    }
}
