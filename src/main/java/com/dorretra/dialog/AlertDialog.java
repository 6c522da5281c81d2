/*
 * Shows a full-width alert with a heading, a message and a button label, all passed to
 * getInstance. Those three values sit in static fields, so the most recent getInstance call
 * decides the text that any instance shows when its dialog is built. OK closes the dialog and
 * finishes the hosting activity; Cancel only closes the dialog.
 */
package com.dorretra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorretra.R;
import com.dorretra.utils.Global;

public class AlertDialog extends DialogFragment implements View.OnClickListener {
    private Activity activity;
    private static String msg;
    private static String heading;
    private static String button;
    private ViewGroup viewGroup;
    private TextView messageTxt;
    private TextView headingTxt;
    private TextView buttonTxt;
    private LinearLayout okButton, cancelButton;

    /**
     * This writes the shared static fields before returning a new fragment, so two calls made
     * before either dialog is created leave both showing the second call's text.
     */
    public static AlertDialog getInstance(String headingText, String msgText, String buttonText) {
        msg = msgText;
        heading = headingText;
        button = buttonText;
        return new AlertDialog();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity is captured here for use by onClick; the OK button relies on this having
        // run before it is clicked.
        activity = getActivity();
        super.onCreateDialog(savedInstanceState);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        // Setting the width to MATCH_PARENT makes the dialog span the whole window width instead
        // of wrapping its content.
        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        viewGroup = dialog.findViewById(R.id.dialog_alert);
        // The font is applied to the whole view group, which covers every text view found below
        // it.
        Global.setFont(viewGroup, Global.sigRegular);
        okButton = dialog.findViewById(R.id.ok_button);
        cancelButton = dialog.findViewById(R.id.cancel_button);
        headingTxt = dialog.findViewById(R.id.heading);
        messageTxt = dialog.findViewById(R.id.message);
        buttonTxt = dialog.findViewById(R.id.button_text);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        headingTxt.setText(heading);
        messageTxt.setText(msg);
        buttonTxt.setText(button);


        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // OK finishes the host activity before dismissing, so the user leaves the screen
            // rather than just closing the alert.
            case R.id.ok_button:
                activity.finish();
                dismiss();

                break;
            case R.id.cancel_button:
                dismiss();
                break;
        }

    }

}
