/*
 * A slide-hint overlay that inflates its layout into this RelativeLayout during construction,
 * finds the arrow and hint text, and lets callers switch the text between two string resources.
 * Every constructor runs init, which keeps the context and then calls initView; setSlideHint
 * depends on both steps having run.
 */
package com.iqiyi.lemon.ui.localalbum.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;

/**
 * 滑动提示 view
 */

public class MediaDetailSlideHintView extends RelativeLayout {
    private Context context;
    private View view;
    private ImageView iv_indicate_arrow;
    private TextView tv_slide_hint;

    public MediaDetailSlideHintView(Context context) {
        super(context);
        init(context);
    }

    public MediaDetailSlideHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaDetailSlideHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    private void init(Context context) {
        this.context = context;
        // Inflated without a parent and then added as the only child, so setSlideHint can use
        // tv_slide_hint once the constructor returns.
        view = LayoutInflater.from(context).inflate(attachLayoutId(), null, false);
        addView(view);
        initView(context, view);
    }

    public void initView(Context context, View view) {

        iv_indicate_arrow = (ImageView) view.findViewById(R.id.iv_indicate_arrow);
        tv_slide_hint = (TextView) view.findViewById(R.id.tv_slide_hint);
    }

    public void setSlideHint(boolean isExceed) {
        // true selects the "exceed" tip and false the "not exceed" tip, both read through the
        // context kept in init.
        if (isExceed){
            tv_slide_hint.setText(context.getResources().getString(R.string.media_detail_slide_exceed_tips));
        }else {
            tv_slide_hint.setText(context.getResources().getString(R.string.media_detail_slide_not_exceed_tips));
        }
    }

    @LayoutRes
    public int attachLayoutId() {
        return R.layout.layout_media_detail_slide_hint;
    }

    protected String tag() {
        return "MediaDetailSlideHintView";
    }


}
