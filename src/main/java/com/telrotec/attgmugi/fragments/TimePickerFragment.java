/*
 * Shows a time picker dialog preset to the current time and hands the chosen time to the hosting
 * activity as text. The host must implement OnTimeGet: onAttach stores it, onCreateDialog builds
 * the dialog with this fragment as its listener, and onTimeSet formats the result and forwards it.
 */
package com.telrotec.attgmugi.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private static final String TAG = TimePickerFragment.class.getSimpleName();

    /**
     * Callback the host activity implements to receive the formatted time string.
     */
    public interface OnTimeGet {
        public void timeGetted (String time);
    }



    private OnTimeGet timeInterface;


    /**
     * The hour comes from HOUR_OF_DAY, so it is 0 to 23 whatever the display; the 24-hour display
     * of the dialog follows the device setting.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, min,
                DateFormat.is24HourFormat(getActivity()));
    }

    /**
     * Only the minute is padded to two digits; the hour is not. For example, 7 and 5 give "7:05",
     * and 14 and 30 give "14:30".
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Log.i(TAG, "hora " + hourOfDay + " ,min " + minute);
        String timeString;
        String minutosString = String.valueOf(minute);
        if (minute < 10) {
            minutosString = "0" + minutosString;
        }
        timeString = hourOfDay + ":" + minutosString;

        timeInterface.timeGetted(timeString);

    }

    /**
     * The host must implement OnTimeGet; otherwise attaching rethrows ClassCastException with the
     * activity's description.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            timeInterface = (OnTimeGet) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement textEntered");
        }
    }


}
