/*
 * A loading dialog with an optional message line. Touching outside does not close it, and setText
 * can change or hide the message at any time.
 */
package com.priverix.dream.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvidor.dream.R;

/**
 * 加载等待对话框: 转圈的进度条和一行提示文字
 */
public class FlippingLoadingDialog extends Dialog {
    private TextView tv_loading_text;

    public FlippingLoadingDialog(Context context, String text) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_flipping_loading);
        tv_loading_text = (TextView) findViewById(R.id.tv_loading_text);
        setCanceledOnTouchOutside(false);
        setText(text);
    }

    public void setText(String text) {
        tv_loading_text.setText(text);
        // Null or empty text sets the line to GONE, so the dialog shows only the progress
        // indicator.
        tv_loading_text.setVisibility(text == null || text.equals("") ? View.GONE : View.VISIBLE);
    }
}
