/*
 * Holds a verified user's profile and derives display values from it: an organization and title
 * line, a display name, a degree label and a gender flag. It also checks required fields and
 * whether the last modification is recent.
 */
package com.iqiyi.lemon.ui.cert.bean;

import android.text.TextUtils;

import com.iqiyi.lemon.service.data.bean.BaseBean;
import com.iqiyi.lemon.service.systeminfo.SystemInfoService;
import com.iqiyi.lemon.utils.TimeUtil;

import java.util.Calendar;
import java.util.Date;

public class VerifiedUserInfoDataBean extends BaseBean {
    public long uid;
    public String nickname;
    public String avatarUrl;
    public String avatarOvenId;
    public String userName;
    public String college;
    public String depart;
    public String organization;
    public String title;
    public String mailbox;
    public String occupationEnum;
    public Integer collegeCode;
    public String departCode;
    public Integer diploma;
    public Integer gender;
    public String userModifyTime;
    public String icon;
    public boolean verified = false;

    public Boolean canShowApplyBtn() {
        if (collegeCode == null || departCode == null || diploma == null | gender == null) {
            return false;
        }
        return true;
    }

    public boolean hasVerified() {
        return verified;
    }


    public String description() {
        if (!TextUtils.isEmpty(organization) && !TextUtils.isEmpty(title)) {
            // Organization A and title B give "A · B"; if either is null or empty the result is an
            // empty string.
            return String.format("%s · %s", organization, title);
        }
        return "";
    }

    public String name() {
        // A null or empty userName falls back to nickname, which may itself be null.
        return TextUtils.isEmpty(userName) ? nickname : userName;
    }

    public boolean userModifyLessThan6Months() {
        Date date = TimeUtil.getDate(userModifyTime);
        if (date == null) {
            // A null date counts as not recent.
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add counts calendar months and clamps the day to the end of a shorter target
        // month.
        calendar.add(Calendar.MONTH, 6);
        return calendar.getTimeInMillis() > SystemInfoService.getInstance().getTimestamp();
    }

    public String diplomaText() {
        if (diploma != null) {
            // 0, 1 and 2 map to fixed labels; null or any other value gives an empty string.
            if (0 == diploma) {
                return "学士";
            } else if (1 == diploma) {
                return "硕士";
            } else if (2 == diploma) {
                return "博士";
            }
        }
        return "";
    }

    public boolean male() {
        // A null gender gives false.
        return gender != null && 0 == gender;
    }
}
