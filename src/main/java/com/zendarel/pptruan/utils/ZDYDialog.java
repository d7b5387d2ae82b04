/*
 * Builds a titleless dialog from the dialog_zdy layout, writes the title and message into it, and
 * wires the left and right buttons to the given listeners; the short constructor fills the button
 * texts with fixed cancel and confirm labels.
 */
package com.zendarel.pptruan.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zendarel.pptruan.R;

/**
 * A dialog with a title, a message and two buttons, left then right, each running its listener.
 */
public class ZDYDialog extends Dialog {

    public ZDYDialog(Context context, String title, String message,
                     View.OnClickListener leftListener, View.OnClickListener rightListener) {
        this(context, title, message, "取消", leftListener, "确定", rightListener);
    }

    public ZDYDialog(Context context, String title, String message, String leftText,
                     View.OnClickListener leftListener, String rightText, View.OnClickListener rightListener) {
        super(context);
        // The feature has to be requested before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_zdy);
        ((TextView) findViewById(R.id.zdy_title)).setText(title);
        ((TextView) findViewById(R.id.zdy_message)).setText(message);
        TextView left = findViewById(R.id.zdy_left);
        TextView right = findViewById(R.id.zdy_right);
        left.setText(leftText);
        // A click runs only the given listener; the dialog closes only if that listener dismisses
        // it.
        left.setOnClickListener(leftListener);
        right.setText(rightText);
        right.setOnClickListener(rightListener);
    }
}
