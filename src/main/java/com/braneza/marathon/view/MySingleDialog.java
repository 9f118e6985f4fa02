package com.braneza.marathon.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.braneza.marathon.R;

/**
 * One-button alert: a title, a message and "确定" (positive). The caller wires positive and
 * dismisses the dialog itself.
 */
public class MySingleDialog extends Dialog {

    public View positive;

    public MySingleDialog(Context context, String message, String title) {
        super(context, R.style.dialog);
        setContentView(R.layout.my_single_dialog);
        ((TextView) findViewById(R.id.my_single_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.my_single_dialog_message)).setText(message);
        positive = findViewById(R.id.my_single_dialog_positive);
    }
}
