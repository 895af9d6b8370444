/*
 * Builds a single-choice list whose checked row is the position of the stored code in CODES.
 * Picking a row stores the code at that position and closes the dialog.
 */
package com.lanvelor.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.lanvelor.R;
import com.lanvelor.util.PreferenceHelper;

import java.util.Arrays;

/** Chooses the voice search language (preference "speech_recognition_language"). */
public class SingleChoiceDialogFragment extends DialogFragment {
    private static final String KEY = "speech_recognition_language";
    private static final String[] CODES = {"zh-CN", "en-US", "ms-MY"};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PreferenceHelper prefs = new PreferenceHelper(getActivity());
        // A stored code not found in CODES gives -1, so no row starts checked.
        int checked = Arrays.asList(CODES).indexOf(prefs.getString(KEY, CODES[0]));
        AlertDialog alert = new AlertDialog.Builder(getActivity()).setTitle(R.string.live_voice_language)
                .setSingleChoiceItems(R.array.live_voice_language_names, checked, (dialog, which) -> {
                    // which indexes CODES, so the name array must list languages in the same order
                    // and have no more entries than CODES.
                    prefs.putString(KEY, CODES[which]);
                    dismiss();
                }).create();
        // Scrolls the list to the checked row once the dialog is on screen.
        alert.setOnShowListener(d -> alert.getListView().setSelection(checked));
        return alert;
    }
}
