/*
 * Shows a notice with the number of failed uploads and two buttons that ask the owning fragment to
 * retry or delete them. The item's data is the failure count as an Integer, formatted into the
 * album_detail_feed_upload_fail string. Each button only sends a request code with a null payload,
 * leaving the actual retry or delete work to the fragment.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.localalbum.Constant;

public class FeedUploadFailItemView extends BaseRvItemView {

    protected TextView tv_tips;
    protected TextView tv_delete;
    protected TextView tv_retry;

    public FeedUploadFailItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public FeedUploadFailItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_feed_upload_fail;
    }

    @Override
    protected void initView(Context context, View view) {

        tv_tips = view.findViewById(R.id.tv_tips);
        tv_delete = view.findViewById(R.id.tv_delete);
        tv_retry = view.findViewById(R.id.tv_retry);

    }

    @Override
    protected void setView() {

        if(getData() != null){
            // The data is unboxed from an Integer, so data of any other type fails this cast. The
            // count fills the format placeholder of the string resource.
            int failCount = (int)getData();
            tv_tips.setText(String.format(getContext().getResources().getString(R.string.album_detail_feed_upload_fail), failCount));
            tv_retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 32: retry failed upload
                    getFragment().obtainMessage(Constant.REQUEST_CODE_FEED_UPLOAD_RETRY,null);
                }
            });
            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 33: delete failed upload
                    getFragment().obtainMessage(Constant.REQUEST_CODE_FEED_UPLOAD_DELETE,null);
                }
            });
        }
    }
}
