/*
 * Decides which profile-completion page to show after login, using per-field "already filled"
 * booleans read through Passport.basecore(). The default is true, so a missing key counts as
 * filled. initAllInfoWhenRegister sets every field to false, which makes each isNeed method return
 * true until the matching setNeed call writes the inverted value. showSelfIntroDialog and
 * showSelfIntroDialogForPaopao walk these checks in a fixed order and open the first page whose
 * field is needed, otherwise finishing the activity. The second variant also marks the login flow
 * and reports success to any registered guide listener.
 */
package org.velreren.android.video.ui.account.lite.info.page.helper;

import android.content.Context;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.external.IBaseCore;
import com.iqiyi.passportsdk.login.IOnSelfInfoGuideListener;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.mdevice.SwitchApi;
import com.iqiyi.passportsdk.utils.PassportLog;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.lite.info.page.dialog.LiteBirthUI;
import org.velreren.android.video.ui.account.lite.info.page.dialog.LiteEditInfoUINew;
import org.velreren.android.video.ui.account.lite.info.page.dialog.LiteGenderUI;
import org.velreren.android.video.ui.account.lite.info.page.dialog.LiteSingeAvatarUI;
import org.velreren.android.video.ui.account.lite.info.page.dialog.LiteSingleNicknameUI;
import org.velreren.basecore.utils.SharedPreferencesFactory;

public class LiteSelfInfoShowHelper {
    public final static String TAG = "LiteSelfInfoShowHelper";

    /**
     * Preference keys. Each holds true when that field is filled, so the stored value is the
     * inverse of "needed".
     */
    public static String GENDER 		= "GENDER";
    public static String ICON 			= "ICON";
    public static final String NICK 	= "NICK";
    public static String BIRTHDAY 		= "BIRTHDAY";
    public static String SELF_INTRO 	= "SELF_INTRO";

    /**
     * 根据本地记录的资料完善状态，进入对应的编辑资料页
     */
    public static void showSelfIntroDialog(LiteAccountActivity liteAccountActivity) {
        // With the edit-guide switch off, no page is shown and the activity just finishes.
        // Otherwise the combined nickname-and-avatar page comes before the single pages; for
        // example, NICK true and ICON false fails the first two checks and opens the avatar page.
        if (SwitchApi.isOpenEditGuide()) {
            if (isNeedNickAndIcon()) {
                LiteEditInfoUINew.show(liteAccountActivity, null);
                PassportLog.d(TAG, "enter LiteEditInfoUINew");
                return;
            }
            if (isNeedNickname()) {
                LiteSingleNicknameUI.show(liteAccountActivity);
                PassportLog.d(TAG, "enter LiteSingleNicknameUI");
                return;
            }
            if (isNeedIcon()) {
                LiteSingeAvatarUI.show(liteAccountActivity, null);
                PassportLog.d(TAG, "enter LiteSingeAvatarUI");
                return;
            }
            if (isNeedGender()) {
                LiteGenderUI.show(liteAccountActivity);
                PassportLog.d(TAG, "enter LiteBirthUI");
                return;
            }
            if (isNeedBirth()) {
                LiteBirthUI.show(liteAccountActivity);
                PassportLog.d(TAG, "enter LiteBirthUI");
                return;
            }
            liteAccountActivity.finish();
            PassportLog.d(TAG, "enter default, so finish");
        } else {
            liteAccountActivity.finish();
            PassportLog.d(TAG, "switch is  off, so finish");
        }
    }

    /**
     * The flow is marked before the switch check, so it is set even when the activity finishes at
     * once. This path checks the avatar before the nickname and never shows gender or birthday
     * pages. It ends through finishAndCallback instead of a bare finish.
     */
    public static void showSelfIntroDialogForPaopao(LiteAccountActivity liteAccountActivity) {
        LoginFlow.get().setSelfInfoGuideFromPaopao(true);
        if (SwitchApi.isOpenEditGuide()) {
            if (isNeedNickAndIcon()) {
                LiteEditInfoUINew.show(liteAccountActivity, null);
                PassportLog.d(TAG, "enter LiteEditInfoUINew for paopao");
                return;
            }
            if (isNeedIcon()) {
                LiteSingeAvatarUI.show(liteAccountActivity, null);
                PassportLog.d(TAG, "enter LiteSingeAvatarUI for paopao");
                return;
            }
            if (isNeedNickname()) {
                LiteSingleNicknameUI.show(liteAccountActivity);
                PassportLog.d(TAG, "enter LiteSingleNicknameUI for paopao");
                return;
            }
            finishAndCallback(liteAccountActivity);
        } else {
            finishAndCallback(liteAccountActivity);
        }
    }

