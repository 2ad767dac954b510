/*
 * Debug dialog for editing thirteen UI colour strings held in public static fields, which keep
 * their values across dialog openings. showDebugDialog fills the fields with defaults on first use
 * and copies them into a form of EditTexts. On the button press it writes every text back to its
 * field and then checks each one with Color.parseColor. A toast then either reports success and
 * closes the dialog, or reports an input error and leaves it open for correction.
 */
package com.iqiyi.lemon.service.passport.test;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.iqiyi.lemon.R;

import org.velreren.basecore.widget.ToastUtils;

public class TestUIConfig {
    /**
     * These colour strings, such as #333333, are checked by Color.parseColor in the dialog; all
     * are null until showDebugDialog first runs, and after a rejected press they can hold text
     * that fails that check.
     */
    public static String textColorLevel1;
    public static String textColorLevel2;
    public static String textColorLevel3;
    public static String textColorPrimary;
    public static String textColorWarning;
    public static String buttonTextColorLight;
    public static String buttonTextColorDark;
    public static String devideLineColorEntrance;
    public static String devideLineColorPage;
    public static String devideLineColorVertical;
    public static String pageBackgroudColor;
    public static String topbarBackgroudColor;
    public static String titleTextColor;
    /**
     * Builds and shows a Dialog, so it must be called on the UI thread with a live activity.
     */
    public static void showDebugDialog(final Activity mActivity){
        // textColorLevel1 acts as the initialised flag. Defaults fill every field on the first open
        // only; later opens show the last saved values.
        if(null == textColorLevel1){
            //默认值
            textColorLevel1="#333333";
            textColorLevel2="#666666";
            textColorLevel3="#999999";
            textColorPrimary="#0bbe06";
            textColorWarning="#e32024";
            titleTextColor="#ffffff";
            buttonTextColorLight="#ffffff";
            buttonTextColorDark="#23d41e";
            devideLineColorEntrance="#f1f1f1";
            devideLineColorPage="#e3e3e3";
            devideLineColorVertical="#f0f0f0";
            pageBackgroudColor="#ffffff";
            topbarBackgroudColor="#191919";
        }
        final Dialog d=new Dialog(mActivity, android.R.style.Theme_Dialog);
        View v= LayoutInflater.from(mActivity).inflate(R.layout.debug_uiconfig,null);
        final EditText et__1 = (EditText) v.findViewById(R.id.et__1);
        final EditText et__2 = (EditText) v.findViewById(R.id.et__2);
        final EditText et__3 = (EditText) v.findViewById(R.id.et__3);
        final EditText et__4 = (EditText) v.findViewById(R.id.et__4);
        final EditText et__5 = (EditText) v.findViewById(R.id.et__5);
        // The ids do not follow field order: et__6_ edits titleTextColor and et__6 edits
        // buttonTextColorLight, and the load block and the save block must keep that same pairing.
        final EditText et__6_ = (EditText) v.findViewById(R.id.et__6_);
        final EditText et__6 = (EditText) v.findViewById(R.id.et__6);
        final EditText et__7 = (EditText) v.findViewById(R.id.et__7);
        final EditText et__8 = (EditText) v.findViewById(R.id.et__8);
        final EditText et__9 = (EditText) v.findViewById(R.id.et__9);
        final EditText et__10 = (EditText) v.findViewById(R.id.et__10);
        final EditText et__11 = (EditText) v.findViewById(R.id.et__11);
        final EditText et__12 = (EditText) v.findViewById(R.id.et__12);

        // Each box starts with its field's current value, so reopening the dialog shows whatever
        // was last stored, a rejected entry included.
        et__1.setText(String.valueOf(textColorLevel1));
        et__2.setText(String.valueOf(textColorLevel2));
        et__3.setText(String.valueOf(textColorLevel3));
        et__4.setText(String.valueOf(textColorPrimary));
        et__5.setText(String.valueOf(textColorWarning));
        et__6_.setText(String.valueOf(titleTextColor));
        et__6.setText(String.valueOf(buttonTextColorLight));
        et__7.setText(String.valueOf(buttonTextColorDark));
        et__8.setText(String.valueOf(devideLineColorEntrance));
        et__9.setText(String.valueOf(devideLineColorPage));
        et__10.setText(String.valueOf(devideLineColorVertical));
        et__11.setText(String.valueOf(pageBackgroudColor));
        et__12.setText(String.valueOf(topbarBackgroudColor));

        v.findViewById(R.id.bt_chainanim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // All thirteen fields are overwritten before any check, so even a rejected
                    // press keeps every typed text, the bad ones included.
                    textColorLevel1=et__1.getText().toString();
                    textColorLevel2=et__2.getText().toString();
                    textColorLevel3=et__3.getText().toString();
                    textColorPrimary=et__4.getText().toString();
                    textColorWarning=et__5.getText().toString();
                    titleTextColor=et__6_.getText().toString();
                    buttonTextColorLight=et__6.getText().toString();
                    buttonTextColorDark=et__7.getText().toString();
                    devideLineColorEntrance=et__8.getText().toString();
                    devideLineColorPage=et__9.getText().toString();
                    devideLineColorVertical=et__10.getText().toString();
                    pageBackgroudColor=et__11.getText().toString();
                    topbarBackgroudColor=et__12.getText().toString();
                    // Color.parseColor throws on text it cannot read, which jumps to the catch.
                    // For example, #0bbe06 parses, but 0bbe06 without the # is looked up as a
                    // colour name and fails, and an empty box throws as well.
                    Color.parseColor(textColorLevel1);
                    Color.parseColor(textColorLevel2);
                    Color.parseColor(textColorLevel3);
                    Color.parseColor(textColorPrimary);
                    Color.parseColor(textColorWarning);
                    Color.parseColor(titleTextColor);
                    Color.parseColor(buttonTextColorLight);
                    Color.parseColor(buttonTextColorDark);
                    Color.parseColor(devideLineColorEntrance);
                    Color.parseColor(devideLineColorPage);
                    Color.parseColor(devideLineColorVertical);
                    Color.parseColor(pageBackgroudColor);
                    Color.parseColor(topbarBackgroudColor);
                    ToastUtils.defaultToast(mActivity,"设置成功");
                    // The dialog closes only when all thirteen values parse.
                    d.dismiss();
                }catch (Throwable t){
                    // The dialog stays open so the entries can be corrected and submitted again.
                    ToastUtils.defaultToast(mActivity,"输入有误");
                }
            }
        });

        d.setTitle("供测试UI配置");
        d.setContentView(v);
        d.show();
    }
}
