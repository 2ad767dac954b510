package com.iqiyi.lemon.service.passport.test;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.iqiyi.lemon.R;

import org.velreren.basecore.widget.ToastUtils;

/**
 * Colour strings edited through a debug dialog. The fields are static, so edits last for the life
 * of the process and are lost on restart.
 */
public class TestUIConfig {
    public static String val1;
    public static String val2;
    public static String val3;
    public static String val4;
    public static String val5;
    public static String val6;
    public static String val7;
    public static String val8;
    public static String val9;
    public static String val10;
    public static String val11;
    public static String val12;
    public static String val6_;
    public static void showDebugDialog(final Activity mActivity){
        // val1 acts as the initialised flag. Defaults fill every field on the first open only;
        // later opens show the last saved values.
        if(null == val1){
            //默认值
            val1="#333333";
            val2="#666666";
            val3="#999999";
            val4="#0bbe06";
            val5="#e32024";
            val6_="#ffffff";
            val6="#ffffff";
            val7="#23d41e";
            val8="#f1f1f1";
            val9="#e3e3e3";
            val10="#f0f0f0";
            val11="#ffffff";
            val12="#191919";
        }
        final Dialog d=new Dialog(mActivity, android.R.style.Theme_Dialog);
        View v= LayoutInflater.from(mActivity).inflate(R.layout.debug_uiconfig,null);
        final EditText et__1 = (EditText) v.findViewById(R.id.et__1);
        final EditText et__2 = (EditText) v.findViewById(R.id.et__2);
        final EditText et__3 = (EditText) v.findViewById(R.id.et__3);
        final EditText et__4 = (EditText) v.findViewById(R.id.et__4);
        final EditText et__5 = (EditText) v.findViewById(R.id.et__5);
        final EditText et__6_ = (EditText) v.findViewById(R.id.et__6_);
        final EditText et__6 = (EditText) v.findViewById(R.id.et__6);
        final EditText et__7 = (EditText) v.findViewById(R.id.et__7);
        final EditText et__8 = (EditText) v.findViewById(R.id.et__8);
        final EditText et__9 = (EditText) v.findViewById(R.id.et__9);
        final EditText et__10 = (EditText) v.findViewById(R.id.et__10);
        final EditText et__11 = (EditText) v.findViewById(R.id.et__11);
        final EditText et__12 = (EditText) v.findViewById(R.id.et__12);

        // String.valueOf turns a null field into the text "null" rather than throwing.
        et__1.setText(String.valueOf(val1));
        et__2.setText(String.valueOf(val2));
        et__3.setText(String.valueOf(val3));
        et__4.setText(String.valueOf(val4));
        et__5.setText(String.valueOf(val5));
        et__6_.setText(String.valueOf(val6_));
        et__6.setText(String.valueOf(val6));
        et__7.setText(String.valueOf(val7));
        et__8.setText(String.valueOf(val8));
        et__9.setText(String.valueOf(val9));
        et__10.setText(String.valueOf(val10));
        et__11.setText(String.valueOf(val11));
        et__12.setText(String.valueOf(val12));

        v.findViewById(R.id.bt_chainanim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All fields are overwritten before validation, so one bad entry still replaces
                // the stored strings. The dialog then stays open and shows the error toast.
                try {
                    val1=et__1.getText().toString();
                    val2=et__2.getText().toString();
                    val3=et__3.getText().toString();
                    val4=et__4.getText().toString();
                    val5=et__5.getText().toString();
                    val6_=et__6_.getText().toString();
                    val6=et__6.getText().toString();
                    val7=et__7.getText().toString();
                    val8=et__8.getText().toString();
                    val9=et__9.getText().toString();
                    val10=et__10.getText().toString();
                    val11=et__11.getText().toString();
                    val12=et__12.getText().toString();
                    // Color.parseColor checks the format only and its result is discarded.
                    // "#0bbe06" and "#ff0bbe06" pass; "0bbe06" without '#' throws
                    // IllegalArgumentException.
                    Color.parseColor(val1);
                    Color.parseColor(val2);
                    Color.parseColor(val3);
                    Color.parseColor(val4);
                    Color.parseColor(val5);
                    Color.parseColor(val6_);
                    Color.parseColor(val6);
                    Color.parseColor(val7);
                    Color.parseColor(val8);
                    Color.parseColor(val9);
                    Color.parseColor(val10);
                    Color.parseColor(val11);
                    Color.parseColor(val12);
                    ToastUtils.defaultToast(mActivity,"设置成功");
                    // The dialog is dismissed only after all thirteen values parse.
                    d.dismiss();
                }catch (Throwable t){
                    ToastUtils.defaultToast(mActivity,"输入有误");
                }
            }
        });

        d.setTitle("供测试UI配置");
        d.setContentView(v);
        d.show();
    }
}
