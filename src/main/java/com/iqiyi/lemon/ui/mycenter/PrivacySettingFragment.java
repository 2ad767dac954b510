/*
 * Builds the privacy settings screen, which shows the storage permission state for the album and
 * lets the user grant it or open the system settings. initView fills the explanation text and back
 * button, then initAlbumButton picks one of two states from the current WRITE_EXTERNAL_STORAGE
 * grant. In the ungranted state, clicks on the album button become an RxJava stream that asks for
 * the permission on each click. When the permission comes back granted, setAlbumHasPermssion
 * replaces the button's listener. The subscription is kept in a field so onDestroy can dispose it.
 */
package com.iqiyi.lemon.ui.mycenter;

import android.Manifest;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.utils.StatusBarUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.SystemPermissionUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

public class PrivacySettingFragment extends BaseFragment {

    private TextView btnAlbum;
    /**
     * Holds the click-to-permission subscription made in initAlbumButton; it stays null when the
     * permission was already granted on entry.
     */
    private Disposable disposable;
    private RxPermissions rxPermissions;

    @Override
    public void onDestroy() {
        // Disposing marks the click emitter as disposed, so the listener it left on the button
        // stops emitting.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        StatusBarUtil.setStatusBarIcon(getActivity());

        TextView reasonView = (TextView) rootView.findViewById(R.id.privacy_album_reason);
        reasonView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder spannableStringBuilder = StringUtil.htmlToSpannableStringBuilder(getString(R.string.privacy_album_reason));
        // Added after the HTML spans and covering the whole text; its draw hook turns underlining
        // off, so parts from the HTML draw without an underline while LinkMovementMethod still
        // handles taps on them.
        spannableStringBuilder.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 0, spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        reasonView.setText(spannableStringBuilder);

        View btnBack = rootView.findViewById(R.id.privacy_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        btnAlbum = (TextView) rootView.findViewById(R.id.privacy_btn_request_album);
        initAlbumButton();
    }


    private void initAlbumButton() {
        boolean isGranted = getRxPermissions().isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (isGranted) {
            setAlbumHasPermssion();
        } else {
            btnAlbum.setText("去设置");

            // Each click passes through ensureEach, which requests the storage permission and
            // emits one Permission result per click.
            disposable = getAlbumButtonClickObservable()
                    .compose(getRxPermissions().ensureEach(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    .subscribeWith(new DisposableObserver<Permission>() {
                        @Override
                        public void onNext(Permission permission) {
                            // Granted switches the button to the granted state; its new listener
                            // replaces the click emitter's, so no further requests are made.
                            if (permission.granted) {
                                setAlbumHasPermssion();
                            } else if (!permission.shouldShowRequestPermissionRationale) {
                                gotoSystemSetting();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            QiyiLog.w(TAG, e);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * The granted state only offers a way to change the permission, by opening the system
     * settings.
     */
    private void setAlbumHasPermssion() {
        btnAlbum.setText("已开启");
        btnAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSystemSetting();
            }
        });
    }

    private void gotoSystemSetting() {
        SystemPermissionUtil.GoToSetting(getActivity());
    }

    // Emits an item each time the album button is clicked
    private Observable<Object> getAlbumButtonClickObservable() {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {

                btnAlbum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener stays on the button after disposal, so this check is what
                        // keeps clicks from emitting then.
                        if (!emitter.isDisposed()) {
                            emitter.onNext("");
                        }
                    }
                });
            }
        });
    }

    /**
     * Created lazily and reused, so every call in this fragment works on the same RxPermissions
     * bound to it.
     */
    private RxPermissions getRxPermissions() {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(this);
        }
        return rxPermissions;
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_privacy_setting;
    }

    @Override
    protected String tag() {
        return "PrivacySettingFragment";
    }
}
