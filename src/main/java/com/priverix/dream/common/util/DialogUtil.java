/*
 * Builds the app's common dialogs and the double-press-to-exit check as static helpers.
 * showChooseDialog uses a centered two-button dialog. The avatar, sex and recharge/withdraw
 * pickers each take a bottom sheet from getSheetDialog and add their own option handlers. Every
 * option dismisses its dialog before calling the listener. showExitToast keeps its only state, the
 * last back-press time, in a static field. Only the alert listener is null-checked; the picker
 * listeners are called directly, so they must be non-null.
 */
package com.priverix.dream.common.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solvidor.dream.R;
import com.priverix.dream.common.Utils;

/**
 * 常用对话框
 */
public class DialogUtil {

    // 两次按返回键的最长间隔
    private static final long EXIT_INTERVAL = 2000;
    /**
     * Time of the press that armed the exit, or 0 when disarmed. It is static, so every screen
     * calling showExitToast in this process shares it.
     */
    private static long mLastBackTime = 0;

    /**
     * 确认对话框: 左边取消, 右边确定, 点确定时回调onAlert
     */
    public static void showChooseDialog(Context context, String message, String cancelText, String okText,
                                        final OnAlertListener listener) {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_choose);
        ((TextView) dialog.findViewById(R.id.tv_choose_message)).setText(message);
        TextView btn_cancel = (TextView) dialog.findViewById(R.id.btn_choose_cancel);
        TextView btn_ok = (TextView) dialog.findViewById(R.id.btn_choose_ok);
        btn_cancel.setText(cancelText);
        btn_ok.setText(okText);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; no callback is made for it.
                dialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener never sees it
                // still showing.
                dialog.dismiss();
                if (listener != null) {
                    listener.onAlert();
                }
            }
        });
        dialog.show();
    }

    /**
     * 再按一次退出: 第一次按返回键提示, 2秒内再按一次时回调onAlert
     */
    public static void showExitToast(Context context, OnAlertListener listener) {
        long now = System.currentTimeMillis();
        // Example: the first press at t=10000 with the field at 0 gives 10000 > 2000, so it arms
        // and shows the toast. A press at 11500 gives 1500 ≤ 2000 and exits. A press exactly 2000
        // ms later still counts as the second press, because the comparison is strict.
        if (now - mLastBackTime > EXIT_INTERVAL) {
            mLastBackTime = now;
            Utils.showCustomToast(context, "再按一次退出程序");
        } else {
            // Resetting means that if the listener does not leave the screen, the next press
            // starts over with a toast instead of firing again at once.
            mLastBackTime = 0;
            if (listener != null) {
                listener.onAlert();
            }
        }
    }

    /**
     * 选择头像: 拍照或者从相册选择
     */
    public static void showHeadImgDialog(Context context, final OnSelectPictureListener listener) {
        final Dialog dialog = getSheetDialog(context, R.layout.dialog_head_img);
        dialog.findViewById(R.id.tv_photoing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The listener is called without a null check, so a null listener throws here on
                // click.
                listener.onPhotoing();
            }
        });
        dialog.findViewById(R.id.tv_native).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onNative();
            }
        });
        dialog.show();
    }

    /**
     * 选择性别: 回调"男"或"女"
     */
    public static void showSexDialog(Context context, final OnSexListener listener) {
        final Dialog dialog = getSheetDialog(context, R.layout.dialog_sex);
        dialog.findViewById(R.id.tv_sex_man).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The listener receives the literal label string as the chosen value.
                listener.onSex("男");
            }
        });
        dialog.findViewById(R.id.tv_sex_woman).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onSex("女");
            }
        });
        dialog.show();
    }

    /**
     * 选择充值或者提现
     */
    public static void showRechargeOrWithdraw(Context context, final OnMoneyListener listener) {
        final Dialog dialog = getSheetDialog(context, R.layout.dialog_recharge_or_withdraw);
        dialog.findViewById(R.id.tv_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onRecharge();
            }
        });
        dialog.findViewById(R.id.tv_withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onWithdraw();
            }
        });
        dialog.show();
    }

    // 从底部弹出的对话框, 布局中的tv_sheet_cancel为取消按钮
    private static Dialog getSheetDialog(Context context, int layoutId) {
        // The layout must contain tv_sheet_cancel; otherwise findViewById returns null and setting
        // its click listener throws.
        final Dialog dialog = new Dialog(context, R.style.DataSheet);
        dialog.setContentView(layoutId);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Full width with content height, combined with BOTTOM gravity below, makes the dialog sit
        // at the bottom edge of the screen.
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.mDialogAnimation);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
        dialog.findViewById(R.id.tv_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Fired by the confirm button of showChooseDialog and by the second back press within the
     * interval.
     */
    public interface OnAlertListener {
        void onAlert();
    }

    public interface OnSelectPictureListener {
        // 拍照
        void onPhotoing();

        // 从相册选择
        void onNative();
    }

    public interface OnSexListener {
        void onSex(String sex);
    }

    public interface OnMoneyListener {
        void onWithdraw();

        void onRecharge();
    }
}
