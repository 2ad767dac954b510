/*
 * Binds a feed to a one-line row that shows the creator's nickname with the description, and makes
 * the whole row open that feed. When there is no data, it clears both the text and the click
 * handler, so a recycled row carries nothing over.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

public class CommentSimplifyItemView extends BaseRvItemView {
    protected TextView tv_comment;

    public CommentSimplifyItemView(BaseRvFragment baseRvFragment, ViewGroup parent) {
        super(baseRvFragment, parent);
    }

    public CommentSimplifyItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initView(Context context, View view) {
        tv_comment = view.findViewById(R.id.tv_comment);
    }

    @Override
    protected void setView() {
        if (getData()!=null){
            // Declared final so the click listener keeps the feed bound by this setView call.
            final UiFeedInfo uiFeedInfo = (UiFeedInfo) getData();
            // For nickname X and description Y, the text is "X:Y". An empty description gives X
            // followed by the fixed suffix. With no nickname the row is blank, even if a
            // description exists.
            if (StringUtil.isValid(uiFeedInfo.creatorNickName)){
                if (StringUtil.isValid(uiFeedInfo.description)){
                    tv_comment.setText(uiFeedInfo.creatorNickName+":"+uiFeedInfo.description);
                }else {
                    tv_comment.setText(uiFeedInfo.creatorNickName+"发布");
                }
            }else {
                tv_comment.setText("");
            }
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the click under these two keys before acting on it.
                    getFragment().onRseatClick("feedblock","enterfeed");
                    // A feed whose review status is UNKNOWN only gets an in-review toast. Every
                    // other status opens the feed detail scheme, built from the album id, feed id
                    // and album name.
                    switch (uiFeedInfo.reviewStatus){
                        case UNKNOWN:
                            getFragment().showLocalToast(R.string.album_feed_in_review);
                            break;
                        default:
                            getFragment().startActivity(SchemeUtil.getFeedDetailScheme(uiFeedInfo.albumId,uiFeedInfo.feedId,uiFeedInfo.albumName,true,false));
                            break;
                    }
                }
            });
        }else {
            // Removes the previous feed's listener so a recycled row with no data does nothing
            // when tapped.
            getView().setOnClickListener(null);
            tv_comment.setText("");
        }
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_feed_comment_simpliy;
    }

    @Override
    protected String tag() {
        return "CommentSimplifyItemView";
    }
}
