package uiComponent.commView;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Holds a spinner dialog with the given message. It is not shown here: whoever receives
 * mDialog (AQuery.progress) shows and dismisses it.
 */
public class MyProgressDialog {

    public Dialog mDialog;

    public MyProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        mDialog = dialog;
    }
}
