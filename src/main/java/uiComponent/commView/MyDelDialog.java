/*
 * Builds its one text row in code instead of from a layout, with sizes scaled by the screen
 * density.
 */
package uiComponent.commView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braneza.marathon.R;

/**
 * Long-press menu with a single "删除" row. The caller handles clicks on dialog_message; a tap
 * outside cancels.
 */
public class MyDelDialog extends Dialog {

    public TextView dialog_message;

    public MyDelDialog(Context context) {
        super(context, R.style.dialog);
        // 16dp in pixels, used for the padding and, multiplied by 16, for the row width.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        dialog_message = new TextView(context);
        dialog_message.setText("删除");
        dialog_message.setTextSize(16);
        dialog_message.setTextColor(Color.BLACK);
        dialog_message.setBackgroundColor(Color.WHITE);
        dialog_message.setGravity(Gravity.CENTER);
        dialog_message.setPadding(pad, pad, pad, pad);

        // The row is 256dp wide, and its height follows the text plus padding.
        setContentView(dialog_message, new ViewGroup.LayoutParams(pad * 16, ViewGroup.LayoutParams.WRAP_CONTENT));
        setCanceledOnTouchOutside(true);
    }
}
