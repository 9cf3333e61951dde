/*
 * Builds and shows a modal password-entry dialog on top of an AlertDialog. Builder inflates a
 * layout and finds the PasswordInput by tag, and the close button, labels and amount text by id.
 * It also collects text, listeners, styling and a list of CheckPassword validators. create() hands
 * the Builder to the PasswordDialog constructor, which reads those fields once and wires the close
 * button and the positive button. Pressing the positive button runs the validators in order, and
 * only if all pass does it call the OnPositiveListener with the entered text and dismiss. Builder
 * setters that touch views act on the inflated layout immediately, while the rest take effect only
 * at create().
 */
package org.normebex.ui.myviews.pwlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import java.util.ArrayList;
import java.util.List;

import org.normebex.messenger.AndroidUtilities;

import x260ky.m720gs.a2m0t.wz00h.R;

import callbacks.CheckPassword;
import callbacks.OnPositiveListener;
import checkers.PasswordLength;
import utils.ResourceUtils;

/**
 * 输入密码对话框
 */
public class PasswordDialog {

    /**
     * Built once in the constructor; show() and dismiss() delegate to it, and both the
     * close-button and positive-button listeners dismiss it.
     */
    private final AlertDialog dialog;

    /**
     * Every Builder field is read here once, so later Builder changes reach this dialog only when
     * the setter writes straight to a view.
     */
    public PasswordDialog(Builder builder) {
        Context context = builder.context;
        String title = builder.title;
        View view = builder.view;
        PasswordInput passwordInput = builder.passwordInput;
        String positiveText = builder.positiveText;
        String negativeText = builder.negativeText;
        OnPositiveListener positiveListener = builder.positiveListener;
        DialogInterface.OnClickListener negativeListener = builder.negativeListener;
        List<CheckPassword> checkPasswordList = builder.checkPasswordList;
        boolean cancelable = builder.cancelable;

        // Fails fast when the inflated layout has no view tagged with DIALOG_TAG, since the
        // positive handler reads that view's text.
        if (passwordInput == null) {
            throw new IllegalArgumentException("passwordInput is null，please check tag is " + Builder.DIALOG_TAG);
        }

        AlertDialog.Builder builder1 = new AlertDialog.Builder(context, R.style.Theme_Transparent);
        builder1.setTitle(title);
        builder1.setView(view);
        // The positive click is handled once the dialog is shown, so the dialog stays open when a
        // check fails.
        builder1.setPositiveButton(positiveText, null);
        // Without a negative listener no negative button is added at all, even if negative text
        // was set.
        if (negativeListener != null) {
            builder1.setNegativeButton(negativeText, negativeListener);
        }
        builder1.setCancelable(cancelable);
        // Replaces the Builder's empty placeholder on the close button. The listener reads the
        // dialog field at click time, and that field is assigned a few lines below, before any
        // click can happen.
        builder.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = builder1.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton only returns the button once the dialog is showing, hence the show
                // listener; replacing the button's click listener keeps AlertDialog from
                // dismissing on its own.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is read fresh on each press; if any check returns false,
                        // nothing else runs and the dialog stays open for another attempt.
                        String txt = passwordInput.getText().toString();
                        // The callback runs and the dialog closes only when every check passes.
                        if (checkPasswords(context, txt, checkPasswordList)) {
                            if (positiveListener != null) {
                                positiveListener.onPositive(dialog, DialogInterface.BUTTON_POSITIVE, txt);
                            }
                            // Dismissal comes after the callback, so the listener receives a
                            // dialog that is still showing.
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        // getWindow can return null, so the dialog is centered only when a window exists.
        Window w = dialog.getWindow();
        if (w != null) {
            w.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Runs validators in list order and stops at the first that returns false, so later checks are
     * not called; a null list or an empty list returns true for any text.
     */
    private boolean checkPasswords(Context context, CharSequence txt, List<CheckPassword> checkPasswordList) {
        if (checkPasswordList == null) {
            return true;
        }
        for (CheckPassword checkPassword : checkPasswordList) {
            if (!checkPassword.check(context, txt)) {
                return false;
            }
        }
        return true;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }

    static public class Builder {

        /**
         * Tag used to find the PasswordInput in any layout given to the Builder; a custom layout
         * must tag its input with this value.
         */
        public static final String DIALOG_TAG = "passwordInput_dialog";

        private final PasswordInput passwordInput;
        private final View view;
        private String title;
        private String positiveText;
        private String negativeText;
        private OnPositiveListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private List<CheckPassword> checkPasswordList;
        /**
         * Dialogs are cancelable unless setCancelable(false) is called before create().
         */
        private boolean cancelable = true;
        private Context context;
        private TextView operationText;
        private TextView forgetPasswordText;
        private TextView amountText;
        private ImageView closeButton;

        public Builder(Context context) {
            this(context, R.layout.layout_dialog_password);
        }

        /**
         * Inflates without a parent and looks up views by fixed ids; the layout needs a view with
         * id deleteDialog, since a listener is set on it in this constructor.
         */
        public Builder(Context context, int layout) {
            this.context = context;
            view = LayoutInflater.from(context).inflate(layout, null);
            passwordInput = view.findViewWithTag(DIALOG_TAG);
            closeButton = view.findViewById(R.id.deleteDialog);
            operationText = view.findViewById(R.id.tvOperation);
            forgetPasswordText = view.findViewById(R.id.tvForgetPw);
            amountText = view.findViewById(R.id.tvAmountText);
            // Starts with a PasswordLength check, so that validation applies unless the list is
            // replaced through setCheckPasswordList.
            checkPasswordList = new ArrayList<>();
            checkPasswordList.add(new PasswordLength());
            // 占位监听，创建对话框时会替换为关闭对话框
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }

        public Builder setEnabled(boolean enabled ) {
            passwordInput.setInputEnabled(enabled);
            return this;
        }
        /**
         * Like the other view setters, this attaches the listener immediately rather than at
         * create().
         */
        public Builder setForgetPasswordListener(View.OnClickListener listener) {
            forgetPasswordText.setOnClickListener(listener);
            return this;
        }

        public Builder requestFocusAndShowKeyboard() {
            // Schedules focus and keyboard through AndroidUtilities.runOnUIThread with a delay
            // argument of 150; the timer starts when this setter is called, not at show(), so the
            // two calls should happen close together.
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    passwordInput.requestFocus();
                    AndroidUtilities.showKeyboard(passwordInput);
                }
            }, 150);
            return this;
        }

        /**
         * 否定按钮监听
         *
         * @param listener 监听
         * @return API
         */
        public Builder setNegativeListener(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        /**
         * 否定按钮文字
         *
         * @param resId 资源ID
         * @return API
         */
        public Builder setNegativeText(int resId) {
            return setNegativeText(context.getString(resId));
        }

        /**
         * 否定按钮文字
         *
         * @param text 文字
         * @return API
         */
        public Builder setNegativeText(String text) {
            this.negativeText = text;
            return this;
        }

        /**
         * 设置操作类型
         *
         * @param type 0 零钱充值 其它 零钱提现
         * @return API
         */
        public Builder setOperationType(int type) {
            // Any value other than 0, such as 1 or -1, selects the second label. setContent writes
            // to the same view, so whichever of the two is called last wins.
            if (type == 0) {
                operationText.setText("零钱充值");
            } else {
                operationText.setText("零钱提现");
            }
            return this;
        }

        /**
         * 正确按钮监听
         *
         * @param listener 监听
         * @return API
         */
        public Builder setPositiveListener(OnPositiveListener listener) {
            this.positiveListener = listener;
            return this;
        }

        /**
         * 正确按钮文字
         *
         * @param resId 资源ID
         * @return API
         */
        public Builder setPositiveText(int resId) {
            return setPositiveText(context.getString(resId));
        }

        /**
         * 正确按钮文字
         *
         * @param text 正确按钮文字
         * @return API
         */
        public Builder setPositiveText(String text) {
            this.positiveText = text;
            return this;
        }

        /**
         * 设置相关内容
         *
         * @param text 相关内容
         * @return API
         */
        public Builder setContent(String text) {
            operationText.setText(text);
            return this;
        }

        /**
         * The listener goes to the input immediately, not at create().
         */
        public Builder setLengthListener(PasswordInput.LengthListener listener) {
            passwordInput.setLengthListener(listener);
            return this;
        }

        /**
         * 设置标题
         *
         * @param resId 资源ID
         * @return API
         */
        public Builder setTitle(int resId) {
            return setTitle(context.getString(resId));
        }

        /**
         * 设置标题
         *
         * @param title 标题
         * @return API
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 添加一个检测口令
         *
         * @param checkPassword 检测口令
         * @return API
         */
        public Builder addCheckPassword(CheckPassword checkPassword) {
            // Duplicates are detected with contains, which uses equals, so adding the same
            // instance twice still runs it once.
            if (!checkPasswordList.contains(checkPassword)) {
                checkPasswordList.add(checkPassword);
            }
            return this;
        }

        /**
         * @return 创建对话框
         */
        public PasswordDialog create() {
            return new PasswordDialog(this);
        }

        /**
         * 获取输入框真实实例
         *
         * @return 输入框对象
         */
        public PasswordInput getPasswordInput() {
            // Returns the live view from the inflated layout, so changes made through it affect
            // the dialog directly.
            return passwordInput;
        }

        /**
         * 设置金额文字
         */
        public Builder setAmountText(String text) {
            amountText.setText(text);
            return this;
        }

        /**
         * <p>
         * 设置背景颜色
         *
         * @param color 背景颜色资源ID
         * @return API
         */
        public Builder setBackgroundColor(@ColorRes int color) {
            // Color setters resolve the resource id through ResourceUtils.getColor before passing
            // it on, so they expect a color resource id rather than a raw color int.
            passwordInput.setBackgroundColor(ResourceUtils.getColor(context, color));
            return this;
        }

        /**
         * 设置边框选中颜色
         *
         * @param color 颜色资源ID
         * @return API
         */
        public Builder setBorderFocusedColor(@ColorRes int color) {
            passwordInput.setBorderFocusedColor(ResourceUtils.getColor(context, color));
            return this;
        }

        /**
         * 设置边框非选中颜色
         *
         * @param color 颜色资源ID
         * @return API
         */
        public Builder setBorderNotFocusedColor(@ColorRes int color) {
            passwordInput.setBorderNotFocusedColor(ResourceUtils.getColor(context, color));
            return this;
        }

        /**
         * 设置口令内容数据位数
         *
         * @param count 口令内容数据位数
         * @return API
         */
        public Builder setBoxCount(int count) {
            passwordInput.setBoxCount(count);
            return this;
        }

        /**
         * 设置口令框间隙
         *
         * @param dp dp为单位的空隙
         * @return API
         */
        public Builder setBoxMargin(float dp) {
            // The dp value is converted to pixels with ResourceUtils.dpToPx before it reaches the
            // input; setBoxRadius does the same.
            passwordInput.setBoxMargin(ResourceUtils.dpToPx(context, dp));
            return this;
        }

        /**
         * 设置口令框拐角弧度
         *
         * @param dp dp为单位的弧度值
         * @return API
         */
        public Builder setBoxRadius(float dp) {
            passwordInput.setBoxRadius(ResourceUtils.dpToPx(context, dp));
            return this;
        }

        /**
         * 设置是否可取消
         *
         * @param cancelable 可否取消
         * @return API
         */
        public Builder setCancelable(boolean cancelable) {
            // Stored only and read by the PasswordDialog constructor, so it must be called before
            // create().
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 设置口令验证列表
         *
         * @param checkPasswords 密码验证列表实例
         * @return API
         */
        public Builder setCheckPasswordList(List<CheckPassword> checkPasswords) {
            // Replaces the whole list, including the default PasswordLength check; passing null
            // turns off validation, because checkPasswords treats a null list as passing.
            this.checkPasswordList = checkPasswords;
            return this;
        }

        /**
         * 设置密码框关闭监听
         *
         * @param listener 监听器
         * @return API
         */
        public Builder setCloseListener(View.OnClickListener listener) {
            // Takes effect on the close button at once; the PasswordDialog constructor calls this
            // too and overwrites any earlier listener, so a custom close listener must be set
            // after create().
            closeButton.setOnClickListener(listener);
            return this;
        }

        /**
         * 设置点的颜色
         *
         * @param color 点的颜色
         * @return API
         */
        public Builder setDotFocusedColor(@ColorRes int color) {
            passwordInput.setDotFocusedColor(ResourceUtils.getColor(context, color));
            return this;
        }

        /**
         * 设置点的未选择颜色
         *
         * @param color 点的未选择颜色
         * @return API
         */
        public Builder setDotNotFocusedColor(@ColorRes int color) {
            passwordInput.setDotNotFocusedColor(ResourceUtils.getColor(context, color));
            return this;
        }

        /**
         * 设置点的半径
         *
         * @param dp 点的半径
         * @return API
         */
        public Builder setDotRadius(float dp) {
            passwordInput.setDotRadius(dp);
            return this;
        }
    }
}
