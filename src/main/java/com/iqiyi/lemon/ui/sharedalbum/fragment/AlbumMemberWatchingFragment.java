/*
 * Lists an album's member entries from a single shared-album query, plugged into
 * FeedDetailBaseFragment's request and row-building hooks. The album id comes from the URI query,
 * and requestData asks LemonApi for the album on behalf of the current passport user. The response
 * is wrapped in a one-element list and handed back, and getItemItem expands each bean's
 * memberIdList into one row per entry. Both request indices are 0 and hasMore is always false, so
 * there is no paging. The title view is hidden.
 */
package com.iqiyi.lemon.ui.sharedalbum.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.ShareAlbumBean;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.feed.fragment.FeedDetailBaseFragment;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlbumMemberWatchingFragment extends FeedDetailBaseFragment<ShareAlbumBean> {
    /**
     * Stays 0 when "ablumid" is missing or not a number, because parse errors are swallowed.
     */
    protected long albumId = 0;

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        super.initView(view, inflater);
        Map<String, String> params = StringUtil.parseQuery(getUri().getQuery());
        try {
            albumId = Long.parseLong(params.get("ablumid"));
        } catch (Exception e) {
        }
        getTitleView().setVisibility(View.GONE);
    }

    @Override
    protected int attachTitleLayoutId() {
        return 0;
    }

    @Override
    protected int attachBottomLayoutId() {
        return 0;
    }

    /**
     * The first and next request indices are both 0, and every result reports hasMore false, so
     * the whole list comes from one call.
     */
    @Override
    protected long getInitRequestIdx() {
        return 0;
    }

    @Override
    protected long getNextRequestIdx() {
        return 0;
    }

    @Override
    protected List<BaseRvItemInfo> getItemItem(List<ShareAlbumBean> result) {
        // Makes one row per memberIdList element, in list order, with the element itself as row
        // data. For example, beans holding 3 and 2 ids give 5 rows, and a null result gives an
        // empty list.
        List<BaseRvItemInfo> items = new ArrayList<>();
        if (result != null) {
            for (ShareAlbumBean item : result) {
                if (item.data.memberIdList != null) {
                    for (int i = 0; i < item.data.memberIdList.size(); i += 1) {
                        items.add(new BaseRvItemInfo(null, item.data.memberIdList.get(i), ItemViewType.VIEW_ALBUM_MEMBER_WATCHING));
                    }
                }
            }
        }
        return items;
    }

    @Override
    protected BaseRvItemInfo getItemInfo(List<ShareAlbumBean> result) {
        // Returning null means no info row is added above the member rows.
        return null;
    }

    @Override
    protected BaseRvItemInfo getItemEmpty(List<ShareAlbumBean> result) {
        // The placeholder row carries data 0 and a dedicated empty view type.
        return new BaseRvItemInfo(null, 0, ItemViewType.VIEW_ALBUM_MEMBER_WATCHING_EMPTY);
    }

    @Override
    protected boolean hasItemItems(List<ShareAlbumBean> result) {
        // Scans the rows already held in getInfos() rather than the result argument, and answers
        // true as soon as one member row exists.
        for (BaseRvItemInfo item : getInfos()) {
            if (item != null && item.getViewType() == ItemViewType.VIEW_ALBUM_MEMBER_WATCHING) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean isItemEqual(BaseRvItemInfo o1, BaseRvItemInfo o2) {
        if (o1.getViewType() == o2.getViewType()) {
            if (o1.getViewType() == ItemViewType.VIEW_ALBUM_MEMBER_WATCHING) {
                // Member rows match by uid, which requires their data to be
                // ShareAlbumBean.UserInfoAbstract. Any two other rows of the same type count as
                // equal.
                return ((ShareAlbumBean.UserInfoAbstract)o1.getData()).uid == ((ShareAlbumBean.UserInfoAbstract)o2.getData()).uid;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void requestData(long requestIdx, final RequestDataCallback callback) {
        LemonApi.getInstance().queryShareAlbumInfo(PassportService.getInstance().getUserIdAsLong(),
                albumId, new Callback<ShareAlbumBean>() {
                    @Override
                    public void onResponse(Call<ShareAlbumBean> call, Response<ShareAlbumBean> response) {
                        // Success needs both HTTP 200 and a non-null body. Anything else,
                        // including a transport failure, reports false with a null bean.
                        if (response.code() == 200 && response.body() != null) {
                            onResult(true, response.body(), false);
                        } else {
                            onResult(false, null, false);
                        }
                    }

                    @Override
                    public void onFailure(Call<ShareAlbumBean> call, Throwable t) {
                        onResult(false, null, false);
                    }

                    // The bean, or null on failure, is wrapped in a one-element list. The hasMore
                    // argument is ignored and false is always passed on.
                    protected void onResult(boolean b, ShareAlbumBean result, boolean hasMore) {
                        List<ShareAlbumBean> beans = new ArrayList<>();
                        beans.add(result);
                        callback.onResult(b, beans, false);
                    }
                });
    }
}
