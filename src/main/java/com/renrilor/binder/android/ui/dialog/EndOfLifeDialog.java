/*
 * Shows a notice made of a vertical layout holding one centered text, with an OK button that only
 * closes the dialog and a learn-more button that opens a web page through an ACTION_VIEW intent.
 * isEndOfLifeDay lets callers decide whether to show it by comparing the current time with a fixed
 * moment.
 */
package com.renrilor.binder.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrilor.binder.android.R;

import java.util.Date;

/**
 * This class is a DialogFragment used to alert users of the discontinuation of mobile support
 * for binder and offer them a link to learn more.
 */
public class EndOfLifeDialog extends DialogFragment {

    public static final String TAG = "endOfLifeDialog";

    /**
     * The deprecated Date constructor counts the year from 1900 and the month from zero, and reads
     * the values in the device's default time zone.
     */
    public static final Date END_OF_LIFE_DAY = new Date(117, 9, 7, 15, 0, 0);

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {

        LinearLayout baseDialogView = new LinearLayout( getActivity() );
        baseDialogView.setOrientation(LinearLayout.VERTICAL);
        baseDialogView.setGravity(Gravity.NO_GRAVITY);


        String message = getActivity().getString(R.string.eol_message);
        TextView body = new TextView(getActivity());
        body.setText(message);
        body.setGravity(Gravity.CENTER);
        // Padding is given in pixels, while setTextSize below takes scaled pixels.
        body.setPadding(10, 10, 10, 10);
        body.setTextSize(16);
        baseDialogView.addView(body);

        return new AlertDialog.Builder(getActivity(), R.style.EOLDialogFragment)
                .setView(baseDialogView)
                .setNegativeButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {

                    // Left empty on purpose: the button still closes the dialog, because alert
                    // dialog buttons dismiss it after their listener runs.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(getActivity().getString(R.string.positive_learn_more), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://eol.example/news"));
                        startActivity(intent);
                    }
                })
                .create();

    }

    public static boolean isEndOfLifeDay(){
        Date d = new Date();
        // Returns true only strictly after the fixed moment; at that exact instant the result is
        // still false.
        return END_OF_LIFE_DAY.before(d);
    }

}
