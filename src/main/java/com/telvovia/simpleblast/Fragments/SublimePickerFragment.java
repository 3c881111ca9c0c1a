/*
 * Shows a platform date or time dialog set up from the SublimeOptions in its arguments, and
 * reports the choice through a Callback. A pick from either dialog goes through onDateTimeSet,
 * which fills the fields that dialog did not ask for from the options, so the callback gets a full
 * date and time. Cancelling goes to onCancelled instead. With no callback set, both results are
 * dropped.
 */
package com.telvovia.simpleblast.Fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import java.util.Calendar;

/**
 * Shows the date or the time picker that its "SUBLIME_OPTIONS" ask for and answers with the
 * picked date and time together.
 */
public class SublimePickerFragment extends DialogFragment {

    public interface Callback {
        void onCancelled();

        void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                     SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                     String recurrenceRule);
    }

    private Callback mCallback;
    private SublimeOptions options;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must hold "SUBLIME_OPTIONS", or options is null and the next line throws.
        options = getArguments().getParcelable("SUBLIME_OPTIONS");

        // Only TIME_PICKER gives the time dialog; every other picker value falls through to the
        // date dialog.
        if (options.getPickerToShow() == SublimeOptions.Picker.TIME_PICKER) {
            return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // The time dialog picks only hour and minute, so the date comes from options.
                    onDateTimeSet(options.getYear(), options.getMonth(), options.getDayOfMonth(), hourOfDay, minute);
                }
            }, options.getHourOfDay(), options.getMinute(), options.is24HourView());
        }

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                onDateTimeSet(year, month, dayOfMonth, options.getHourOfDay(), options.getMinute());
            }
        }, options.getYear(), options.getMonth(), options.getDayOfMonth());
        // Bounds are epoch milliseconds from options and limit the days the user can pick.
        dialog.getDatePicker().setMinDate(options.getMinDate());
        dialog.getDatePicker().setMaxDate(options.getMaxDate());
        return dialog;
    }

    private void onDateTimeSet(int year, int month, int dayOfMonth, int hourOfDay, int minute) {
        if (mCallback != null) {
            Calendar date = Calendar.getInstance();
            // Months are zero-based in both DatePickerDialog and Calendar, so month passes through
            // unchanged; 0 is January.
            date.set(year, month, dayOfMonth, hourOfDay, minute);
            // Neither dialog can set a recurrence, so it is always DOES_NOT_REPEAT with a null
            // rule.
            mCallback.onDateTimeRecurrenceSet(new SelectedDate(date), hourOfDay, minute,
                    SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT, null);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mCallback != null) {
            mCallback.onCancelled();
        }
    }
}
