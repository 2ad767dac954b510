/*
 * A DialogFragment that lets a developer inspect and edit a ShareParams before it is shared.
 * newInstance puts the bean into the argument Bundle. onCreate reads it back into mShareBean, and
 * onCreateView inflates the layout, binds the views and fills them from the bean. Confirm writes
 * the edited text and the selected type back into mShareBean. Repeal refills the views from the
 * bean, and cancel just closes the dialog. Every way of closing, including back or touching
 * outside, ends in onDismiss, which hands mShareBean to the listener whether or not it was edited.
 */
package com.velreren.share.debug;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.velreren.share.R;

import org.velreren.share.bean.ShareParams;

public class ShareDebugDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private EditText mTitleEditTex;
    private EditText mDesEditTex;
    private EditText mUrlEditTex;
    private EditText mImgUrlEditTex;
    private RadioGroup mRadioGroup;
    private Button mCancelBtn;
    private Button mConfrimBtn;
    private Button mRepealBtn;
    private ShareParams mShareBean;
    private static final String KEY_SHARE = "bean";
    private ShareDebugDismissListener mDismissInterface;

    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * The bean travels in the arguments rather than a field so the framework can restore it
     * through onCreate when it recreates the fragment. It must therefore be Parcelable.
     */
    public static ShareDebugDialog newInstance(ShareParams shareBean) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_SHARE, shareBean);
        ShareDebugDialog fragment = new ShareDebugDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This assumes the fragment was built through newInstance; without arguments
        // getArguments() returns null and this line throws.
        mShareBean = getArguments().getParcelable(KEY_SHARE);
        setStyle(STYLE_NO_TITLE, R.style.ShareDebugDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before initData, because initData writes into the view fields that
        // initViews assigns.
        View view = inflater.inflate(R.layout.debug_for_all_share, container, false);
        initViews(view);
        initData();
        return view;
    }

    public void setDismissInterface(ShareDebugDismissListener dismissInterface) {
        mDismissInterface = dismissInterface;
    }

    private void initData() {
        // EditTextView 控件的初始化
        initEditTextViewDatas();

        // 分享类型的初始化显示
        String shareType = mShareBean.getShareType();
        // A Java switch on a String throws NullPointerException when the value is null, so the
        // bean needs a non-null share type. An unrecognised value such as "audio" leaves the radio
        // group unchanged.
        switch (shareType) {
            case "video":
                mRadioGroup.check(R.id.share_type_video);
                break;
            case "webpage":
                mRadioGroup.check(R.id.share_type_webpage);
                break;
            case "text":
                mRadioGroup.check(R.id.share_type_text);
                break;
            case "image":
                mRadioGroup.check(R.id.share_type_img);
                break;
            case "gif":
                mRadioGroup.check(R.id.share_type_gif);
                break;
            default:
                break;
        }

    }

    private void initEditTextViewDatas() {
        // 字段显示
        mTitleEditTex.setText(mShareBean.getTitle());
        mDesEditTex.setText(mShareBean.getDescription());
        mUrlEditTex.setText(mShareBean.getUrl());
        mImgUrlEditTex.setText(mShareBean.getImgUrl());
    }

    private void initViews(View view) {
        mTitleEditTex = (EditText) view.findViewById(R.id.share_debug_title);
        mDesEditTex = (EditText) view.findViewById(R.id.share_debug_des);
        mUrlEditTex = (EditText) view.findViewById(R.id.share_debug_url);
        mImgUrlEditTex = (EditText) view.findViewById(R.id.share_debug_img_url);

        mRadioGroup = (RadioGroup) view.findViewById(R.id.share_debug_share_type);
        mCancelBtn = (Button) view.findViewById(R.id.share_debug_cancel);
        mConfrimBtn = (Button) view.findViewById(R.id.share_debug_confirm);
        mRepealBtn = (Button) view.findViewById(R.id.share_debug_repeal);

        mRadioGroup.setOnCheckedChangeListener(this);
        mCancelBtn.setOnClickListener(this);
        mConfrimBtn.setOnClickListener(this);
        mRepealBtn.setOnClickListener(this);

    }

    /**
     * This is left empty on purpose. The checked type is read only when confirm is pressed, so
     * changing the selection does not alter the bean before then.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.share_debug_repeal) { //还原
            // The selection is cleared first because initData checks nothing for an unknown type.
            // Without clearing, the user's last pick would survive the reset.
            mRadioGroup.clearCheck();
            initData();
        } else if (viewId == R.id.share_debug_confirm) { //确定
            // The edited text is copied as typed, so an emptied field becomes "" rather than null.
            mShareBean.setTitle(mTitleEditTex.getText().toString());
            mShareBean.setDescription(mDesEditTex.getText().toString());
            mShareBean.setUrl(mUrlEditTex.getText().toString());
            mShareBean.setImgUrl(mImgUrlEditTex.getText().toString());
            // If no button is checked, getCheckedRadioButtonId() returns -1, none of the branches
            // match, and the bean's type is set to "".
            String shareType = "";
            int id = mRadioGroup.getCheckedRadioButtonId();
            if (id == R.id.share_type_video) {
                shareType = "video";
            } else if (id == R.id.share_type_webpage) {
                shareType = "webpage";
            } else if (id == R.id.share_type_text) {
                shareType = "text";
            } else if (id == R.id.share_type_img) {
                shareType = "image";
            } else if (id == R.id.share_type_gif) {
                shareType = "gif";
            }

            mShareBean.setShareType(shareType);
            // dismiss() leads to onDismiss, which is where the listener is told. Confirm therefore
            // does not call the listener itself.
            dismiss();
        } else if (viewId == R.id.share_debug_cancel) { //取消
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // All closing paths come here, so the listener fires exactly once per dismissal with the
        // current mShareBean, including after cancel.
        dismissDialog(mShareBean);
    }

    private void dismissDialog(ShareParams shareBean) {
        if (mDismissInterface != null) {
            mDismissInterface.onDismiss(shareBean);
        }
    }
}
