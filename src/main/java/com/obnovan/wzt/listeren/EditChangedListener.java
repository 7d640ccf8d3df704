/*
 * Swaps the icon beside a phone or password field as its text changes, choosing drawables by the
 * flag string. It also shows a toast when a phone entry of 11 or more characters fails
 * Util.verifyPhone.
 */
package com.obnovan.wzt.listeren;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.Toast;

import com.obnovan.wzt.R;
import com.obnovan.wzt.tool.Util;

public class EditChangedListener implements TextWatcher {
    private CharSequence temp;
    private int editStart;
    private int editEnd;
    private final int charMaxNum = 10;
    private ImageView imageView;
    private Context context;
    private String flag;

    public EditChangedListener(Context context, ImageView imageView, String flag) {
        this.context = context;
        this.imageView = imageView;
        this.flag = flag;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        temp = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        CharSequence text = s;

        // Empty text shows the _no icon; a flag other than these two strings leaves the icon
        // untouched, and a null flag throws.
        if (text.length() == 0) {
            if (flag.equals("phone_iv")) {
                imageView.setBackgroundResource(R.drawable.phone_no);
            } else if (flag.equals("password_iv")) {
                imageView.setBackgroundResource(R.drawable.password_no);
            }

        } else {
            if (flag.equals("phone_iv")) {
                imageView.setBackgroundResource(R.drawable.phone_press);
                // The check runs on every change once the length reaches 11, so each further
                // keystroke on an invalid number shows the toast again.
                if (text.length() >= 11) {
                    if (!Util.verifyPhone(text.toString())) {
                        Toast.makeText(context, "输入手机号码格式有误", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (flag.equals("password_iv")) {
                imageView.setBackgroundResource(R.drawable.password_press);
            }

        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
