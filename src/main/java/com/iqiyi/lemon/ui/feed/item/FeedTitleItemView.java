/*
 * Binds a UiFeedInfo to the title block of a feed entry: album name, introduction with its tag
 * icon, optional title and subtitle, and a recommendation tag. Taps are split two ways. The
 * album-related widgets record a click statistic and then open the album's feed tab. A tap
 * anywhere else on the item sends a feed-click message to the owning fragment. initView finds the
 * widgets once, setView rebinds text, visibility and listeners per item, and onAttached reports a
 * block-show statistic.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

public class FeedTitleItemView extends BaseRvItemView {
    private ImageView iv_recommendTag;
    private ImageView iv_tag;
    private ImageView iv_recommend;
    private TextView tv_introduction;
    private TextView tv_albumName;
    private TextView tv_title;
    private TextView tv_subtitle;
    private RelativeLayout rl_body;

    public FeedTitleItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public FeedTitleItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_feed_title;
    }

    @Override
    protected String tag() {
        return "FeedTitleItemView";
    }


    @Override
    protected void initView(Context context, View view) {
        logDebug("initView()");
        tv_introduction = view.findViewById(R.id.tv_introduction);
        tv_albumName = view.findViewById(R.id.tv_albumName);
        tv_title = view.findViewById(R.id.tv_title);
        tv_subtitle = view.findViewById(R.id.tv_subtitle);
        rl_body = view.findViewById(R.id.rl_body);
        iv_recommendTag = view.findViewById(R.id.iv_recommendTag);
        iv_tag = view.findViewById(R.id.iv_tag);
        iv_recommend = view.findViewById(R.id.iv_recommend);
    }

    @Override
    protected void setView() {
        logDebug("setView()");
        if (getInfo().getData() != null) {
            final UiFeedInfo uiFeedInfo = (UiFeedInfo) getInfo().getData();

            // The tag icon follows the introduction and is shown only when introduction text
            // exists. Otherwise the text is cleared, so a recycled view does not keep an older
            // introduction.
            if (StringUtil.isValid(uiFeedInfo.instrodution)) {
                tv_introduction.setText(uiFeedInfo.instrodution);
                iv_tag.setVisibility(View.VISIBLE);
            } else {
                tv_introduction.setText("");
                iv_tag.setVisibility(View.GONE);
            }

            if (StringUtil.isValid(uiFeedInfo.albumName)) {
                tv_albumName.setText(uiFeedInfo.albumName);
            } else {
                tv_albumName.setText( getContext().getResources().getString(R.string.common_no_name));
            }
            // Title and subtitle are set to GONE when empty, so the layout collapses their space
            // instead of showing blank lines.
            if (StringUtil.isValid(uiFeedInfo.title)) {
                tv_title.setText(uiFeedInfo.title);
                tv_title.setVisibility(View.VISIBLE);
            } else {
                tv_title.setVisibility(View.GONE);
            }
            if (StringUtil.isValid(uiFeedInfo.description)) {
                tv_subtitle.setText(uiFeedInfo.description);
                tv_subtitle.setVisibility(View.VISIBLE);
            } else {
                tv_subtitle.setVisibility(View.GONE);
            }
            if (uiFeedInfo.recommend > 0) {
                iv_recommendTag.setVisibility(View.VISIBLE);
            } else {
                iv_recommendTag.setVisibility(View.GONE);
            }
            // Both listeners capture this bind's uiFeedInfo, which is why they are created anew on
            // each setView call.
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 42: feed clicked
                    getFragment().obtainMessage(Constant.REQUEST_CODE_FEED_CLICK, uiFeedInfo.feedId);
                }
            };
            View.OnClickListener goAlbum = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragment().onRseatClickAlbum("feedblock", "enteralbum", String.valueOf(uiFeedInfo.albumId));
                    getFragment().startActivity(SchemeUtil.getAlbumFeedTabScheme(uiFeedInfo.albumId + ""));
                }
            };

            // These child views hold their own listeners, so a tap on them is handled there and
            // does not also fire the item-wide click set below.
            tv_albumName.setOnClickListener(goAlbum);
            iv_tag.setOnClickListener(goAlbum);
            tv_introduction.setOnClickListener(goAlbum);
            iv_recommendTag.setOnClickListener(goAlbum);
            iv_recommend.setOnClickListener(goAlbum);


            getView().setOnClickListener(click);

        } else {
            tv_albumName.setText("");
            tv_introduction.setText("");
            tv_title.setText("");
            tv_subtitle.setText("");
            tv_title.setOnClickListener(null);
            getView().setOnClickListener(null);
            tv_albumName.setOnClickListener(null);
            iv_tag.setOnClickListener(null);
            tv_introduction.setOnClickListener(null);
            iv_recommendTag.setOnClickListener(null);
            iv_recommend.setOnClickListener(null);
        }
    }


    @Override
    public void onAttached() {
        super.onAttached();
        // Reported on every attach, so the same feed is counted again after scrolling back into
        // view. Items without data are skipped.
        if (getInfo().getData() != null) {
            UiFeedInfo data = (UiFeedInfo) getInfo().getData();
            StatisticService.getInstance().OnBlockShowFeed(getFragment().getStatisticCe(), getFragment().getStatisticPage(), "feedblock", data.feedId + "");
        }
    }
}
