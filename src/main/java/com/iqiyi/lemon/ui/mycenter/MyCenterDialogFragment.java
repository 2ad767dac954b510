/*
 * Shows the signed-in user's profile card as a dialog, with a login or edit-profile button, a
 * settings button and a circular avatar. Views are looked up once in onCreateView and kept in
 * fields, and updateUI fills them from PassportService. The fragment subscribes to the default
 * EventBus from onCreate to onDestroy, and each login, logout or user-info event redraws the card
 * through updateUI.
 */
package com.iqiyi.lemon.ui.mycenter;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.activity.SchemeActivity;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.utils.SchemeUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCenterDialogFragment extends DialogFragment {

    /**
     * Adds the dialog to the host fragment's own FragmentManager with an empty tag, so the card's
     * lifetime follows the host.
     */
    public static void show(@NonNull Fragment fragment) {
        MyCenterDialogFragment fragment1 = new MyCenterDialogFragment();
        fragment1.show(fragment.getFragmentManager(), "");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must stay paired with the unregister in onDestroy, or the bus keeps a reference to this
        // fragment after it is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery runs the handler on the UI thread, which updateUI needs because it changes
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(PassportService.LoginEvent event) {
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChangedEvent(PassportService.UserInfoChangedEvent event) {
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(PassportService.LogoutEvent event) {
        updateUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These fields must be set before the updateUI call below, since updateUI dereferences all
        // four.
        View view = inflater.inflate(R.layout.fragment_my_center, container, false);
        btnLogin = (TextView) view.findViewById(R.id.mycenter_button);
        btnSetting = view.findViewById(R.id.mycenter_button_setting);
        imgHeader = (ImageView) view.findViewById(R.id.mycenter_img_header);
        tvName = (TextView) view.findViewById(R.id.mycenter_txt_name);

        View.OnClickListener listenerDismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };

        View.OnClickListener listenerDoNothing = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        // The do-nothing listener makes the info panel and avatar consume taps, so a tap inside
        // the card does not fall through to the background that dismisses.
        view.findViewById(R.id.mycenter_infobg).setOnClickListener(listenerDoNothing);
        view.findViewById(R.id.mycenter_img_header).setOnClickListener(listenerDoNothing);
        // Tapping the backdrop or the close button dismisses the dialog.
        view.findViewById(R.id.mycenter_bg).setOnClickListener(listenerDismiss);
        view.findViewById(R.id.mycenter_button_close).setOnClickListener(listenerDismiss);
        // Draws the current login state right away, before any event arrives.
        updateUI();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called after super, because the dialog's view tree is only reachable through getDialog()
        // from this point.
        hideSysBackground();
    }

    /**
     * Populated in onCreateView and read by every updateUI call.
     */
    private TextView btnLogin;
    private View btnSetting;
    private ImageView imgHeader;
    private TextView tvName;

    // Clears the backgrounds of the dialog's container views around the content.
    private void hideSysBackground() {
        try {
            // The card's root is found by its id, and its third ancestor is made transparent
            // (color 0) so only the layout's own backdrop shows.
            View v = getDialog().findViewById(R.id.mycenter_bg);
            ((View) v.getParent().getParent().getParent()).setBackgroundColor(0);
            // Below Lollipop, the same ancestor's first two children and one more ancestor above
            // it are also cleared.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ((ViewGroup)v.getParent().getParent().getParent()).getChildAt(0).setBackgroundColor(0);
                ((ViewGroup)v.getParent().getParent().getParent()).getChildAt(1).setBackgroundColor(0);
                ((ViewGroup)v.getParent().getParent().getParent().getParent()).setBackgroundColor(0);
            }
        } catch (Exception e) {
            // Any cast, null or index failure along this walk is only logged, and the default
            // dialog backgrounds remain.
            e.printStackTrace();
        }
    }

    private void updateUI() {
        if (PassportService.getInstance().isLogin()) {
            // Each call installs a fresh click listener, replacing the one from the previous login
            // state.
            btnLogin.setText("编辑资料");
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportService.getInstance().toEditPersonInfo(getActivity());
                }
            });
            tvName.setVisibility(View.VISIBLE);

            tvName.setText(PassportService.getInstance().getUserName());

            String userIcon = PassportService.getInstance().getUserIcon();

            // The icon is loaded as a bitmap and center-cropped. If loading fails, the placeholder
            // drawable is shown.
            Glide.with(this).load(userIcon).asBitmap()
                    .centerCrop()
                    .error(R.drawable.tab_me_select)
                    .into(new BitmapImageViewTarget(imgHeader) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Overrides the target's default bitmap assignment so the avatar is
                            // drawn as a circle.
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            imgHeader.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } else {
            btnLogin.setText("登录/注册");
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportService.getInstance().toLogin(getActivity());
                }
            });
            // When logged out, the name row is removed from the layout entirely and the avatar
            // falls back to the default head image.
            tvName.setVisibility(View.GONE);
            imgHeader.setImageResource(R.drawable.ic_default_head);
        }

        // Set in both login states. The host activity must be a SchemeActivity, or the cast throws
        // when the button is tapped.
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SchemeActivity) getActivity()).startActivity(SchemeUtil.getSettingScheme());
            }
        });
    }
}
