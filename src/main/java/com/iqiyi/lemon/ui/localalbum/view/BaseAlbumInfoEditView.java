/*
 * Edit form for an album's name and note, with an optional cover picture, live length counters and
 * clear buttons for both fields. For each field, a focus listener and a text watcher keep the
 * counter and clear icon in step with focus and content. The watchers cut text longer than
 * Constant.MAX_WORD_NUM before it reaches the onAlbumNameTextChanged or onAlbumNoteTextChanged
 * hooks that subclasses override. show and dismiss wrap the base visibility calls with keyboard
 * handling and, once setShowAnimation(true) has been called, a vertical slide. The shared handler
 * runs the 150 ms delays that order the keyboard and the animation.
 */
package com.iqiyi.lemon.ui.localalbum.view;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseUiFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.UiHandler;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.utils.AnimUtil;
import com.iqiyi.lemon.utils.DensityUtil;

public class BaseAlbumInfoEditView extends UiBaseView {

    /**
     * Read on each show and dismiss, so it has to be set before those calls; when false there is
     * no slide and the keyboard is requested right after show.
     */
    private boolean isShowAnimation = false;

    protected RoundImageView iv_pic;
    protected EditText et_name;
    protected EditText et_note;
    protected RelativeLayout rl_title;
    protected RelativeLayout rl_editName;
    protected RelativeLayout rl_editNote;
    protected TextView tv_tips;
    protected ImageView iv_nameDelete;
    protected ImageView iv_noteDelete;
    protected TextView tv_nameRemind;
    protected TextView tv_noteLength;
    protected TitleBarView titleBarView;
    protected View view_nameSeparator;

    /**
     * Posts the delayed keyboard request and the delayed slide-out.
     */
    protected UiHandler handler = new UiHandler();

    public BaseAlbumInfoEditView(Context ctx, ViewGroup parent) {
        super(ctx, parent);
    }

    public BaseAlbumInfoEditView(BaseUiFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    protected String tag() {
        return "BaseAlbumInfoEditView";
    }

    @Override
    public void initView(Context ctx, View v) {

        rl_title = (RelativeLayout) v.findViewById(R.id.rl_title);
        titleBarView = new TitleBarView(getContext(), rl_title);
        tv_tips = (TextView) v.findViewById(R.id.tv_tips);

        iv_nameDelete = (ImageView) v.findViewById(R.id.iv_nameDelete);
        iv_noteDelete = (ImageView) v.findViewById(R.id.iv_noteDelete);

        rl_editName = (RelativeLayout) v.findViewById(R.id.rl_editName);
        rl_editNote = (RelativeLayout) v.findViewById(R.id.rl_editNote);
        et_name = (EditText) v.findViewById(R.id.et_name);
        et_note = (EditText) v.findViewById(R.id.et_note);
        view_nameSeparator = v.findViewById(R.id.view_nameSeparator);
        tv_nameRemind = (TextView) v.findViewById(R.id.tv_nameRemind);
        tv_noteLength = (TextView) v.findViewById(R.id.tv_noteLength);

        // Cleared before the watchers below are attached, so this reset fires no counter update
        // and no hook; counters and clear icons then appear only through the listeners.
        et_name.setText("");
        et_note.setText("");
        tv_nameRemind.setVisibility(View.INVISIBLE);
        tv_noteLength.setVisibility(View.INVISIBLE);
        iv_nameDelete.setVisibility(View.INVISIBLE);
        iv_noteDelete.setVisibility(View.INVISIBLE);

        iv_pic = (RoundImageView) v.findViewById(R.id.iv_pic);

        // The cover's corner radius is 7 dp converted to pixels for this screen.
        int radius = DensityUtil.dip2px(getContext(), 7);
        iv_pic.setRadius(radius);

        et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the name field has focus its counter shows, and the clear icon shows only
                // if there is text to clear; losing focus hides both.
                if (hasFocus) {
                    tv_nameRemind.setVisibility(View.VISIBLE);
                    if (et_name.getText().length() > 0) {
                        iv_nameDelete.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_nameRemind.setVisibility(View.INVISIBLE);
                    iv_nameDelete.setVisibility(View.INVISIBLE);
                }
            }
        });

