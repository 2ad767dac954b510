/*
 * Drives a six-box SMS code entry in which each box holds one digit and currentInput is the index
 * of the active box. A text watcher on every box moves focus forward after a digit and back after
 * a deletion, toggling the matching underline view. It calls ISmsCodeUI.onSmsCodeFill when the
 * sixth box is filled. A custom key listener handles delete and digit keys itself, and onPasteSms
 * feeds a pasted code into the boxes one character per advance through the watcher. While
 * isErrorPending is set, a delete key or clearRunnable sends MSG_CLEAR, and clearHandler resets
 * every underline.
 */
package org.velreren.android.video.ui.account.lite;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.utils.PassportLog;

import java.util.ArrayList;

import org.velreren.android.video.ui.account.R;

public class SmsCodeViewHolder {
    public static final String TAG = "SmsCodeViewHolder--> ";
    public TextView tv_sms_phone;
    public TextView tv_verify_code;
    public ArrayList<EditText> editTexts;
    public ArrayList<View> vcode_lines;
    /**
     * Range 0 to 5; getFocus indexes editTexts with it, so only the watcher and delete handling
     * should move it.
     */
    public int currentInput;
    /**
     * Pasted characters still waiting for a box; one is taken each time the watcher advances, then
     * it is set to null.
     */
    public String mPasteCode;
    private ISmsCodeUI iSmsCodeUI;

