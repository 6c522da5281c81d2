package com.dorretra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorretra.R;
import com.dorretra.activity.ClassParticipantsActivity;
import com.dorretra.activity.EditProfileActivity_;
import com.dorretra.activity.HomeActivity_;
import com.dorretra.activity.SplashActivity;
import com.dorretra.activity.motivator.MClassesActivity;
import com.dorretra.activity.motivator.PaymentDetailActivity_;
import com.dorretra.activity.motivator.UploadCertificateActivity;
import com.dorretra.activity.participant.PClassesActivity;
import com.dorretra.activity.participant.PClassesActivity_;
import com.dorretra.beans.CardBean;
import com.dorretra.beans.Classes;
import com.dorretra.utils.Global;

/**
 * Every message, confirmation and small form the screens show, as android.app.Dialogs in the style
 * of AlertDialog (layout dialog_alert: heading, message, OK button labelled button_text and an
 * optional cancel_button). The cost breakdown uses dialog_cost and the text prompts use
 * dialog_input. Each method takes the screen it reports to; the trailing boolean, where there is
 * one, makes the dialog cancelable by Back. Nothing is shown for a missing or finishing screen.
 */
public class ConnectionMessageDialog {

    public ConnectionMessageDialog() {
    }

    /**
     * A plain message. OK only closes the dialog; the screen stays open.
     */
    public void successShow(Activity activity, String heading, String msg, String button, boolean cancelable) {
        Dialog dialog = createAlert(activity, heading, msg, button, cancelable, null);
        if (dialog == null) {
            return;
        }
        setOk(dialog, R.id.ok_button, null);
        show(dialog);
    }

