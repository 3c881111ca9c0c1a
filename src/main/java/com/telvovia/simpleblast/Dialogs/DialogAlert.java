/*
 * Shows a warning alert whose title comes from a string resource id. newInstance stores the id in
 * the fragment's arguments and onCreateDialog reads it back, so the dialog must be created through
 * newInstance.
 */
package com.telvovia.simpleblast.Dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.telvovia.simpleblast.R;

public class DialogAlert extends DialogFragment {
    /**
     * Arguments stay with the fragment, so the title is available again if the system re-creates
     * the dialog.
     */
    public static DialogAlert newInstance(int title) {
        DialogAlert frag = new DialogAlert();
        Bundle args = new Bundle();
        args.putInt("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() is null for an instance made with the plain constructor, so this line
        // depends on newInstance having run.
        int title = getArguments().getInt("title");

        return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_warning)
                .setTitle(title)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            // Both button listeners are empty. A click only closes the dialog, and
                            // the caller is not told which button was pressed.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }
                )
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }
                )
                .create();
    }
}
