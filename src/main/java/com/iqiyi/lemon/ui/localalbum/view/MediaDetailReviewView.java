/*
 * A review-failure overlay that inflates a fixed layout into this RelativeLayout and sends its
 * click listener and keyed tags to inner children instead of to itself. Each constructor calls
 * init, which inflates attachLayoutId() without a parent, adds the result as the only child, and
 * then calls initView to look up the child views. After construction, setOnClickListener reaches
 * only the reject-reason row. setTag(key) and getTag(key) read and write the ll_review child, so a
 * value set under a key is read back from that child.
 */
package com.iqiyi.lemon.ui.localalbum.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;

/**
 * 审核失败 view
 */

public class MediaDetailReviewView extends RelativeLayout {
    private Context context;
    private View view;
    private LinearLayout ll_review;
    private ImageView review_reject_pic_hint;
    private TextView review_reject_text_hint;
    private LinearLayout ll_review_reject_reason;
    private TextView tv_review_reject_reason;
    private ImageView iv_review_reject_reason;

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

    private void init(Context context) {
        this.context = context;
        // Inflated with a null root, so the layout's root params are not applied from this parent;
        // addView then gives it default params.
        view = LayoutInflater.from(context).inflate(attachLayoutId(), null, false);
        addView(view);
        initView(context, view);
    }

    /**
     * Runs inside the constructor through init, so the child fields are null until it returns.
     */
    public void initView(Context context, View view) {

        ll_review = (LinearLayout) view.findViewById(R.id.ll_review);
        review_reject_pic_hint = (ImageView) view.findViewById(R.id.iv_review_reject_pic_hint);
        review_reject_text_hint = (TextView) view.findViewById(R.id.tv_review_reject_text_hint);
        ll_review_reject_reason = (LinearLayout) view.findViewById(R.id.ll_review_reject_reason);


        iv_review_reject_reason = (ImageView) view.findViewById(R.id.iv_review_reject_reason);
        tv_review_reject_reason = (TextView) view.findViewById(R.id.tv_review_reject_reason);
    }


    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener goes to the reason row only, so taps elsewhere on this view never reach it.
        ll_review_reject_reason.setOnClickListener(l);
    }


    @Override
    public void setTag(int key, final Object tag) {
        // Keyed tags live on ll_review, which must already be found by initView; getTag(key) below
        // reads from the same child.
        ll_review.setTag(key, tag);
    }

    @Override
    public Object getTag(int key) {
        return ll_review.getTag(key);
    }

    @LayoutRes
    public int attachLayoutId() {
        return R.layout.layout_media_detail_review;
    }

    protected String tag() {
        return "MediaDetailReviewView";
    }


}