    /**
     * A message whose OK also closes the screen.
     */
    public void successShowActivityDismiss(final Activity activity, String heading, String msg, String button, boolean cancelable) {
        Dialog dialog = createAlert(activity, heading, msg, button, cancelable, null);
        if (dialog == null) {
            return;
        }
        setOk(dialog, R.id.ok_button, new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
        show(dialog);
    }

    /**
     * A message whose OK opens Home as the only screen (sign-in, sign-up and password reset
     * succeeded) and closes this one.
     */
    public void successShowHome(final Activity activity, String heading, String msg, String button, boolean cancelable) {
        Dialog dialog = createAlert(activity, heading, msg, button, cancelable, null);
        if (dialog == null) {
            return;
        }
        setOk(dialog, R.id.ok_button, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, HomeActivity_.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                activity.finish();
            }
        });
        show(dialog);
    }

    /**
     * After a payment: OK opens the participant's signed-up classes with "isBack" = true, so Back
     * from there goes Home, and closes this screen.
     */
    public void successShowSignUpClass(final Activity activity, String heading, String msg, String button, boolean cancelable) {
        Dialog dialog = createAlert(activity, heading, msg, button, cancelable, null);
        if (dialog == null) {
            return;
        }
        setOk(dialog, R.id.ok_button, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, PClassesActivity_.class);
                intent.putExtra("isBack", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.enter_friom_rignt_fast, R.anim.no_change);
                activity.finish();
            }
        });
        show(dialog);
    }

    /**
     * Forced update. The button opens the store link (SplashActivity.getPlayLink, else
     * playStoreUrl) and leaves the dialog up, so the app never goes on to Home; "Exit" closes the
     * screen.
     */
    public void getVersionShow(final Activity activity, String heading, String msg, String button, boolean cancelable,
                               final String playStoreUrl) {
        final Dialog dialog = createAlert(activity, heading, msg, button, cancelable, "Exit");
        if (dialog == null) {
            return;
        }
        dialog.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore(activity, playStoreUrl);
            }
        });
        setCancel(dialog, R.id.cancel_button, new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
        show(dialog);
    }

    /**
     * The splash screen's load failed. OK loads again (SplashActivity.getInputValues); "Exit"
     * closes the screen.
     */
    public void getInputValuesShow(final Activity activity, String heading, String msg, String button, boolean cancelable) {
        Dialog dialog = createAlert(activity, heading, msg, button, cancelable, "Exit");
        if (dialog == null) {
            return;
        }
        setOk(dialog, R.id.ok_button, new Runnable() {
            @Override
            public void run() {
                if (activity instanceof SplashActivity) {
                    ((SplashActivity) activity).getInputValues();
                } else {
                    activity.finish();
                }
            }
        });
        setCancel(dialog, R.id.cancel_button, new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
        show(dialog);
    }

    /**
     * Asks the motivator to connect a Stripe account: OK opens the payment details screen, Cancel
     * only closes the dialog.
     */
    public void connectStripe(final Activity activity, String heading, String msg, String button, boolean cancelable) {
        Dialog dialog = createAlert(activity, heading, msg, button, cancelable, "Cancel");
        if (dialog == null) {
            return;
        }
        setOk(dialog, R.id.ok_button, new Runnable() {
            @Override
            public void run() {
                openScreen(activity, new Intent(activity, PaymentDetailActivity_.class));
            }
        });
        show(dialog);
    }

    /**
     * Asks for a profile picture and About Me: OK opens the edit profile screen, Cancel only closes
     * the dialog.
     */
    public void updateProfile(final Activity activity, String heading, String msg, String button, boolean cancelable) {
        Dialog dialog = createAlert(activity, heading, msg, button, cancelable, "Cancel");
        if (dialog == null) {
            return;
        }
        setOk(dialog, R.id.ok_button, new Runnable() {
            @Override
            public void run() {
                openScreen(activity, new Intent(activity, EditProfileActivity_.class));
            }
        });
        show(dialog);
    }

    /**
     * The cost of one class: frequency, number of classes, class cost, participant fees,
     * government tax and the total per class (all amounts as the server sent them).
     */
    public void costLayout(Activity activity, String frequency, String numClasses, String totalCost, String classCost,
                           String participantFees, String govTax) {
        Dialog dialog = createCost(activity, "Cost Breakdown");
        if (dialog == null) {
            return;
        }
        boolean oneTime = "onetime".equalsIgnoreCase(frequency);
        setCostRow(dialog, R.id.cost_row_1, R.id.cost_label_1, R.id.cost_value_1, "Frequency", frequencyText(frequency));
        setCostRow(dialog, R.id.cost_row_2, R.id.cost_label_2, R.id.cost_value_2, "Number of classes", text(numClasses));
        setCostRow(dialog, R.id.cost_row_3, R.id.cost_label_3, R.id.cost_value_3, "Class cost", money(classCost));
        setCostRow(dialog, R.id.cost_row_4, R.id.cost_label_4, R.id.cost_value_4, "Participant fees", money(participantFees));
        setCostRow(dialog, R.id.cost_row_5, R.id.cost_label_5, R.id.cost_value_5, "Government tax", money(govTax));
        setCostRow(dialog, R.id.cost_row_6, R.id.cost_label_6, R.id.cost_value_6,
                oneTime ? "Total" : "Total per class", money(totalCost));
        show(dialog);
    }

    /**
     * The split of one payment: the booking amount, the participant's cost and the motivator's
     * cost.
     */
    public void costLayoutHistory(Activity activity, String bookingAmount, String participantCost, String motivatorCost) {
        Dialog dialog = createCost(activity, "Payment Breakdown");
        if (dialog == null) {
            return;
        }
        setCostRow(dialog, R.id.cost_row_1, R.id.cost_label_1, R.id.cost_value_1, "Booking amount", money(bookingAmount));
        setCostRow(dialog, R.id.cost_row_2, R.id.cost_label_2, R.id.cost_value_2, "Participant cost", money(participantCost));
        setCostRow(dialog, R.id.cost_row_3, R.id.cost_label_3, R.id.cost_value_3, "Motivator cost", money(motivatorCost));
        dialog.findViewById(R.id.cost_row_4).setVisibility(View.GONE);
        dialog.findViewById(R.id.cost_row_5).setVisibility(View.GONE);
        dialog.findViewById(R.id.cost_row_6).setVisibility(View.GONE);
        dialog.findViewById(R.id.cost_divider).setVisibility(View.GONE);
        show(dialog);
    }

    /**
     * A saved class. The result (RESULT_OK, "data" = the class, "position" = its row) is set at
     * once, so it is there however the screen closes; OK closes the screen. Note the order of the
     * texts: button, heading, message. The context is the same screen and is not used.
     */
    public void defaultActivityResultAlert(final Activity activity, Context context, String button, String heading,
                                           String msg, Classes classBean, int position) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("data", classBean);
        result.putExtra("position", position);
        activity.setResult(Activity.RESULT_OK, result);
        successShowActivityDismiss(activity, heading, msg, button, false);
    }

    /**
     * A saved card. The result (RESULT_OK, "data" = the card) is set at once; OK closes the
     * screen. The context is the same screen and is not used.
     */
    public void defaultActivityCardResultAlert(final Activity activity, Context context, String heading, String msg,
                                               String button, CardBean cardBean) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("data", cardBean);
        activity.setResult(Activity.RESULT_OK, result);
        successShowActivityDismiss(activity, heading, msg, button, false);
    }

    /**
     * Asks for the name of the certificate being uploaded. Spaces and characters that cannot be in
     * a file name are dropped, the name is made to end in .jpg (or .jpeg) since the bytes are a
     * JPEG, and UploadCertificateActivity.getFileUpload is called with it. Cancel drops the
     * upload.
     */
    public void getFileName(final Activity activity, boolean cancelable) {
        final Dialog dialog = createInput(activity, "File Name", "Enter a name for this certificate.",
                "File name", "Upload", cancelable);
        if (dialog == null) {
            return;
        }
        final EditText input = dialog.findViewById(R.id.input_text);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(true);
        dialog.findViewById(R.id.input_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = input.getText().toString().replaceAll("[\\s/\\\\:*?\"<>|]", "");
                if (name.isEmpty() || name.matches("\\.*")) {
                    input.setError("Please enter a file name.");
                    return;
                }
                // The bytes are a JPEG (AppHelper.getFileFromBitmap), so the name ends in .jpg.
                String lower = name.toLowerCase();
                if (lower.endsWith(".png")) {
                    name = name.substring(0, name.length() - 4) + ".jpg";
                } else if (!lower.endsWith(".jpg") && !lower.endsWith(".jpeg")) {
                    name = name + ".jpg";
                }
                dialog.dismiss();
                if (activity instanceof UploadCertificateActivity) {
                    ((UploadCertificateActivity) activity).getFileUpload(name);
                }
            }
        });
        show(dialog);
    }

    /**
     * Confirms deleting one of the motivator's classes; Yes calls MClassesActivity.deleteClass.
     */
    public void setCancelClass(final MClassesActivity activity, final String classId) {
        Dialog dialog = createAlert(activity, "Alert!", "Are you sure you want to delete this class?", "Yes", true, "No");
        if (dialog == null) {
            return;
        }
        setOk(dialog, R.id.ok_button, new Runnable() {
            @Override
            public void run() {
                activity.deleteClass(classId);
            }
        });
        show(dialog);
    }

    /**
     * Asks the motivator why one date of a class is cancelled. A reason is required; Submit calls
     * ClassParticipantsActivity.cancelByMotivator with the class, the date and the trimmed reason.
     */
    public void setCancelReason(final ClassParticipantsActivity activity, final String classId, final String classDate) {
        String message = "Please tell your participants why this class is cancelled.";
        if (classDate != null && !classDate.isEmpty()) {
            message = "Cancel the class on " + classDate + "? " + message;
        }
        final Dialog dialog = createInput(activity, "Cancel Class", message, "Reason for cancelling", "Submit", true);
        if (dialog == null) {
            return;
        }
        final EditText input = dialog.findViewById(R.id.input_text);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setMinLines(2);
        input.setMaxLines(5);
        dialog.findViewById(R.id.input_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = input.getText().toString().trim();
                if (reason.isEmpty()) {
                    input.setError("Please enter a reason.");
                    return;
                }
                dialog.dismiss();
                activity.cancelByMotivator(classId, classDate, reason);
            }
        });
        show(dialog);
    }

    /**
     * Shows the server's cancellation terms and the refund amount; Yes calls
     * PClassesActivity.cancelByParticipant for the booking, No only closes the dialog.
     */
    public void setCancelMsg(final Activity activity, String msg, String payAmount, final String classBookingId,
                             boolean cancelable) {
        String message = msg == null ? "" : msg;
        if (payAmount != null && !payAmount.isEmpty()) {
            message = message + (message.isEmpty() ? "" : "\n\n") + "Refund amount: " + money(payAmount);
        }
        message = message + "\n\nDo you want to cancel this class?";
        Dialog dialog = createAlert(activity, "Cancel Class", message, "Yes", cancelable, "No");
        if (dialog == null) {
            return;
        }
        setOk(dialog, R.id.ok_button, new Runnable() {
            @Override
            public void run() {
                if (activity instanceof PClassesActivity) {
                    ((PClassesActivity) activity).cancelByParticipant(classBookingId);
                }
            }
        });
        show(dialog);
    }

    /**
     * A dialog_alert dialog with its texts set. cancelLabel null hides cancel_button; otherwise
     * cancel_button shows that label and closes the dialog.
     */
    private Dialog createAlert(Activity activity, String heading, String msg, String button, boolean cancelable,
                               String cancelLabel) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        final Dialog dialog = newDialog(activity, R.layout.dialog_alert, R.id.dialog_alert, cancelable);
        setHeading((TextView) dialog.findViewById(R.id.heading), heading);
        ((TextView) dialog.findViewById(R.id.message)).setText(msg);
        ((TextView) dialog.findViewById(R.id.button_text)).setText(button == null ? "OK" : button);
        LinearLayout cancelButton = dialog.findViewById(R.id.cancel_button);
        if (cancelLabel == null) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            setFirstText(cancelButton, cancelLabel);
            setCancel(dialog, R.id.cancel_button, null);
        }
        return dialog;
    }

    /**
     * A dialog_cost dialog with its heading set and an OK that closes it.
     */
    private Dialog createCost(Activity activity, String heading) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        Dialog dialog = newDialog(activity, R.layout.dialog_cost, R.id.dialog_cost, true);
        setHeading((TextView) dialog.findViewById(R.id.cost_heading), heading);
        setOk(dialog, R.id.cost_ok_button, null);
        return dialog;
    }

    /**
     * A dialog_input dialog with its texts set and a Cancel that closes it. The caller sets the OK
     * action.
     */
    private Dialog createInput(Activity activity, String heading, String msg, String hint, String button,
                               boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        Dialog dialog = newDialog(activity, R.layout.dialog_input, R.id.dialog_input, cancelable);
        setHeading((TextView) dialog.findViewById(R.id.input_heading), heading);
        ((TextView) dialog.findViewById(R.id.input_message)).setText(msg);
        ((EditText) dialog.findViewById(R.id.input_text)).setHint(hint);
        ((TextView) dialog.findViewById(R.id.input_ok_text)).setText(button);
        setCancel(dialog, R.id.input_cancel_button, null);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    private Dialog newDialog(Activity activity, int layout, int rootId, boolean cancelable) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        Global.setFont(dialog.findViewById(rootId), Global.sigRegular);
        return dialog;
    }

    /**
     * The bold font has to follow the regular font applied to the whole tree.
     */
    private void setHeading(TextView headingTxt, String heading) {
        headingTxt.setText(heading);
        if (Global.sigBold != null) {
            headingTxt.setTypeface(Global.sigBold);
        }
    }

    /**
     * The button closes the dialog, then runs action (if any).
     */
    private void setOk(final Dialog dialog, int buttonId, final Runnable action) {
        dialog.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (action != null) {
                    action.run();
                }
            }
        });
    }

    private void setCancel(Dialog dialog, int buttonId, Runnable action) {
        setOk(dialog, buttonId, action);
    }

    private void show(Dialog dialog) {
        dialog.show();
        // Full screen width, as in AlertDialog; set after show so the window keeps it.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Sets the label of a button layout: its first TextView.
     */
    private boolean setFirstText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (setFirstText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setCostRow(Dialog dialog, int rowId, int labelId, int valueId, String label, String value) {
        dialog.findViewById(rowId).setVisibility(View.VISIBLE);
        ((TextView) dialog.findViewById(labelId)).setText(label);
        ((TextView) dialog.findViewById(valueId)).setText(value);
    }

    private void openScreen(Activity activity, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.enter_friom_rignt_fast, R.anim.no_change);
    }

    /**
     * Opens the store page through the splash screen when it can, else the given link, else the
     * store's page for this package.
     */
    private void openStore(Activity activity, String playStoreUrl) {
        if (activity instanceof SplashActivity) {
            try {
                ((SplashActivity) activity).getPlayLink();
                return;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        String url = playStoreUrl;
        if (url == null || url.trim().isEmpty()) {
            url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static String text(String value) {
        return value == null || value.trim().isEmpty() ? "-" : value.trim();
    }

    private static String money(String value) {
        return value == null || value.trim().isEmpty() ? "-" : "$ " + value.trim();
    }

    /**
     * "onetime" reads "One time"; other values start with a capital, e.g. "weekly" reads "Weekly".
     */
    private static String frequencyText(String frequency) {
        if (frequency == null || frequency.trim().isEmpty()) {
            return "-";
        }
        String value = frequency.trim();
        if ("onetime".equalsIgnoreCase(value)) {
            return "One time";
        }
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }
}
