package util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.EditText;

/**
 * Small view helpers shared by the two activities.
 */
public class ProgressHelper {

    /**
     * Shows a progress dialog with the message and returns it, so the caller can dismiss it.
     */
    public static ProgressDialog showProgress(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

    /**
     * Keeps the system keyboard from opening on the input, so only the keypad edits it.
     */
    public static void configureInputView(EditText inputView) {
        inputView.setShowSoftInputOnFocus(false);
    }
}