    /**
     * Boxes and underlines are added in the same order, so box i pairs with vcode_lines entry i.
     */
    public SmsCodeViewHolder(View parentView, ISmsCodeUI iSmsCodeUI) {
        this.iSmsCodeUI = iSmsCodeUI;
        editTexts = new ArrayList<>();
        vcode_lines = new ArrayList<>();
        currentInput = 0;
        editTexts.add((EditText) parentView.findViewById(R.id.enter_pwd_block1));
        editTexts.add((EditText) parentView.findViewById(R.id.enter_pwd_block2));
        editTexts.add((EditText) parentView.findViewById(R.id.enter_pwd_block3));
        editTexts.add((EditText) parentView.findViewById(R.id.enter_pwd_block4));
        editTexts.add((EditText) parentView.findViewById(R.id.enter_pwd_block5));
        editTexts.add((EditText) parentView.findViewById(R.id.enter_pwd_block6));
        vcode_lines.add(parentView.findViewById(R.id.vcode_line1));
        vcode_lines.add(parentView.findViewById(R.id.vcode_line2));
        vcode_lines.add(parentView.findViewById(R.id.vcode_line3));
        vcode_lines.add(parentView.findViewById(R.id.vcode_line4));
        vcode_lines.add(parentView.findViewById(R.id.vcode_line5));
        vcode_lines.add(parentView.findViewById(R.id.vcode_line6));
        for (EditText editText : editTexts) {
            // A separate watcher per box, because each keeps its own before/after counts between
            // callbacks.
            editText.addTextChangedListener(new MyTextWatcher());
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Shows the keyboard for the current box from getFocus, not necessarily
                        // the view that gained focus.
                        SmsCodeViewHolder.this.iSmsCodeUI.showKeyboard(getFocus());
                    }
                }
            });
            editText.setKeyListener(new KeyListener() {
                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_NUMBER;
                }

                @Override
                public boolean onKeyDown(View view, Editable editable, int keyCode, KeyEvent keyEvent) {
                    return false;
                }

                @Override
                public boolean onKeyUp(View view, Editable editable, int keyCode, KeyEvent keyEvent) {
                    // With an error pending, delete only clears the error state. At box 0 it does
                    // nothing. At box 5 holding a digit it clears that box; otherwise it clears
                    // the previous box. E.g. with boxes 0 to 2 filled and currentInput 3, box 2 is
                    // cleared and its watcher steps back to 2.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (isErrorPending) {
                            clearHandler.sendEmptyMessage(MSG_CLEAR);
                        } else {
                            if (currentInput == 0) {
                                // do nothing
                            } else if (currentInput == 5 && editTexts.get(5).length() > 0) {
                                editTexts.get(5).setText(null);
                            } else {
                                editTexts.get(currentInput - 1).setText(null);
                            }
                        }
                        // Consuming delete stops the box's own default handling from removing text
                        // as well.
                        return true;
                    } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                        // The digit goes to the current box whatever view got the key; the length
                        // filter drops it if that box is already full.
                        getFocus().getText().append((keyCode - KeyEvent.KEYCODE_0) + "");
                    }
                    return false;
                }

                @Override
                public boolean onKeyOther(View view, Editable editable, KeyEvent keyEvent) {
                    return false;
                }

                @Override
                public void clearMetaKeyState(View view, Editable editable, int i) {

                }
            });
            editText.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Any non-digit rejects the whole insertion by returning ""; null keeps the
                    // input, and the LengthFilter then caps each box at one character.
                    for (int i = start; i < end; i++) {
                        if (!Character.isDigit(source.charAt(i))) {
                            return "";
                        }
                    }
                    return null;
                }
            }, new InputFilter.LengthFilter(1)});
        }
        parentView.findViewById(R.id.enter_pwd_edits).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmsCodeViewHolder.this.iSmsCodeUI.showKeyboard(getFocus());
            }
        });

        tv_sms_phone = (TextView) parentView.findViewById(R.id.tv_sms_phone);
        tv_verify_code = (TextView) parentView.findViewById(R.id.tv_verify_code);
        tv_verify_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmsCodeViewHolder.this.iSmsCodeUI.onClickRetry();
            }
        });
    }

    public EditText getFocus() {
        return editTexts.get(currentInput);
    }

    private class MyTextWatcher implements TextWatcher {
        /**
         * Captured in beforeTextChanged: count is the number of characters replaced and after the
         * number inserted, so typing into an empty box gives 0 and 1.
         */
        int after, count;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            this.after = after;
            this.count = count;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (after == count + 1) {// 输入
                // Disables the underline of the box just filled.
                vcode_lines.get(currentInput).setEnabled(false);
                // At the last box currentInput stays 5, so a later delete can clear box 5 itself.
                if (currentInput == 5) {
                    //填满验证码回调
                    iSmsCodeUI.onSmsCodeFill();
                } else {
                    currentInput++;
                    getFocus().requestFocus();
                    // Setting text on the newly focused box fires its watcher again, so a paste
                    // chains through the boxes. E.g. "123456": box 0 gets '1' and "23456" remains,
                    // and each advance consumes one more until it is null.
                    if (null != mPasteCode && mPasteCode.length() > 0) {
                        char firstChar = mPasteCode.charAt(0);
                        if (mPasteCode.length() > 1) {
                            mPasteCode = mPasteCode.substring(1);
                        } else {
                            mPasteCode = null;
                        }
                        getFocus().setText(String.valueOf(firstChar));
                    }
                }
            } else if (after == count - 1) {// 删除一个
                // Steps back only when the previous box is empty, as after the delete key cleared
                // it. Clearing a filled box 5 keeps currentInput at 5.
                if (currentInput != 0 && editTexts.get(currentInput - 1).length() == 0) {
                    currentInput--;
                }
                vcode_lines.get(currentInput).setEnabled(true);
                getFocus().requestFocus();
            }
        }
    }

    public void onPasteSms(String smsContent) {
        PassportLog.d(TAG, "the parse date is : ", smsContent);
        // Expects a non-empty string; the first character goes into the current box and its
        // watcher places the rest from mPasteCode.
        char firstChar = smsContent.charAt(0);
        if (smsContent.length() > 1) {
            mPasteCode = smsContent.substring(1);
        }
        getFocus().setText(String.valueOf(firstChar));
    }

    public boolean isErrorPending = false;

    public Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearHandler.sendEmptyMessage(MSG_CLEAR);
        }
    };
    public final static int MSG_CLEAR = 0;
    /**
     * Bound to the main looper so the view changes run on the UI thread.
     */
    public Handler clearHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CLEAR) {
                removeCallbacks(clearRunnable);
                // Re-enables and deselects every underline, including those of filled boxes, then
                // ends the pending error.
                for (View line : vcode_lines) {
                    line.setEnabled(true);
                    line.setSelected(false);
                }
                isErrorPending = false;
            } else {
                super.handleMessage(msg);
            }
        }
    };
}
