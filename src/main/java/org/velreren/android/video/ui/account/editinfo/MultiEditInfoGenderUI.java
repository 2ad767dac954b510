/*
 * Gender choice screen: tapping either row shows that row's choice mark, hides the other one and
 * saves the gender straight away, with no separate save button. When onSaved runs, the gender flag
 * is cleared and MultiEditInfoBirthdayUI is pushed as the next screen.
 */
package org.velreren.android.video.ui.account.editinfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.passportsdk.Passport;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.info.page.helper.LiteSelfInfoShowHelper;

public class MultiEditInfoGenderUI extends MultiEditinfoFragment {
    private View boy_choice;
    private View girl_choice;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.psdk_multieditinfo_gender, null);
        View boy_container = v.findViewById(R.id.rl_boy);
        View girl_container = v.findViewById(R.id.rl_girl);
        boy_choice = v.findViewById(R.id.boy_choice);
        girl_choice = v.findViewById(R.id.girl_choice);
        boy_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBoy();
            }
        });
        girl_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGirl();
            }
        });
        v.findViewById(R.id.phoneTopMyAccountBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the activity without saving a gender, after the same toast the
                // other screens show on leaving.
                Passport.basecore().toast(mActivity, R.string.psdk_phone_my_account_reg_success);
                mActivity.finish();
            }
        });
        return v;
    }

    /**
     * The boy row sends "1" as the third updateInfo argument; the marks switch before any save
     * result comes back.
     */
    private void onClickBoy() {
        boy_choice.setVisibility(View.VISIBLE);
        girl_choice.setVisibility(View.GONE);
        updateInfo("", "", "1");
    }

    private void onClickGirl() {
        girl_choice.setVisibility(View.VISIBLE);
        boy_choice.setVisibility(View.GONE);
        // The girl row sends "0" in the same position.
        updateInfo("", "", "0");
    }

    @Override
    protected void onSaved() {
        LiteSelfInfoShowHelper.setNeedGender(false);

        // Adds the birthday screen under a tag equal to its class name, with true as the last
        // argument, as the nickname screen does.
        mActivity.addFragment(new MultiEditInfoBirthdayUI(), "MultiEditInfoBirthdayUI", true);
    }
}
