/*
 * Builds a prompt dialog from a fixed layout with an optional title, a message and one or two
 * buttons. Dialogs come only from the getDialog factories. They fill the views and store the
 * listeners, and onClick then routes each button tap to its stored listener. A button without a
 * listener simply dismisses the dialog. A button with a listener leaves closing the dialog to that
 * listener.
 */
package com.priverix.dream.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvidor.dream.R;

/**
 * 带标题、内容和一个或两个按钮的提示对话框
 */
public class BaseDialog extends Dialog implements View.OnClickListener {
    private TextView tv_dialog_title, tv_dialog_message;
    private Button btn_positive, btn_negative;
    private View v_dialog_divider;
    private DialogInterface.OnClickListener mPositiveListener, mNegativeListener;

    /**
     * Private so every dialog is made through getDialog. The views are looked up once here, and
     * both buttons report to this object's onClick.
     */
    private BaseDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_base);
        tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
        tv_dialog_message = (TextView) findViewById(R.id.tv_dialog_message);
        btn_positive = (Button) findViewById(R.id.btn_positive);
        btn_negative = (Button) findViewById(R.id.btn_negative);
        v_dialog_divider = findViewById(R.id.v_dialog_divider);
        btn_positive.setOnClickListener(this);
        btn_negative.setOnClickListener(this);
    }

    /**
     * 一个按钮的对话框
     */
    public static BaseDialog getDialog(Context context, String title, String message,
                                       String posText, DialogInterface.OnClickListener pos) {
        return getDialog(context, title, message, posText, pos, null, null);
    }

    /**
     * 两个按钮的对话框: 左边为negText, 右边为posText
     */
    public static BaseDialog getDialog(Context context, String title, String message,
                                       String posText, DialogInterface.OnClickListener pos,
                                       String negText, DialogInterface.OnClickListener neg) {
        BaseDialog dialog = new BaseDialog(context);
        // A null or empty title hides the title view (GONE) instead of leaving a blank row.
        if (title == null || title.equals("")) {
            dialog.tv_dialog_title.setVisibility(View.GONE);
        } else {
            dialog.tv_dialog_title.setText(title);
        }
        dialog.tv_dialog_message.setText(message);
        dialog.btn_positive.setText(posText);
        dialog.mPositiveListener = pos;
        // Only negText decides this. With null text the neg listener is never stored, and the
        // divider is hidden too, so no stray line sits beside the single button.
        if (negText == null) {
            dialog.btn_negative.setVisibility(View.GONE);
            dialog.v_dialog_divider.setVisibility(View.GONE);
        } else {
            dialog.btn_negative.setText(negText);
            dialog.mNegativeListener = neg;
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_positive:
                // When a listener exists, the dialog stays open unless the listener dismisses the
                // DialogInterface it receives.
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
                break;
            case R.id.btn_negative:
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    dismiss();
                }
                break;
        }
    }
}
