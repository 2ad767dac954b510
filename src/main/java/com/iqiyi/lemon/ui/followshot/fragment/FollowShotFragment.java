/*
 * Shows a RecyclerView list of gif templates for the album named in the fragment uri's query.
 * attachData checks the query and the network, then getAllGifTemplates fetches templates from
 * GifTemplateService. It merges them into the shared list from getInfos(), with a tips row at the
 * head and a no-more row at the tail. Gif drawables that arrive through obtainMessage are kept in
 * gifDrawables. They are paused while the list scrolls and resumed when it goes idle, driven by
 * the isScrolling flag. Tapping an error or no-network row clears the list and runs attachData
 * again.
 */
package com.iqiyi.lemon.ui.followshot.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.common.widget.recyclerview.PullBaseView;
import com.iqiyi.lemon.service.giftemplate.GifTemplate;
import com.iqiyi.lemon.service.giftemplate.GifTemplateService;
import com.iqiyi.lemon.service.giftemplate.ResultCallback;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.manager.LocalAlbumDataManager;
import com.iqiyi.lemon.ui.localalbum.utils.NetworkUtil;
import com.iqiyi.lemon.ui.localalbum.view.TitleBarView;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.StatusBarUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

public class FollowShotFragment extends BaseRvFragment {
    /**
     * Opaque ARGB colour for the status bar, root view and list background; the no-network branch
     * of attachData switches the background to white instead.
     */
    private int bgColor = 0xFF10182C;
    private TitleBarView titleBarView;

    /**
     * Looked up from the LocalAlbumDataManager cache by the query name; it stays null when the
     * album is not cached, and then the title stays empty.
     */
    private UiAlbumInfo uiAlbumInfo;
    /**
     * True while the list is dragging or settling; only the scroll listener sets it, and
     * obtainMessage reads it so gifs that arrive mid-scroll start stopped.
     */
    private boolean isScrolling;

