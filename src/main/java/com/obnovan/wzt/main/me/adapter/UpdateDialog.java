/*
 * Asks the user whether to upgrade from the current version. A "later" button just closes the
 * dialog, and a "now" button reports "update" to the DialogListeren passed in before closing.
 */
package com.obnovan.wzt.main.me.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.callback.DialogListeren;
import com.obnovan.wzt.tool.Util;

public class UpdateDialog extends Dialog {

    private Activity activity;
    private TextView message;
    private TextView late;
    private TextView now;
    private DialogListeren listeren;

    public UpdateDialog(Activity activity, DialogListeren diListeren) {
        super(activity, R.style.UpdateDialog);
        this.activity = activity;
        this.listeren = diListeren;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_dialog);

        late = (TextView) this.findViewById(R.id.update_late);
        now = (TextView) this.findViewById(R.id.update_now);
        message = (TextView) this.findViewById(R.id.update_dialog_tv);
        try {
            // The message embeds the installed version name; if reading it throws, the error is
            // printed and the layout's text is kept.
            message.setText("微诊堂当前版本" + Util.getVersionName(activity) + "，是否更新升级。");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Acting on ACTION_UP means the dialog closes when the finger lifts, not when it touches
        // down.
        late.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        cancel();
                        break;

                    default:
                        break;
                }
                // Returning true consumes every touch event, so the view's own click handling
                // never sees them.
                return true;
            }
        });


        now.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // The listener is called first, then the dialog is cancelled; "update" is
                        // the only result this dialog sends.
                        listeren.dialogResult("update");
                        cancel();
                        break;

                    default:
                        break;
                }

                return true;
            }
        });

    }


}
