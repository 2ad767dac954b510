/*
 * Asks for the picture code that must go with an SMS request and hands the typed code to the
 * host's current page. The factory stores a tag and a page name in the arguments. The tag is used
 * to show the dialog again, and the page name goes with the click ping. The picture is fetched
 * when the dialog is built, on each tap on it, and after each wrong code. onVcodeError is the way
 * back in: the page that got the code calls it when the code is refused.
 */
package org.velreren.android.video.ui.account.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.utils.PassportPingback;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.basecore.imageloader.AbstractImageLoader;

/**
 * Image-code dialog shown when the server wants one before it sends an SMS. The code goes to the
 * front page of the host when that page is an IVcodeGetter.
 */
public class VcodeEnterDialog extends DialogFragment {

    private EditText mVcodeEdit;
    private ImageView mVcodeImage;

    /**
     * onSubmit and onVcodeError read both values from these arguments.
     */
    public static VcodeEnterDialog newInstance(String fromTag, String rpage) {
        VcodeEnterDialog dialog = new VcodeEnterDialog();
        Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        args.putString("rpage", rpage);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        mVcodeImage = new ImageView(getActivity());
        // A tap on the picture fetches a new one from the same url.
        mVcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVcodeImage();
            }
        });
        mVcodeEdit = new EditText(getActivity());
        content.addView(mVcodeImage);
        content.addView(mVcodeEdit);
        loadVcodeImage();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.psdk_input_vcode)
                .setView(content)
                .setNegativeButton(R.string.psdk_btn_cancel, null)
                .setPositiveButton(R.string.psdk_btn_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSubmit();
                    }
                })
                .create();
    }

    private void onSubmit() {
        String vcode = mVcodeEdit.getText().toString();
        // The click is pinged before the check, so an empty field is still counted; it then sends
        // nothing and the dialog just closes.
        PassportPingback.click("psprt_vcode_ok", getArguments().getString("rpage"));
        if (TextUtils.isEmpty(vcode)) {
            return;
        }
        // The code only goes out when the host is an A_BaseUIPageActivity whose current page
        // implements IVcodeGetter; otherwise it is dropped.
        if (getActivity() instanceof A_BaseUIPageActivity) {
            Object page = ((A_BaseUIPageActivity) getActivity()).getCurrentUIPage();
            if (page instanceof IVcodeGetter) {
                ((IVcodeGetter) page).onVcodeGet(vcode);
            }
        }
    }

    /**
     * The code was wrong: the message is shown, a new image is fetched and the field cleared.
     */
    public void onVcodeError(String msg) {
        if (getActivity() == null) {
            return;
        }
        if (!TextUtils.isEmpty(msg)) {
            Passport.basecore().toast(getActivity(), msg);
        }
        // mVcodeEdit is null until onCreateDialog has run; then neither the field nor the picture
        // is touched.
        if (mVcodeEdit != null) {
            mVcodeEdit.setText(null);
            loadVcodeImage();
        }
        // The OK button closed the dialog, so it is shown again under the tag given to
        // newInstance.
        if (!isAdded()) {
            show(getActivity().getSupportFragmentManager(), getArguments().getString("fromTag"));
        }
    }

    private void loadVcodeImage() {
        Passport.basecore().getBitmapRawData(getActivity(), PassportUtil.getSendSmsVcodeUrl(true), false,
                new AbstractImageLoader.ImageListener() {
                    @Override
                    public void onSuccessResponse(Bitmap bitmap, String url) {
                        if (mVcodeImage != null) {
                            mVcodeImage.setImageBitmap(bitmap);
                        }
                    }

                    // A failed fetch leaves the old picture, or none, in place; a tap on it tries
                    // again.
                    @Override
                    public void onErrorResponse(int errorCode) {
                    }
                });
    }

    public interface IVcodeGetter {
        void onVcodeGet(String vcode);
    }
}
