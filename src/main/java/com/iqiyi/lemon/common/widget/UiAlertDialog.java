/*
 * Builds a full-screen custom alert dialog from a fluent builder. The builder only stores the
 * title, message, button texts and listeners, and the cancel flags until create() is called.
 * create() inflates the layout and fills the title and message. It picks title and message styling
 * from whether there is a message, and shows one of three button rows according to how many
 * buttons have a listener. The dialog subclass logs show, dismiss and hide, and swallows any
 * exception they throw. After create(), setTitle and setMessage also write straight into the views
 * of the dialog that was built last.
 */
package com.iqiyi.lemon.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.ArrayList;

/**
 * UI 自定义Dialog
 */
public class UiAlertDialog extends Dialog {
    private final String TAG = "UiAlertDialog";

    public UiAlertDialog(Context context) {
        super(context);
    }

    /**
     * Any exception from the framework's show is printed and dropped, so the caller is not told
     * and the dialog simply stays hidden.
     */
    @Override
    public void show() {
        logDebug("show()");
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from dismiss are printed and swallowed in the same way as in show().
     */
    @Override
    public void dismiss() {
        logDebug("dismiss()");
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from hide are printed and swallowed in the same way as in show().
     */
    @Override
    public void hide() {
        logDebug("hide()");
        try {
            super.hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * create() uses this constructor with the AlertDialog style.
     */
    public UiAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    private void logDebug(String msg) {
        QiyiLog.d(TAG, msg);
    }

    /**
     * Holds the settings until create(). Setters can be called in any order before create(),
     * because create() reapplies the stored title and message once the views exist.
     */
    public static class Builder {

        private final String TAG = getClass().getSimpleName();

        private Context context;

        private String title;
        private CharSequence message;
        private String positiveButtonText;
        private String neutralButtonText;
        private String negativeButtonText;
        private View messageView;
        private View layout;
        private ArrayList<ButtonParams> buttonList;
        /**
         * These stay null until create() assigns them, so setTitle and setMessage only store
         * values before then.
         */
        private TextView tv_title, tv_message;

        /**
         * A button appears only when its listener is non-null. Setting the text alone adds no
         * button.
         */
        private OnClickListener positiveButtonClickListener,
                negativeButtonClickListener, neutralButtonClickListener;
        /**
         * Only applied inside setMessage when the message view exists, so a gravity set before
         * create() takes effect when create() reapplies the message.
         */
        private int messageGravity = Gravity.CENTER;        //默认为中间对齐
        private boolean cancelOnOutsideClick = true, cancelOnBackPress = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Always stores the message. It touches the view only when create() has already run: a
         * non-null message is shown with the current gravity, and a null message hides the view.
         */
        public Builder setMessage(CharSequence message) {
            this.message = message;
            if (tv_message != null && message != null) {
                // The span covers the whole text and turns underlining off. It is added to the
                // caller's own Spannable object, so that object is changed too.
                if (message instanceof Spannable) {
                    // 去掉链接文字的下划线
                    ((Spannable) message).setSpan(new UnderlineSpan() {
                        @Override
                        public void updateDrawState(@NonNull TextPaint paint) {
                            paint.setUnderlineText(false);
                        }
                    }, 0, message.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                tv_message.setText(message);
                tv_message.setVisibility(View.VISIBLE);
                tv_message.setGravity(messageGravity);
            } else if(tv_message != null){
                tv_message.setVisibility(View.GONE);
            }
            return this;
        }

        /**
         * Only stored here. It takes effect on the next setMessage, which includes the one that
         * create() makes.
         */
        public Builder setGravity(int messageGravity) {
            this.messageGravity = messageGravity;
            return this;
        }

        /**
         * Read only by create(). When true, a tap on the background image dismisses the dialog.
         */
        public Builder setCancelOnOutsideClick(boolean cancelOnOutsize) {
            cancelOnOutsideClick = cancelOnOutsize;
            return this;
        }

        /**
         * Only false has an effect: create() then calls setCancelable(false), so the back key no
         * longer cancels the dialog. True leaves the Dialog default unchanged.
         */
        public Builder setCancelOnBackPress(boolean cancelOnBackPress) {
            this.cancelOnBackPress = cancelOnBackPress;
            return this;
        }


        /**
         * Set the Dialog message from resource
         *
         * @param message
         */
        public Builder setMessage(@StringRes int message) {
            // getString returns a plain String, which is not Spannable, so no underline-removal
            // span is added on this path.
            return setMessage(context.getString(message));
        }

        /**
         * Set the Dialog title from String
         *
         * @param title
         */
        public Builder setTitle(String title) {
            // A null title is passed to setText unchanged once the view exists.
            this.title = title;
            if (tv_title != null) {
                tv_title.setText(title);
            }
            return this;
        }

        /**
         * Set the Dialog title from resource
         *
         * @param title
         */
        public Builder setTitle(@StringRes int title) {
            return setTitle(context.getString(title));
        }

        public Builder setMessageView(View v) {
            messageView = v;
            return this;
        }

        /**
         * Set the OK button text and its onclickListener
         *
         * @param okText
         * @param onClickListener if set null, the button is not shown
         * @return
         */
        public Builder setPositiveButton(int okText, OnClickListener onClickListener) {
            // The resource text is cast to String, so it must be plain text. A styled CharSequence
            // would fail the cast.
            this.positiveButtonText = (String) context.getText(okText);
            this.positiveButtonClickListener = onClickListener;
            return this;
        }

        public Builder setPositiveButton(String okText, OnClickListener onClickListener) {
            this.positiveButtonText = okText;
            this.positiveButtonClickListener = onClickListener;
            return this;
        }

        /**
         * Set the Neutral button text and its onclickListener
         *
         * @param text
         * @param onClickListener
         * @return
         */
        public Builder setNeutralButton(int text, OnClickListener onClickListener) {
            // The neutral button keeps the middle slot and BUTTON_NEUTRAL only when all three
            // buttons are present. With two buttons it takes whichever side is free.
            this.neutralButtonText = (String) context.getText(text);
            this.neutralButtonClickListener = onClickListener;
            return this;
        }

        public Builder setNeutralButton(String text, OnClickListener onClickListener) {
            this.neutralButtonText = text;
            this.neutralButtonClickListener = onClickListener;
            return this;
        }


        /**
         * Set the NO button text and its onclickListener
         *
         * @param cancelText
         * @param onClickListener if set null, the button is not shown
         * @return
         */
        public Builder setNegativeButton(int cancelText, OnClickListener onClickListener) {
            this.negativeButtonText = (String) context.getText(cancelText);
            this.negativeButtonClickListener = onClickListener;
            return this;
        }

        public Builder setNegativeButton(String cancelText, OnClickListener onClickListener) {
            this.negativeButtonText = cancelText;
            this.negativeButtonClickListener = onClickListener;
            return this;
        }

        /**
         * The views are looked up and filled in a fixed order. tv_title and tv_message must be
         * assigned before setTitle and setMessage are called, or those calls would only store the
         * values again.
         */
        public UiAlertDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final UiAlertDialog dialog = new UiAlertDialog(context, R.style.AlertDialog);
            // The layout is inflated without a parent, so its root layout params from XML are not
            // applied. The inner container's params are therefore set by hand below.
            layout = inflater.inflate(R.layout.common_alert_dialog, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The bottom margin is the virtual bar height minus the status bar height. For
            // example, 126 px minus 72 px gives 54 px; with no virtual bar it becomes -72 px.
            params.bottomMargin = (DensityUtil.getVirtualBarHeight(context) - DensityUtil.getStatusHeight(context));
            layout.findViewById(R.id.rl_dialog).setLayoutParams(params);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));



            // The message area is hidden while it is being filled and shown again further down,
            // whatever the content turns out to be.
            RelativeLayout LL_message = (RelativeLayout) layout.findViewById(R.id.rl_message);
            LL_message.setVisibility(View.GONE);
            tv_title = (TextView) layout.findViewById(R.id.tv_title);
            setTitle(title); //显示String标题
            tv_message = (TextView) layout.findViewById(R.id.tv_message);
            // Set before the message text is applied, so clickable spans in the message react to
            // taps.
            tv_message.setMovementMethod(LinkMovementMethod.getInstance());
            setMessage(message);//显示String正文

            // There are three styles. With no message and a title containing the literal
            // characters "/n", the title is 16sp, regular, with 30/35dp margins. With no message
            // and any other title, it is 18sp, bold, with 48/42dp margins. With a message, the
            // title is 18sp, bold, with 27/10dp margins, and the message is 16sp with 0/30dp
            // margins.
            if (message == null) {
                if (StringUtil.isValid(title) && title.contains("/n")) {
                    tv_title.setTextSize(16);
                    tv_title.getPaint().setFakeBoldText(false);
                    // The layout params are changed in place without setLayoutParams. This relies
                    // on the view not having been laid out yet, which holds because the dialog has
                    // not been shown.
                    RelativeLayout.LayoutParams tuLayoutParams = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
                    tuLayoutParams.topMargin = DensityUtil.dip2px(context, 30);
                    tuLayoutParams.bottomMargin = DensityUtil.dip2px(context, 35);
                } else {
                    tv_title.setTextSize(18);
                    tv_title.getPaint().setFakeBoldText(true);
                    RelativeLayout.LayoutParams tuLayoutParams = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
                    tuLayoutParams.topMargin = DensityUtil.dip2px(context, 48);
                    tuLayoutParams.bottomMargin = DensityUtil.dip2px(context, 42);
                }
            } else {
                tv_title.setTextSize(18);
                tv_title.getPaint().setFakeBoldText(true);
                RelativeLayout.LayoutParams tuLayoutParams = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
                tuLayoutParams.topMargin = DensityUtil.dip2px(context, 27);
                tuLayoutParams.bottomMargin = DensityUtil.dip2px(context, 10);

                tv_message.setTextSize(16);
                tv_message.getPaint().setFakeBoldText(false);
                RelativeLayout.LayoutParams meLayoutParams = (RelativeLayout.LayoutParams) tv_message.getLayoutParams();
                meLayoutParams.topMargin = DensityUtil.dip2px(context, 0);
                meLayoutParams.bottomMargin = DensityUtil.dip2px(context, 30);
            }

            LL_message.setVisibility(View.VISIBLE);


            // The list is rebuilt on every create() in the order positive, neutral, negative. For
            // example, with only neutral and negative set, the neutral button sits on the left and
            // reports BUTTON_POSITIVE.
            buttonList = new ArrayList<>();
            if (positiveButtonClickListener != null) {
                buttonList.add(new ButtonParams(positiveButtonText, positiveButtonClickListener));
            }

            if (neutralButtonClickListener != null) {
                buttonList.add(new ButtonParams(neutralButtonText, neutralButtonClickListener));
            }

            if (negativeButtonClickListener != null) {
                buttonList.add(new ButtonParams(negativeButtonText, negativeButtonClickListener));
            }

            RelativeLayout LL_btn = (RelativeLayout) layout.findViewById(R.id.rl_btn);
            RelativeLayout LL_2btn = (RelativeLayout) layout.findViewById(R.id.rl_2btn);
            RelativeLayout LL_3btn = (RelativeLayout) layout.findViewById(R.id.rl_3btn);
            // All three rows start hidden, so with zero buttons no row is shown, because the
            // switch has no case for that.
            LL_btn.setVisibility(View.GONE);
            LL_2btn.setVisibility(View.GONE);
            LL_3btn.setVisibility(View.GONE);

            // The which code passed to a listener depends on the slot, not on which setter
            // supplied the button. One button gets BUTTON_POSITIVE. Two get BUTTON_POSITIVE on the
            // left and BUTTON_NEGATIVE on the right. Three get BUTTON_POSITIVE, BUTTON_NEUTRAL and
            // BUTTON_NEGATIVE from top to bottom.
            switch (buttonList.size()) {
                case 1:

                    LL_btn.setVisibility(View.VISIBLE);
                    TextView btn1 = (TextView) layout.findViewById(R.id.btn);
                    btn1.setText(buttonList.get(0).buttonName);
                    // The click handler reads the builder's buttonList at click time. Calling
                    // create() again on the same builder therefore changes what an earlier
                    // dialog's buttons call. Clicking does not dismiss the dialog; the listener
                    // must do that itself.
                    btn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buttonList.get(0).clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                    break;

                case 2:

                    LL_2btn.setVisibility(View.VISIBLE);
                    TextView btn_left = (TextView) layout.findViewById(R.id.btn_left);
                    btn_left.setText(buttonList.get(0).buttonName);
                    btn_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buttonList.get(0).clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });

                    TextView btn_right = (TextView) layout.findViewById(R.id.btn_right);
                    btn_right.setText(buttonList.get(1).buttonName);
                    btn_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buttonList.get(1).clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                    break;

                case 3:

                    LL_3btn.setVisibility(View.VISIBLE);
                    TextView btn_top = (TextView) layout.findViewById(R.id.btn_top);
                    btn_top.setText(buttonList.get(0).buttonName);
                    btn_top.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buttonList.get(0).clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });

                    TextView btn_center = (TextView) layout.findViewById(R.id.btn_center);
                    btn_center.setText(buttonList.get(1).buttonName);
                    btn_center.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buttonList.get(1).clickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                    });
                    TextView btn_bottom = (TextView) layout.findViewById(R.id.btn_bottom);
                    btn_bottom.setText(buttonList.get(2).buttonName);
                    btn_bottom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buttonList.get(2).clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                    break;


            }
            // When this is false, the background gets no listener, and taps on it do nothing.
            if (cancelOnOutsideClick) {
                ((ImageView) layout.findViewById(R.id.iv_bg)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            if (!cancelOnBackPress) {
                dialog.setCancelable(false);
            }
            // This replaces the window content with the same layout that was added above.
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Pairs a button's label with the listener it calls. Only entries with a non-null listener
         * are created.
         */
        static class ButtonParams {
            private String buttonName;
            private OnClickListener clickListener;

            public ButtonParams(String buttonName, OnClickListener clickListener) {
                this.buttonName = buttonName;
                this.clickListener = clickListener;
            }
        }
    }
}
