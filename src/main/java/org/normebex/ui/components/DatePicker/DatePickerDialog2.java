package org.normebex.ui.components.DatePicker;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;

/**
 * The platform date picker dialog, built with the day it starts at; its positive button reports
 * the picked day to the listener as a time in seconds and as year, month (1-12) and day.
 */
public class DatePickerDialog2 extends DatePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(long ts);

        void onDatesSet(int[] dates);

        void onCancel();
    }

    private final OnDateSetListener listener;

    private DatePickerDialog2(Context context, OnDateSetListener listener, int year, int month, int day) {
        super(context, null, year, month, day);
        this.listener = listener;
        setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && listener != null) {
            android.widget.DatePicker picker = getDatePicker();
            picker.clearFocus();
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            listener.onDateSet(calendar.getTimeInMillis() / 1000);
            listener.onDatesSet(new int[]{picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()});
        } else if (which == BUTTON_NEGATIVE && listener != null) {
            listener.onCancel();
        }
        super.onClick(dialog, which);
    }

    public static class Builder {
        private final Context context;
        private OnDateSetListener listener;
        private int year = 1990;
        private int month;
        private int day = 1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(OnDateSetListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setYear(int year) {
            this.year = year;
            return this;
        }

        /** The month, 0-11. */
        public Builder setMonth(int month) {
            this.month = month;
            return this;
        }

        public Builder setDay(int day) {
            this.day = day;
            return this;
        }

        public DatePickerDialog2 build() {
            return new DatePickerDialog2(context, listener, year, month, day);
        }
    }
}
