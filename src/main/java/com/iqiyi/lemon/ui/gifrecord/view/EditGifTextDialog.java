/*
 * Shows a full-screen dialog for editing a GIF caption, starting from the given text with the
 * cursor at its end and the keyboard opened shortly after creation. Done sends the text to an
 * antispam check and passes it to the listener only when the check returns true; close reports a
 * cancel instead. Both closing paths hide the keyboard and dismiss through closeDialog, and
 * hideSysBackground strips the backgrounds, padding and margins around the layout so the content
 * fills the window.
 */
package com.iqiyi.lemon.ui.gifrecord.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.widget.UiToast;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.giftemplate.ResultCallback;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.velreren.baselib.utils.ui.KeyboardUtils;

public class EditGifTextDialog extends Dialog {

    /**
     * May be null, in which case the dialog only closes and reports nothing.
     */
    private OnGifTextListener onGifTextListener;
    private CharSequence text;

    private View btnClose;
    private View btnDone;
    private EditText etxtInput;
    private View btnDeleteText;

    public EditGifTextDialog(@NonNull Context context, OnGifTextListener onGifTextListener, CharSequence text) {
        super(context);
        this.onGifTextListener = onGifTextListener;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_gif_text);
        Window window = getWindow();
        if (window != null) {
            // The window fills the screen in both directions.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        btnClose = findViewById(R.id.giftxt_close);
        btnDone = findViewById(R.id.giftxt_done);
        btnDeleteText = findViewById(R.id.giftxt_delete);
        etxtInput = (EditText) findViewById(R.id.giftxt_input);

        // Called after setContentView so that the root already has its parent views to adjust.
        hideSysBackground(findViewById(R.id.giftxt_root));

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                if (onGifTextListener != null) {
                    onGifTextListener.onGifTextCancel();
                }
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneClick();
            }
        });

        btnDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etxtInput.setText("");
            }
        });

        // The text listener is added after this call, so setting the starting text does not
        // trigger it; the delete button keeps its layout-defined visibility until the first edit.
        etxtInput.setText(text);
        if (text != null) {
            etxtInput.setSelection(text.length());
        }
        etxtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                btnDeleteText.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        /**
         * 延迟显示键盘
         */
        etxtInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(etxtInput);
            }
        }, 100);
    }

    private void onDoneClick() {
        final Activity activity = LemonApplication.getInstance().getCurrentActivity();

        // With no current activity there is nowhere to show a toast, so the click is ignored and
        // the dialog stays open.
        if (activity == null) {
            return;
        }

        final String text = etxtInput.getText().toString();
        LemonApi.getInstance().antispam(text, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean data) {
                // A false result is split by network state: with a connection the text counts as
                // rejected and the input is cleared; without one only a no-network toast is shown
                // and the text is kept.
                if (data) {
                    closeDialog();
                    if (onGifTextListener != null) {
                        onGifTextListener.onGifTextInput(text);
                    }
                } else if (NetstateService.hasNetwork()) {
                    UiToast.makeText(activity, "词汇违规，请重新输入")
                        .show();
                    etxtInput.setText("");
                } else {
                    NetstateService.showNoNetworkToast(activity);
                }
            }
        });
    }

    private void closeDialog() {
        // Both close and an accepted done pass through here, so the keyboard is hidden before the
        // dialog goes away.
        KeyboardUtils.hideSoftInput(etxtInput);
        dismiss();
    }

    private void hideSysBackground(View view) {
        try {
            ((View) view.getParent().getParent().getParent()).setBackgroundColor(0);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ((ViewGroup) view.getParent().getParent().getParent()).getChildAt(0).setBackgroundColor(0);
                ((ViewGroup) view.getParent().getParent().getParent()).getChildAt(1).setBackgroundColor(0);
                ((ViewGroup) (view.getParent().getParent().getParent().getParent())).setBackgroundColor(0);
            }
            // Walks from the layout root to the top of the hierarchy, removing padding and making
            // each level fill its parent with frame margins zeroed, so nothing frames the content.
            while (view != null) {
                view.setPadding(0, 0, 0, 0);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp != null) {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    if (lp instanceof FrameLayout.LayoutParams) {
                        ((FrameLayout.LayoutParams) lp).setMargins(0, 0, 0, 0);
                    }
                    view.setLayoutParams(lp);
                }
                view = (View) view.getParent();
            }
        } catch (Exception e) {
            // A hierarchy shallower than expected throws here; the exception is printed, and
            // whatever changed before it stays changed.
            e.printStackTrace();
        }
    }

    /**
     * onGifTextInput receives only text that passed the check; onGifTextCancel fires after the
     * close button dismisses the dialog.
     */
    public interface OnGifTextListener {
        void onGifTextInput(String text);
        void onGifTextCancel();
    }
}
