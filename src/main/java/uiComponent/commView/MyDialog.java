/*
 * Builds a fixed-width confirm dialog entirely in code: a white vertical panel holds a centred
 * title, a padded centred message and a row of two equal buttons, negative on the left. Every size
 * comes from one density-scaled padding unit, so the layout keeps its proportions on any screen.
 * The buttons are public so the caller can attach click handlers after construction, and nothing
 * here dismisses the dialog.
 */
package uiComponent.commView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneza.marathon.R;

/**
 * Two-button confirm dialog: a title, a message, then "取消" (negative) and "确定" (positive).
 * The caller wires both buttons and dismisses the dialog itself.
 */
public class MyDialog extends Dialog {

    /**
     * Assigned in the constructor; callers set their own listeners on both.
     */
    public Button positive;
    public Button negative;

    public MyDialog(Context context, String message, String title) {
        super(context, R.style.dialog);
        // 16 dp in pixels. At density 2 this is 32 px, which makes the dialog 18 × 32 = 576 px
        // wide.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // The bottom gets half the padding of the other sides, for example 16 px against 32 px at
        // density 2.
        root.setPadding(pad, pad, pad, pad / 2);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextSize(16);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, pad, 0, pad);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        negative = new Button(context);
        negative.setText("取消");
        // Width 0 with weight 1 on both buttons splits the row in half, whatever the length of
        // each label.
        buttons.addView(negative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        positive = new Button(context);
        positive.setText("确定");
        buttons.addView(positive, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        // The content is fixed at 18 padding units (288 dp) wide, and its height wraps the three
        // rows.
        setContentView(root, new ViewGroup.LayoutParams(pad * 18, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
