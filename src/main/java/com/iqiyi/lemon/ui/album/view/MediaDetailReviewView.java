/*
 * Wraps an inflated review layout in a RelativeLayout and exposes only click and keyed-tag
 * handling. Each constructor runs init, which inflates attachLayoutId(), and then initView binds
 * the child views. Click listeners are forwarded to the reject-reason row. Keyed tags are stored
 * on the review container instead of on this view.
 */
package com.iqiyi.lemon.ui.album.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;

public class MediaDetailReviewView extends RelativeLayout{

    private Context context;

    private View view;
    private LinearLayout ll_review;

    private LinearLayout ll_review_reject_reason;
    private TextView tv_review_reject_reason;
    private ImageView iv_review_reject_reason;
    private ImageView review_reject_pic_hint;
    private TextView review_reject_text_hint;

    public MediaDetailReviewView(Context context) {
        super(context);
        init(context);
    }

    public MediaDetailReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaDetailReviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected String tag() {
        return "MediaDetailReviewView";
    }

    /**
     * The layout is inflated without a parent, so layout params on the layout's root are not
     * applied. The inflated root is added as a child before initView looks up views inside it.
     */
    private void init(final Context context) {
        this.context = context;
        view = LayoutInflater.from(context)
                .inflate(attachLayoutId(), null, false);
        addView(view);
        initView(context, view);
    }

    /**
     * 界面初始化
     */

    public void initView(final Context context, final View view) {
        ll_review = view.findViewById(R.id.ll_review);
        review_reject_pic_hint = view.findViewById(R.id.iv_review_reject_pic_hint);
        review_reject_text_hint = view.findViewById(R.id.tv_review_reject_text_hint);

        ll_review_reject_reason = view.findViewById(R.id.ll_review_reject_reason);
        iv_review_reject_reason = view.findViewById(R.id.iv_review_reject_reason);
        tv_review_reject_reason = view.findViewById(R.id.tv_review_reject_reason);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        ll_review_reject_reason.setOnClickListener(l);
    }

    @Override
    public void setTag(int key, final Object tag) {
        ll_review.setTag(key, tag);
    }

    @Override
    public Object getTag(int key) {
        return ll_review.getTag(key);
    }

    public int attachLayoutId(){
        return R.layout.layout_media_detail_review;
    }
}
