/*
 * Holds a name, gender and uid and checks them before saving. canSaveName shows a tip and marks
 * the given view selected when the name fails; when the name passes it clears both and then
 * requires a gender.
 */
package com.iqiyi.lemon.ui.cert.bean;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.service.data.bean.BaseBean;
import com.iqiyi.lemon.utils.StringUtil;
import com.velreren.share.toast.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EduInfoNameSexBean extends BaseBean {
    public String userName;
    public Integer gender;
    public Long uid;

    public Boolean canSaveName(TextView userNameRemind, View userNameSelected, Context context){

        String userNameTips = null;

        // An empty name, or one with any non-CJK character, gets the not-right tip before its
        // length is checked.
        if(StringUtil.isEmpty(userName) || isChinese(userName)){
            userNameTips = context.getResources().getString(R.string.edu_info_name_not_right);
            userNameRemind.setVisibility(View.VISIBLE);
        }else if(userName.length() > 5){
            userNameTips = context.getResources().getString(R.string.edu_info_name_too_long);
            userNameRemind.setVisibility(View.VISIBLE);
        }
        if(userNameTips == null){
            userNameRemind.setText("");
            userNameSelected.setSelected(false);
            // Gender is checked only after the name passes, and a missing gender shows a toast
            // rather than the inline tip.
            if(gender == null){
                ToastUtils.defaultToast("请选择性别");
                return false;
            }
        }else{
            userNameRemind.setText(userNameTips);
            userNameSelected.setSelected(true);
            return false;
        }
        return true;
    }

    // Returns true when the string contains any character outside the CJK range
    public boolean isChinese(String str) {
        Pattern p = null;
        Matcher m = null;
        int n = 0;
        p = Pattern.compile("[\u4E00-\u9FA5]");
        m = p.matcher(str);
        while(m.find()) {
            // The pattern has no groups, so each match adds exactly one. A two-character CJK name
            // gives n = 2, its length, hence false.
            for(int i = 0; i <= m.groupCount(); i++) {
                n = n + 1;
            }
        }
        return !(n == str.length());
    }

}