        et_note.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tv_noteLength.setVisibility(View.VISIBLE);
                    if (et_note.getText().length() > 0) {
                        iv_noteDelete.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_noteLength.setVisibility(View.INVISIBLE);
                    iv_noteDelete.setVisibility(View.INVISIBLE);
                }
            }
        });

        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str =s.toString();
                logDebug("afterTextChanged:s.toString = " + str);
                // Three cases: empty text is left-aligned and hides the clear icon; text within
                // the limit is centred and shows it; text over the limit is cut and set back.
                if (str != null && getPrdDefStringLength(str) > 0) {
                    if (getPrdDefStringLength(str) > Constant.MAX_WORD_NUM) {
                        // Setting the text re-enters this watcher with the cut string, and that
                        // nested call updates the counter and calls the hook. Returning here stops
                        // that work from running twice and keeps over-limit text from ever
                        // reaching the hook. Example with a limit of 12: a paste that makes 15
                        // characters resets the field to the first 12, and the nested call reports
                        // 12.
                        et_name.setText(getPrdDefLimitString(str));
                        // Puts the cursor after the last kept character so typing goes on at the
                        // end.
                        Selection.setSelection(et_name.getText(), et_name.getText().length());
                        return;
                    } else {
                        et_name.setGravity(Gravity.CENTER);
                        iv_nameDelete.setVisibility(View.VISIBLE);
                    }
                } else {
                    et_name.setGravity(Gravity.LEFT);
                    iv_nameDelete.setVisibility(View.INVISIBLE);
                }

                // The counter shows the current length in darker grey, followed by a fixed "/12"
                // in lighter grey.
                tv_nameRemind.setText(Html.fromHtml("<font color=\"#666666\">"
                        + getPrdDefStringLength(str) + "</font><font size=\"3\" color=\"#999999\">/12</font>"));

                onAlbumNameTextChanged(str);
            }
        });

        et_note.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String str = s.toString();
                logDebug("afterTextChanged:s.toString = " + str);

                if (str != null && getPrdDefStringLength(str) > 0) {
                    // Same cut-and-return handling as the name field, applied to the note.
                    if (getPrdDefStringLength(str) > Constant.MAX_WORD_NUM) {
                        et_note.setText(getPrdDefLimitString(str));
                        Selection.setSelection(et_note.getText(), et_note.getText().length());
                        return;
                    } else {
                        et_note.setGravity(Gravity.CENTER);
                        iv_noteDelete.setVisibility(View.VISIBLE);
                    }
                } else {
                    et_note.setGravity(Gravity.LEFT);
                    iv_noteDelete.setVisibility(View.INVISIBLE);
                }

                tv_noteLength.setText(Html.fromHtml("<font color=\"#666666\">"
                        + getPrdDefStringLength(str) + "</font><font size=\"3\" color=\"#999999\">/12</font>").toString());

                onAlbumNoteTextChanged(str);
            }
        });

        iv_nameDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing runs the watcher again, which left-aligns the field, hides the icon and
                // resets the counter to 0.
                et_name.setText("");
            }
        });

        iv_noteDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_note.setText("");
            }
        });
        // Removes any click action from the form's root; the fields and buttons keep their own
        // listeners.
        v.setOnClickListener(null);

    }

    /**
     * Counts one unit per UTF-16 char, because the ASCII branch and the other branch both add one,
     * so the result equals str.length(), or 0 for null. Example: "ab" followed by two Chinese
     * characters gives 4.
     */
    private int getPrdDefStringLength(String str)
    {
        int len = 0;
        if( str != null ) {
            for( int i=0 ;i<str.length();++i )
            {
                char cur = str.charAt(i);

                if( cur>=+0 && cur<= 0x7f )
                {
                    //unicode 0x00-0x7F
                    ++len;
                }
                else
                {
                    //其他字符也算一个
                    ++len;
                }
            }
        }
        return len;
    }

    /**
     * Returns the longest prefix within MAX_WORD_NUM units, the whole string when it already fits,
     * and null for null. Example with a limit of 12 and 15 characters: len passes 12 at i = 12,
     * end becomes 11, and substring(0, 12) keeps 12 characters.
     */
    private String getPrdDefLimitString(String str)
    {
        String ret = null;
        if( str != null ) {

            // Starts at the last index, so a string within the limit comes back whole.
            int end = str.length()-1;
            if( getPrdDefStringLength(str) > Constant.MAX_WORD_NUM )
            {
                int len = 0;
                for( int i=0 ;i<str.length();++i )
                {
                    char cur = str.charAt(i);

                    if( cur>=+0 && cur<= 0x7f )
                    {
                        //unicode 0x00-0x7F
                        ++len;
                    }
                    else
                    {
                        //其他字符也算一个
                        ++len;
                    }
                    if( len > Constant.MAX_WORD_NUM )
                    {
                        end = i-1;
                        break;
                    }
                }
            }

            ret = str.substring(0,end+1);
        }
        return ret;
    }

    /**
     * Fires the name watcher, so a name that is too long is cut and the counter and hook update
     * just as they would for typed text.
     */
    protected void setName(String name) {
        et_name.setText(name);
    }

    protected void setNote(String note) {
        et_note.setText(note);
    }

    /**
     * Hooks for subclasses, called with the accepted text after each name or note change,
     * including clears and setName or setNote calls; they do nothing by default.
     */
    protected void onAlbumNameTextChanged(String s) {}

    protected void onAlbumNoteTextChanged(String s) {}

    public void setShowAnimation(boolean show) {
        isShowAnimation = show;
    }

    /**
     * This text stays only until the next change to the name, when the watcher writes the count
     * over it.
     */
    protected void setTvNameRemind(String info) {
        tv_nameRemind.setText(info);
    }

    @Override
    public void show() {
        super.show();
        // With the animation on, the keyboard is requested only after the slide-in ends, so it
        // does not open over a moving view.
        if (isShowAnimation) {
            AnimUtil.showTranslateAnimation(getView(), 0, 0, 1, 0, 300,
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            showKeyboard();
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
        } else {
            showKeyboard();
        }
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden first, and the 150 ms delay gives it time to start closing before
        // the slide-out begins.
        hideKeyboard();
        if (isShowAnimation) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimUtil.showTranslateAnimation(getView(), 0, 0, 0, 1, 300,
                            new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // Makes the view fully opaque for the slide, whatever alpha it
                                    // had before.
                                    getView().setAlpha(1);
                                }
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Calls the base dismiss, not this override; calling this
                                    // class's dismiss here would post another slide and never
                                    // finish.
                                    BaseAlbumInfoEditView.super.dismiss();
                                }
                                @Override
                                public void onAnimationRepeat(Animation animation) {}
                    });
                }
            }, 150);
        } else {
            super.dismiss();
        }
    }

    public void showKeyboard() {
        // Always targets the name field after a 150 ms delay, whichever field has focus.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) et_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_name, 0);
            }
        }, 150);
    }

    public void hideKeyboard() {
        // Takes the window token from whichever field holds focus; if neither field has focus,
        // nothing is hidden.
        if (et_name.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) et_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_name.getWindowToken(), 0); //隐藏键盘
        } else if (et_note.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) et_note.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_note.getWindowToken(), 0); //隐藏键盘
        }
    }

    public void showImage(boolean show) {
        // Only the hide case does anything: the picture goes GONE and the two edit rows get top
        // margins of 122 dp and 43 dp to fill its space, while showImage(true) leaves the layout
        // as it is.
        if (!show) {
            iv_pic.setVisibility(View.GONE);
            RelativeLayout.LayoutParams editName = (RelativeLayout.LayoutParams)rl_editName.getLayoutParams();
            editName.topMargin = DensityUtil.dip2px(getContext(), 122);
            RelativeLayout.LayoutParams editNote = (RelativeLayout.LayoutParams)rl_editNote.getLayoutParams();
            editNote.topMargin = DensityUtil.dip2px(getContext(), 43);
        }
    }

    @Override
    public int attachLayoutId() {
        return R.layout.view_album_info_edit;
    }
}
