/*
 * Can only be built through Builder, which collects the start date and listener. The constructor
 * wires the system picker so that choosing a date builds that day's UTC midnight, then calls
 * onDateSet with its seconds, then onDatesSet with a 1-based month. A cancelled dialog calls
 * onCancel instead. A null listener means neither event reports anything.
 */
package org.normebex.ui.components.DatePicker;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

/** The system date picker that reports the date chosen as year, month (1 to 12) and day, and as seconds. */
public class DatePickerDialog2 extends DatePickerDialog {

    public interface OnDateSetListener {
        /** The date chosen, in seconds of its UTC midnight. */
        void onDateSet(long ts);

        /** The date chosen: year, month (1 to 12), day. */
        void onDatesSet(int[] dates);

        void onCancel();
    }

    private DatePickerDialog2(Context context, OnDateSetListener listener, int year, int month, int day) {
        super(context, (view, y, m, d) -> {
            if (listener != null) {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                // clear() zeroes the time-of-day fields, so the result is exactly midnight and not
                // the current time on that day.
                calendar.clear();
                // The picker's month is 0-based, as Calendar's is, so it is passed unchanged here
                // and only gets 1 added for onDatesSet.
                calendar.set(y, m, d);
                listener.onDateSet(calendar.getTimeInMillis() / 1000L);
                listener.onDatesSet(new int[]{y, m + 1, d});
            }
        }, year, month, day);
        setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    public static class Builder {
        private final Context context;
        private OnDateSetListener listener;
        private int year = 1990;
        /**
         * The month starts at 0 because the system picker counts months from 0.
         */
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

        /** The month, 0 to 11. */
        public Builder setMonth(int month) {
            this.month = month;
            return this;
        }

        public Builder setDay(int day) {
            this.day = day;
            return this;
        }

        /**
         * The listener may be null, and then picking or cancelling reports nothing.
         */
        public DatePickerDialog2 build() {
            return new DatePickerDialog2(context, listener, year, month, day);
        }
    }
}