    /**
     * Reads the album name from the uri query and loads the gif templates.
     **/
    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> list) {
        // Loads only into an empty list, so existing rows are kept; the retry path in
        // obtainMessage clears the list before calling back here.
        if (list.size() > 0) {
            return;
        }

        Map<String, String> map = StringUtil.parseQuery(this.getUri().getQuery());
        String albumName = null;
        // A missing or empty album name returns without adding rows or hiding the loading view.
        if (map.containsKey("ablumname")) {
            albumName = map.get("ablumname");
        }
        logDebug("attachData:ablumname = " + albumName);
        if (StringUtil.isEmpty(albumName)) {
            return;
        }

        // With no network a single no-network row is shown on white and pull-down is disabled;
        // tapping that row reaches REQUEST_CODE_ITEM_CLICK in obtainMessage, which retries.
        if (!NetstateService.hasNetwork()) {
            hideLoadingView();
            getInfos().add(new BaseRvItemInfo(true, ItemViewType.VIEW_NO_NETWORK));
            updateView();

            setBackgroundColor(0xFFFFFFFF);
            getRecyclerView().setCanPullDown(false);
            return;
        }
        setBackgroundColor(bgColor);
        getRecyclerView().setCanPullDown(true);

        // Pulling down refetches the whole template list and merges it into the current rows;
        // footer refresh does nothing.
        getRecyclerView().setOnRefreshListener(new PullBaseView.OnRefreshListener() {
            @Override
            public void onHeaderRefresh(PullBaseView view) {
                getAllGifTemplates();
            }

            @Override
            public void onFooterRefresh(PullBaseView view) {
            }
        });

        // A second check through NetworkUtil gates the fetch; if it reports no network after
        // NetstateService reported one, no templates are requested and the loading view stays.
        if (NetworkUtil.checkNetwokEnable(getActivity())) {
            uiAlbumInfo = LocalAlbumDataManager.getInstance().getAlbumByIdFromCache(albumName);
            if (uiAlbumInfo != null) {
                titleBarView.setTitle(uiAlbumInfo.getName());
                updateView();
            }
            getAllGifTemplates();
        }
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        super.initView(rootView, inflater);
        StatusBarUtil.setStatusBarIcon(getActivity(), false, false);
        StatusBarUtil.setStatusBarColor(getActivity(), bgColor);

        // The title starts empty and is filled only when the album is found in the cache or a
        // REQUEST_CODE_FOLLOWSHOT_HIDE message carries true.
        titleBarView = new TitleBarView(this, getTitleView());
        titleBarView.setTitle("");
        rootView.setBackgroundColor(bgColor);
        titleBarView.setTitleColor(0xFFE6EAF0);
        titleBarView.show();
        titleBarView.setLeftBtn(0, R.drawable.ic_back_gray, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRseatClick("topfunction", "back");
                finishActivity();
            }
        });
        titleBarView.setRightBtn(View.INVISIBLE, 0, null);
        showLoadingView();
        int marginSide = DensityUtil.dip2px(getContext(), 14.0F);
        // The cast assumes the RecyclerView sits in a RelativeLayout; the 14dp side margins are
        // set on its existing layout params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getRecyclerView().getLayoutParams();
        layoutParams.setMargins(marginSide, 0, marginSide, 0);
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only transitions act: the first DRAGGING or SETTLING stops the gifs, and IDLE
                // restarts them only after a scroll, so repeated states within one phase do
                // nothing.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE :
                        if (isScrolling){
                            isScrolling = false;
                            startGif();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING :
                    case RecyclerView.SCROLL_STATE_SETTLING :
                        if (!isScrolling) {
                            isScrolling = true;
                            stopGif();
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    @Override
    protected String tag() {
        return "FollowShotFragment";
    }

    @Override
    public void obtainMessage(int what, Object object) {
        if (what == Constant.REQUEST_CODE_FOLLOWSHOT_GIF && object != null) {//获取到图片后，根据是否在滚动，对gif进行start或者stop操作
                // The list is created on the first gif so stopGif and startGif can later pause and
                // resume every gif received; the payload must be a GifDrawable or the cast throws.
                if (gifDrawables == null) {
                    gifDrawables = new ArrayList<>();
                }
                GifDrawable gifDrawable = (GifDrawable)object;
                gifDrawables.add(gifDrawable);
                if (isScrolling) {
                    gifDrawable.stop();
                } else {
                    gifDrawable.start();
                }
        } else if (what == Constant.REQUEST_CODE_FOLLOWSHOT_HIDE && object != null) {
            // A true payload shows the album name when it is known and valid; false, or an unknown
            // album, clears the title.
            if ((Boolean)object && uiAlbumInfo != null && StringUtil.isValid(uiAlbumInfo.getName())) {
                titleBarView.setTitle(uiAlbumInfo.getName());
            } else {
                titleBarView.setTitle("");
            }
        } else if (what == Constant.REQUEST_CODE_ITEM_CLICK && object != null) {
            // The payload is the tapped position; only error or no-network rows trigger a full
            // reload, and other rows are ignored here.
            if (getInfos().get((Integer) object).getViewType() == ItemViewType.VIEW_LOAD_ERROR  || getInfos().get((Integer) object).getViewType() == ItemViewType.VIEW_NO_NETWORK) {
                getInfos().clear();
                updateView();
                showLoadingView();
                attachData(getInfos());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Every gif reported through obtainMessage, whether playing or not; null entries are pruned
     * during the stop and start passes.
     */
    private ArrayList<GifDrawable> gifDrawables;

    private void stopGif() {
        if (gifDrawables != null) {
            // Walks backwards so that removing index i does not shift entries not yet visited.
            for (int i = gifDrawables.size() - 1; i >= 0; i--) {
                if (gifDrawables.get(i) != null) {
                    if (gifDrawables.get(i).isPlaying()) {
                        gifDrawables.get(i).stop();
                    }
                } else {
                    gifDrawables.remove(i);
                }
            }
        }
    }

    /**
     * Same backward pass as stopGif, restarting each stored gif that is not playing.
     */
    private void startGif() {
        if (gifDrawables != null) {
            for (int i = gifDrawables.size() - 1; i >= 0; i--) {
                if (gifDrawables.get(i) != null) {
                    if (!gifDrawables.get(i).isPlaying()) {
                        gifDrawables.get(i).start();
                    }
                } else {
                    gifDrawables.remove(i);
                }
            }
        }
    }


    /**
     * Appends the downloaded templates as follow-shot rows, then chains into getAllGifTemplates,
     * which reconciles those rows by position with the full list.
     */
    private void getDownloadedGifTemplates() {
        GifTemplateService.getInstance().getDownloadedTemplates(new ResultCallback<List<GifTemplate>>() {
            @Override
            public void onResult(List<GifTemplate> result) {
                for (int i = 0; i < result.size(); i++) {
                    GifTemplate gifTemplate = result.get(i);
                    getInfos().add(new BaseRvItemInfo(gifTemplate, ItemViewType.VIEW_FOLLOW_SHOT));
                }
                updateView();
                getAllGifTemplates();
            }
        });
    }

    /**
     * Builds the target list, a tips row plus one row per template, and diffs it into getInfos()
     * position by position so rows that still match are not rebound.
     */
    private void getAllGifTemplates() {
        logDebug("getAllGifTemplates()");
        GifTemplateService.getInstance().getTemplates(new ResultCallback<List<GifTemplate>>() {
            @Override
            public void onResult(List<GifTemplate> result) {
                // A null result leaves the rows, the loading view and the pull-down header as they
                // are.
                if (result == null) {
                    logDebug("getAllGifTemplates:gifTemplates = null");
                    return;
                }
                logDebug("getAllGifTemplates:gifTemplates.size() = " + result.size());
                if (result != null) {
                    // The trailing no-more row is dropped first so it is not compared with
                    // template rows; it is added back at the end.
                    if (getInfos().size() > 0 && getInfos().get(getInfos().size()-1).getViewType() == ItemViewType.VIEW_NO_MORE) {
                        getInfos().remove(getInfos().size()-1);
                    }
                    ArrayList<BaseRvItemInfo> infos = new ArrayList<>();
                    infos.add(new BaseRvItemInfo(null, ItemViewType.VIEW_FOLLOW_SHOT_TIPS));

                    int i = 0;
                    for (; i < result.size(); i++) {
                        GifTemplate gifTemplate = result.get(i);
                        infos.add(new BaseRvItemInfo(gifTemplate, ItemViewType.VIEW_FOLLOW_SHOT));
                        logDebug("getAllGifTemplates:i = " + i + ",gifTemplate.getName() = " + gifTemplate.getName());
                    }

                    // Trims rows past the new length; for example, 5 current rows against 3 target
                    // rows removes indices 4 and then 3.
                    if (getInfos().size() > infos.size()) {
                        for (i = getInfos().size()-1; i >=infos.size(); i--) {
                            getInfos().remove(i);
                        }
                        updateView();
                    }
                    // Positions past the current end are appended. An existing position is kept
                    // only when both rows are follow-shot and the stored template name equals the
                    // new item's getName(). Every other position is replaced and refreshed. With
                    // [tips, A, B] becoming [tips, A, C], position 0 is always replaced because
                    // tips is not a follow-shot row, A is kept, and B is replaced by C.
                    for (i=0; i < infos.size(); i++) {
                        if (getInfos().size()-1 < i) {
                            getInfos().add(infos.get(i));
                        } else {
                            if (infos.get(i).getViewType() == getInfos().get(i).getViewType() && infos.get(i).getViewType() == ItemViewType.VIEW_FOLLOW_SHOT) {
                                GifTemplate gifTemplate = (GifTemplate) getInfos().get(i).getData();
                                if (StringUtil.isValid(gifTemplate.getName()) && StringUtil.isValid(infos.get(i).getName()) && gifTemplate.getName().equals(infos.get(i).getName())) {
                                    continue;
                                }
                            }
                            getInfos().set(i, infos.get(i));
                            updateViewByPosition(i);
                        }
                    }
                    // Each successful fetch ends with a no-more row, hides loading and completes
                    // the pull-down refresh, even when no row changed.
                    getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_NO_MORE));
                    hideLoadingView();
                    updateViewByPosition(getInfos().size()-1);
                    getRecyclerView().onHeaderRefreshComplete();
                }
            }
        }, false);
    }

    @Override
    public String getStatisticPage() {
        return "gifhome";
    }
}
