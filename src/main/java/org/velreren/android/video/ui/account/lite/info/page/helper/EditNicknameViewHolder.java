/*
 * Keeps a nickname field's helper views in step with its text and forwards each edit to the
 * dialog's IEditInfoUI. The dialog must assign mNicknameEdit, mDelImg, mNumCountTex and mErrorTex
 * before initView, because the watcher reads all four on the first change; mNameSaved is only
 * stored here for the dialog to read back.
 */
package org.velreren.android.video.ui.account.lite.info.page.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.velreren.android.video.ui.account.editinfo.IEditInfoUI;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * The nickname field of the lite profile dialogs: a clear icon and a character count follow the
 * text, and the dialog hears of every change. The dialog sets the four views before initView.
 */
public class EditNicknameViewHolder {
    /**
     * Used only as the counter's limit: 12 characters show as 12/30.
     */
    private static final int MAX_LENGTH = 30;

    public EditText mNicknameEdit;
    public ImageView mDelImg;
    public TextView mNumCountTex;
    public TextView mErrorTex;
    private final IEditInfoUI mEditInfoUI;
    private boolean mNameSaved;

    public EditNicknameViewHolder(LiteAccountActivity activity, IEditInfoUI editInfoUI) {
        mEditInfoUI = editInfoUI;
    }

    public void initView() {
        mNicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field hides the clear icon and the counter together; INVISIBLE rather
                // than GONE keeps their space, so the row does not shift.
                int visibility = s.length() > 0 ? View.VISIBLE : View.INVISIBLE;
                mDelImg.setVisibility(visibility);
                mNumCountTex.setVisibility(visibility);
                mNumCountTex.setText(s.length() + "/" + MAX_LENGTH);
                // Any edit hides an earlier error before the dialog hears of the text, so an error
                // the dialog shows from onTextChanged stays visible.
                mErrorTex.setVisibility(View.INVISIBLE);
                mEditInfoUI.onTextChanged(s.toString());
            }
        });
    }

    public boolean isNameSaved() {
        return mNameSaved;
    }

    public void setNameSaved(boolean nameSaved) {
        mNameSaved = nameSaved;
    }
}
