/*
 * Date picker dialog that opens on today's date and reports the chosen date to a DateListener.
 * newInstance stores the listener in the arguments as a Parcelable. onCreateDialog reads it back,
 * and onDateSet hands year, month and day to filtrar.
 */
package com.telrotec.attgmugi.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String LISTENER = "listener";
    private DateListener listener;

    /**
     * Extending Parcelable lets the listener go into the argument Bundle and be restored when the
     * dialog is recreated.
     */
    public interface DateListener extends Parcelable {
        void filtrar(int year, int month, int day);
    }


    public static DatePickerFragment newInstance(DateListener listener) {
        DatePickerFragment datePickerDialog = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putParcelable(LISTENER, listener);
        datePickerDialog.setArguments(args);
        return datePickerDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            listener = getArguments().getParcelable(LISTENER);
        }

        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), this, year, month, day);

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // month is zero-based, as DatePicker reports it, so January arrives as 0 and reaches
        // filtrar unchanged.
        listener.filtrar(year, month, dayOfMonth);

    }

}
