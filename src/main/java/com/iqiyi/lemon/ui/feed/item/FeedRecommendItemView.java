/*
 * Binds a UiFeedInfo to a feed list item showing the album name, a colored recommendation badge
 * with its description, and up to two cover images, and opens the album's feed tab when tapped.
 * The base class inflates the layout named by attachLayoutId, calls initView once to look up the
 * widgets, then calls setView on each bind. onAttached reports a block-show statistic whenever the
 * item comes on screen. The two color drawables are kept in fields so that one instance of each is
 * reused across binds.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.ui.localalbum.bean.SharedAlbumCategoryType;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.ui.localalbum.utils.PicUtil;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

public class FeedRecommendItemView extends BaseRvItemView {
    /**
     * Created lazily in setView the first time it is needed, then reused for every later bind of
     * this item view; greenDrawable backs every category outside redDrawable's branch.
     */
    private Drawable greenDrawable;
    private Drawable redDrawable;

    private TextView tv_recommend;
    private ImageView iv_back;
    private ImageView iv_front;
    private TextView tv_name;
    private RoundImageView iv_recommend;

    public FeedRecommendItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public FeedRecommendItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_feed_recommend;
    }

    @Override
    protected String tag() {
        return "FeedRecommendItemView";
    }

    @Override
    protected void initView(Context context, View view) {
        logDebug("initView()");
        tv_recommend = view.findViewById(R.id.tv_recommend);
        iv_recommend = view.findViewById(R.id.iv_recommend);
        iv_front = view.findViewById(R.id.iv_front);
        iv_back = view.findViewById(R.id.iv_back);
        tv_name = view.findViewById(R.id.tv_name);
        // The corner radius is converted from 2 dp to pixels once, here, because it depends only
        // on screen density and not on the bound data.
        iv_recommend.setRadius(DensityUtil.dip2px(getContext(), 2));
    }

    @Override
    protected void setView() {
        logDebug("setView()");
        if (getInfo().getData() != null) {
            final  UiFeedInfo uiFeedInfo = (UiFeedInfo) getInfo().getData();
            if(StringUtil.isValid(uiFeedInfo.albumName)){
                tv_name.setText(uiFeedInfo.albumName);
            }else{
                tv_name.setText(getContext().getResources().getString(R.string.common_no_name));
            }
            // Student-society and class albums get the red drawable. Every other category,
            // including a null category, falls to the green one, since an enum == comparison with
            // null is simply false.
            if(uiFeedInfo.sharedAlbumCategoryType==SharedAlbumCategoryType.STUDENT_SOCIETY||uiFeedInfo.sharedAlbumCategoryType==SharedAlbumCategoryType.CLASS ){
                if (redDrawable == null) {
                    redDrawable = new ColorDrawable(Color.parseColor("#FF136C"));
                }
                iv_recommend.setImageDrawable(redDrawable);
            }else{
                if (greenDrawable == null) {
                    greenDrawable = new ColorDrawable(Color.parseColor("#06EFD6"));
                }
                iv_recommend.setImageDrawable(greenDrawable);
            }
            // The badge and its text are shown only for a positive recommend value; zero or a
            // negative value hides both. A missing description sets empty text rather than keeping
            // the text of whatever item this recycled view showed before.
            if( uiFeedInfo.recommend>0){
                iv_recommend.setVisibility(View.VISIBLE);
                tv_recommend.setVisibility(View.VISIBLE);
                if(StringUtil.isValid(uiFeedInfo.recommendDescription)){
                    tv_recommend.setText(uiFeedInfo.recommendDescription);
                }else{
                    tv_recommend.setText("");
                }
            }else{
                iv_recommend.setVisibility(View.GONE);
                tv_recommend.setVisibility(View.GONE);
            }
            // The front image takes the first media path. The back image takes the second, or
            // repeats the first when the list holds one entry; for example, a one-photo album
            // shows the same picture in both slots. With a null or empty list, neither image is
            // set in this bind.
            if (uiFeedInfo.mediaList != null && uiFeedInfo.mediaList.size()>0) {
                PicUtil.setImage(getContext(),iv_front, uiFeedInfo.mediaList.get(0).getFilePath());
                if(uiFeedInfo.mediaList.size()>1){
                    PicUtil.setImage(getContext(),iv_back, uiFeedInfo.mediaList.get(1).getFilePath(), R.drawable.bg_default_album_photo);
                }else {
                    PicUtil.setImage(getContext(),iv_back, uiFeedInfo.mediaList.get(0).getFilePath(), R.drawable.bg_default_album_photo);
                }
            }
            // The listener captures this bind's uiFeedInfo, so it is replaced on every bind.
            // albumId becomes a string by concatenation with an empty string.
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragment().startActivity(SchemeUtil.getAlbumFeedTabScheme(uiFeedInfo.albumId + ""));
                }
            });
        } else {
            // Removing the listener keeps a recycled view from opening the album of the item it
            // previously showed.
            getView().setOnClickListener(null);
            tv_name.setText( getContext().getResources().getString(R.string.common_no_name));
        }
    }



    @Override
    public void onAttached() {
        super.onAttached();
        // Runs on every attach, so an item scrolled off and back on is reported again. Items
        // without data report nothing.
        if (getInfo().getData() != null) {
            UiFeedInfo data = (UiFeedInfo) getInfo().getData();
            StatisticService.getInstance().OnBlockShowFeed(getFragment().getStatisticCe(), getFragment().getStatisticPage(), "feedblock", data.feedId + "");
        }
    }
}
