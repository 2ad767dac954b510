/*
 * Grid row holding a seek bar and a label: while the bar moves, the label shows 1 + progress / 25,
 * cut to at most four characters, and when the drag ends that label text is sent to the fragment
 * as message 15.
 */
package com.iqiyi.lemon.ui.album.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;

public class TestFaceRangeView extends BaseRvItemView{
    private TextView textView;
    private SeekBar seekBar;

    public TestFaceRangeView(BaseRvFragment fragment, ViewGroup viewGroup) {
        super(fragment, viewGroup);
    }

    public TestFaceRangeView(Context context, ViewGroup viewGroup) {
        super(context, viewGroup);
    }

    @Override
    protected void initView(Context context, View view) {
        textView = (TextView) view.findViewById(R.id.textView);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
    }

    @Override
    protected void setView() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Float arithmetic then string conversion, so progress 10 gives 1.4 and progress
                // 50 gives 3.0; any longer string is cut to its first four characters.
                String value = 1f + progress * 1.0f / 25 + "";
                if(value.length() > 4){
                    value = value.substring(0,4);
                }
                textView.setText(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the displayed, truncated text rather than the raw progress value.
                getFragment().obtainMessage(15, textView.getText().toString());
            }
        });
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_face_test;
    }

    @Override
    protected String tag() {
        return "TestFaceRangeView";
    }
}
