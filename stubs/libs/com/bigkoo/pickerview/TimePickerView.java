// Stand-in for Android-PickerView's TimePickerView, handing on to Android's pickers: show() opens
// a DatePickerDialog at the set date and, when the type shows hours or minutes, a
// TimePickerDialog after it; the chosen moment goes to the OnTimeSelectListener as a Date.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    private final Builder builder;
    private final Calendar date = Calendar.getInstance();

    private TimePickerView(Builder builder) {
        this.builder = builder;
    }

    public void setDate(Calendar date) {
        this.date.setTimeInMillis(date.getTimeInMillis());
    }

    public void show() {
        final Calendar chosen = (Calendar) date.clone();
        final boolean[] type = builder.type;
        // No seconds are picked: with seconds in the type they keep the set date's value, where
        // the library offers a seconds column.
        if (!type[5]) chosen.set(Calendar.SECOND, 0);
        chosen.set(Calendar.MILLISECOND, 0);
        // The date dialog opens, and its choice is applied, even when the type leaves out year,
        // month and day; the library shows only the columns the type names.
        new DatePickerDialog(builder.context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker datePicker, int year, int month, int dayOfMonth) {
                chosen.set(year, month, dayOfMonth);
                if (!type[3] && !type[4]) {
                    builder.listener.onTimeSelect(chosen.getTime(), datePicker);
                    return;
                }
                new TimePickerDialog(builder.context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        if (type[3]) chosen.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        if (type[4]) chosen.set(Calendar.MINUTE, minute);
                        builder.listener.onTimeSelect(chosen.getTime(), timePicker);
                    }
                }, chosen.get(Calendar.HOUR_OF_DAY), chosen.get(Calendar.MINUTE), true).show();
            }
        }, chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH)).show();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        /** Which of year, month, day, hours, minutes, seconds are picked. */
        private boolean[] type = {true, true, true, true, true, true};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        /** The unit labels; Android's pickers show their own. */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