    /**
     * Only nickname and avatar count here; gender, birthday and self intro are not checked.
     */
    public static boolean checkIfNeedGuideSelfInfo() {
        boolean needNickname = isNeedNickname();
        boolean needIcon 	 = isNeedIcon();
        return needNickname || needIcon;
    }

    /**
     * If a listener is registered, it is told of success with a null argument before the activity
     * finishes.
     */
    public static void finishAndCallback(LiteAccountActivity liteAccountActivity) {
        IOnSelfInfoGuideListener guideListener =  LoginFlow.get().getOnSelfInfoGuideListener();
        if (guideListener != null) {
            guideListener.onSuccess(null);
        }
        liteAccountActivity.finish();
        PassportLog.d(TAG, "enter showSelfIntroDialogForPaopao default, so finish");
    }

    /**
     * Marks a new account as missing every field and turns the guide flag on. The flags are
     * written through SharedPreferencesFactory under the same preference file name the getters
     * pass.
     */
    public static void initAllInfoWhenRegister(Context context) {
        SharedPreferencesFactory.set(context, "OPEN_USERINFO_GUIDE", true, "com.iqiyi.passportsdk.SharedPreferences");
        SharedPreferencesFactory.set(context, NICK, false, "com.iqiyi.passportsdk.SharedPreferences");
        SharedPreferencesFactory.set(context, GENDER, false, "com.iqiyi.passportsdk.SharedPreferences");
        SharedPreferencesFactory.set(context, ICON, false, "com.iqiyi.passportsdk.SharedPreferences");
        SharedPreferencesFactory.set(context, SELF_INTRO, false, "com.iqiyi.passportsdk.SharedPreferences");
        SharedPreferencesFactory.set(context, BIRTHDAY, false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    /**
     * True only when both flags are stored false. A key never written reads as true and so is not
     * needed.
     */
    public static boolean isNeedNickAndIcon() {
        IBaseCore basecore = Passport.basecore();
        boolean hasNickname = basecore.getValue(NICK, true, "com.iqiyi.passportsdk.SharedPreferences");
        boolean hasIcon = basecore.getValue(ICON, true, "com.iqiyi.passportsdk.SharedPreferences");
        return !hasNickname && !hasIcon;
    }

    public static boolean isNeedNickname() {
        IBaseCore basecore = Passport.basecore();
        boolean hasNickname = basecore.getValue(NICK, true, "com.iqiyi.passportsdk.SharedPreferences");
        return !hasNickname;
    }

    public static boolean isNeedIcon() {
        IBaseCore basecore = Passport.basecore();
        boolean hasIcon = basecore.getValue(ICON, true, "com.iqiyi.passportsdk.SharedPreferences");
        return !hasIcon;
    }

    /**
     * Stores the inverse: setNeedIcon(false) writes ICON = true, after which isNeedIcon returns
     * false.
     */
    public static void setNeedIcon(boolean needIcon) {
        IBaseCore basecore = Passport.basecore();
        basecore.saveKeyValue(ICON, !needIcon, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setNeedNickname(boolean needNickname) {
        IBaseCore basecore = Passport.basecore();
        basecore.saveKeyValue(NICK, !needNickname, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isNeedBirth() {
        IBaseCore basecore = Passport.basecore();
        boolean hasBirth = basecore.getValue(BIRTHDAY, true, "com.iqiyi.passportsdk.SharedPreferences");
        return !hasBirth;
    }

    public static void setNeedBirth(boolean needBirth) {
        IBaseCore basecore = Passport.basecore();
        basecore.saveKeyValue(BIRTHDAY, !needBirth, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean isNeedGender() {
        IBaseCore basecore = Passport.basecore();
        boolean hasGender = basecore.getValue(GENDER, true, "com.iqiyi.passportsdk.SharedPreferences");
        return !hasGender;
    }

    public static void setNeedGender(boolean needGender) {
        //注意：这里写入取反后的值
        IBaseCore basecore = Passport.basecore();
        basecore.saveKeyValue(GENDER, !needGender, "com.iqiyi.passportsdk.SharedPreferences");
    }

    /**
     * Reads SELF_INTRO with the same default-true rule; neither page-selection method here checks
     * it.
     */
    public static boolean isNeedSelfIntro() {
        IBaseCore basecore = Passport.basecore();
        boolean hasSeldIntro = basecore.getValue(SELF_INTRO, true, "com.iqiyi.passportsdk.SharedPreferences");
        return !hasSeldIntro;
    }
}
