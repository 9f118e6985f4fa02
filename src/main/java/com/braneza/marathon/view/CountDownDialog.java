/*
 * Shows a dialog that counts down from a 4-second CountDownTimer ticking each second and cancels
 * itself when the timer finishes. Every constructor inflates the layout through init. Each onStart
 * builds and starts a new timer, and onStop cancels it. Because init casts the context to
 * Activity, the dialog must be created with an Activity.
 */
package com.braneza.marathon.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.braneza.marathon.R;

public class CountDownDialog extends Dialog{
    private Context mContext;
    public View countView;
    public CountDownTimer countDownTimer;
    private TextView countTextView;

    public CountDownDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        init(mContext);
    }

    protected CountDownDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        init(mContext);
    }

    public CountDownDialog(Context context) {
        super(context);
        mContext = context;
        init(mContext);
    }

    public void init(Context context){
        // Any context that is not an Activity makes this cast throw ClassCastException.
        View v = ((Activity) context).getLayoutInflater().inflate(R.layout.count_down_view,
                null);
        setContentView(v);
        countTextView = (TextView)v.findViewById(R.id.count_text);
        // This lookup goes through the dialog, so it only works after the setContentView call
        // above.
        countView = findViewById(R.id.count_view);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // A fresh timer is made on every start, so each showing counts down the full 4000 ms
        // again.
        countDownTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long l) {
                // Integer division truncates the remaining time. For example, 2999 ms shows 2.
                countTextView.setText(""+l/1000);
            }

            @Override
            public void onFinish() {
                // cancel dismisses the dialog, which also leads to onStop.
                CountDownDialog.this.cancel();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A dismissed or cancelled dialog stops its timer, so it cannot cancel a later showing.
        countDownTimer.cancel();
    }


}
