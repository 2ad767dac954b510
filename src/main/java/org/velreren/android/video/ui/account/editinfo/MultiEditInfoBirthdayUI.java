/*
 * Lets the user pick a birthday on a date picker, shows the text EditInfoUtils.getAstro returns
 * for the chosen month and day, and saves the date as a timestamp. onCreateView builds the picker
 * and wires the save and back buttons. onClickSave rejects future dates, builds a year-month-day
 * string and passes its timestamp to the inherited updateInfo. onSaved clears the birthday flag
 * and closes the activity.
 */
package org.velreren.android.video.ui.account.editinfo;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;

import java.util.Calendar;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.info.page.helper.LiteSelfInfoShowHelper;
import org.velreren.android.video.ui.account.view.CustomDatePicker;

public class MultiEditInfoBirthdayUI extends MultiEditinfoFragment {
    private CustomDatePicker mDatePicker;
    private TextView tv_astro;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.psdk_multieditinfo_birthday, null);
        tv_astro = contentView.findViewById(R.id.tv_astro);
        // The picker layout is inflated through a clone of the inflater themed with
        // Theme_Holo_Light, so the picker takes that theme whatever the activity uses; the main
        // content view keeps the normal inflater.
        Context context = new ContextThemeWrapper(mActivity, android.R.style.Theme_Holo_Light);
        LayoutInflater localInflater = LayoutInflater.from(mActivity).cloneInContext(context);
        View birthday_container = localInflater.inflate(R.layout.psdk_fragment_date, null, false);
        mDatePicker = birthday_container.findViewById(R.id.datePicker);
        // Blocking descendant focus keeps the picker's inner fields from taking focus.
        mDatePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        Calendar calendar = Calendar.getInstance();
        // Starts on today's date; Calendar.MONTH is zero-based, the same as the picker's month
        // argument.
        mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        mDatePicker.getCalendarView().setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                // Recomputes the label on every day change in the calendar view, using the
                // zero-based month it reports.
                tv_astro.setText(EditInfoUtils.getAstro(mActivity, month, dayOfMonth));
            }
        });
        // The listener fires only on later changes, so the label is set here once for the initial
        // date.
        tv_astro.setText(EditInfoUtils.getAstro(mActivity, mDatePicker.getMonth(), mDatePicker.getDayOfMonth()));
        FrameLayout datepicker_holder = contentView.findViewById(R.id.datePicker_holder);
        datepicker_holder.addView(birthday_container);
        contentView.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSave();
            }
        });
        contentView.findViewById(R.id.phoneTopMyAccountBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving this screen finishes the whole activity without saving a birthday, after
                // the same toast onSaved shows.
                Passport.basecore().toast(mActivity, R.string.psdk_phone_my_account_reg_success);
                mActivity.finish();
            }
        });
        return contentView;
    }

    /**
     * Compares the picked date with now field by field: a later year is rejected at once, the
     * month is checked only when the years match, and the day only when year and month both match.
     * A day after today in the current month stops at the day check, while any date in an earlier
     * year passes without month or day being looked at.
     */
    private void onClickSave() {
        Calendar calendar = Calendar.getInstance();
        int year = mDatePicker.getYear();
        int month = mDatePicker.getMonth();
        int day = mDatePicker.getDayOfMonth();
        int currentYear = calendar.get(Calendar.YEAR);
        if (year > currentYear) {
            Passport.basecore().toast(mActivity, "年份不可以设置为未来时间!");
            return;
        } else if (year == currentYear) {
            int currentMonth = calendar.get(Calendar.MONTH);
            if (month > currentMonth) {
                Passport.basecore().toast(mActivity, "月份不可以设置为未来时间!");
                return;
            } else if (month == currentMonth) {
                int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                if (day > currentDay) {
                    Passport.basecore().toast(mActivity, "日期不可以设置为未来时间!");
                    return;
                }
            }

        }
        // The picker month is zero-based, so one is added and values below 9 get a leading zero:
        // month 2 becomes "03", month 9 becomes "10".
        String monthStr = month < 9 ? "0" + (month + 1) : "" + (month + 1);
        // Year 1995, month 2, day 15 gives "1995-03-15"; the day is appended as it is.
        String dateStr = year + "-" + monthStr + "-" + day;

        String timeStamp = String.valueOf(EditInfoUtils.convertDateToTimestamp(dateStr));

        // Only the second argument carries a value here; the gender screen fills the third and the
        // nickname screen the first.
        updateInfo("", timeStamp, "");
    }

    @Override
    protected void onSaved() {
        // Marks the birthday as no longer needed in LiteSelfInfoShowHelper, then ends the activity
        // instead of pushing another screen.
        LiteSelfInfoShowHelper.setNeedBirth(false);

        Passport.basecore().toast(mActivity, R.string.psdk_phone_my_account_reg_success);
        mActivity.finish();
    }
}
