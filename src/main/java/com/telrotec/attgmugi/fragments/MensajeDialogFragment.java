/*
 * Shows a plain alert with a message passed in through the arguments bundle and a single accept
 * button.
 */
package com.telrotec.attgmugi.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.telrotec.attgmugi.R;

public class MensajeDialogFragment extends DialogFragment {

    private static final String MENSAJE = "mensaje";

    private String mMensaje;

    /**
     * Keeping the text in the arguments lets the framework rebuild the dialog with the same
     * message after recreation.
     */
    public static MensajeDialogFragment newInstance(String mensaje) {
        MensajeDialogFragment fragment = new MensajeDialogFragment();
        Bundle args = new Bundle();
        args.putString(MENSAJE, mensaje);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        if (getArguments() != null) {
            // Without arguments mMensaje stays null and the alert shows no message.
            mMensaje = getArguments().getString(MENSAJE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(mMensaje)
                .setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    // Left empty because tapping an AlertDialog button already dismisses the
                    // dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
