/*
 * Shows the album categories fetched from the server, sorted by location. Tapping one opens the
 * shared-album creation scheme with the origin type and the chosen category, then closes this
 * screen. initView reads sub_from_type, colours the status bar, inflates the title bar and adds a
 * background image behind the list. attachData starts the load: getAlbumTypeInfoData checks the
 * network, shows the loading view and queries the categories. The result then runs
 * onLoadDataSuccess or onLoadDataError to rebuild getInfos(), and onLoadDataPost refreshes and
 * hides the loading view. Error and no-network rows hold Boolean data, so tapping them retries the
 * load.
 */
package com.iqiyi.lemon.ui.sharedalbum.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.AlbumTypeBean;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.sharedalbum.model.AlbumTypeInfo;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StatusBarUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.UiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlbumTypeSelectFragment extends BaseRvFragment {
    /**
     * Stays 0 when the scheme carries no valid "sub_from_type".
     */
    int subFromType; // 从哪里来

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        super.initView(view, inflater);
        initData();
        setStatusBar();
        setupTitleBar();

        // The image is added at child index 0, so it is drawn beneath the list. It is 150dp high
        // and anchored to the bottom-end corner, with FIT_END keeping the picture in that corner.
        ImageView bg = new ImageView(getContext());
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, UiUtil.dip2px(LemonApplication.getInstance(), 150));
        bgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bgParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        getBodyView().addView(bg, 0, bgParams);
        bg.setScaleType(ImageView.ScaleType.FIT_END);
        bg.setImageResource(R.drawable.album_type_select_bg);
        // Adds 5dp of space between the title bar and the list.
        getBodyView().setPadding(0, UiUtil.dip2px(LemonApplication.getInstance(), 5), 0, 0);

    }

    protected void initData() {
        subFromType = getSubFromTypeFromSchemeParam();
    }

    private int getSubFromTypeFromSchemeParam() {
        int type = 0;
        String subFromTypeString = getSchemeParams("sub_from_type");
        if (StringUtil.isValid(subFromTypeString)) {
            type = Integer.parseInt(subFromTypeString);
        }
        return type;
    }

    protected void setStatusBar() {
        StatusBarUtil.setStatusBarColor(getActivity(),
                getResources().getColor(R.color.colorFA));
    }

    /**
     * The layout id returned here is inflated by setupTitleBar.
     */
    protected int attachTitleBarLayoutId() {
        return R.layout.layout_titlebar_create_album;
    }

    protected void setupTitleBar() {

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with attachToRoot false so it takes the title view's layout params,
        // and it is then added explicitly.
        View view = layoutInflater.inflate(attachTitleBarLayoutId(), getTitleView(), false);
        getTitleView().addView(view);
        ImageView leftBtn = (ImageView) view.findViewById(R.id.iv_leftBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finishActivity();
            }
        });

        TextView rightBtn = (TextView) view.findViewById(R.id.tv_rightBtn);
        // This screen has no right-hand action, so that button is hidden.
        rightBtn.setVisibility(View.GONE);
    }


    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> infos) {
        // The infos argument is passed along, but the load result is written into getInfos().
        getAlbumTypeInfoData(infos);
    }

    private void onLoadDataSuccess(AlbumTypeBean data) {
        // Clearing first keeps retries and reloads from duplicating rows. Sorting happens before
        // conversion so rows appear in location order.
        getInfos().clear();
        sortData(data);
        for (AlbumTypeBean.AlbumTypeDataItemBean item : data.data) {
            AlbumTypeInfo info = AlbumTypeInfo.convertAlbumTypeData(item);
            getInfos().add(new BaseRvItemInfo(null, info, ItemViewType.VIEW_ALBUM_TYPE_SELECT));
        }
    }

    private void onLoadDataError() {
        // Pull-down is disabled so the error row is refreshed only by tapping it.
        getRecyclerView().setCanPullDown(false);
        getInfos().clear();
        // The Boolean data true is what obtainMessage uses to recognise a retry row.
        getInfos().add(new BaseRvItemInfo(true, ItemViewType.VIEW_LOAD_ERROR));
    }

    private void onLoadDataPost() {
        // This runs after both success and error, so the loading view is always hidden once a
        // response or failure arrives.
        updateView();
        hideLoadingView();
    }

    @Override
    public void obtainMessage(int code, Object object) {
        logDebug("obtainMessage:requestCode = " + code);
        if (code == Constant.REQUEST_CODE_ITEM_CLICK) {
            // object is the tapped row's position in getInfos(). A category row opens the create
            // scheme and finishes this screen, while a Boolean row reloads the list.
            int pos = (int) object;
            BaseRvItemInfo info = getInfos().get(pos);
            if (info.getData() instanceof AlbumTypeInfo) {
                AlbumTypeInfo albumTypeInfo = (AlbumTypeInfo) info.getData();
                startActivity(SchemeUtil.getShareAlbumCreateScheme(subFromType,
                        albumTypeInfo.getAlbumType(), albumTypeInfo.getAlbumTypeName()));
                finishActivity();
            } else if (info.getData() instanceof Boolean) {
                getAlbumTypeInfoData(getInfos());
            }
        }
    }

    /**
     * 排序数据
     */
    private void sortData(AlbumTypeBean data) {
        // Sorts the bean's own list in place by ascending location: locations 3, 1, 2 become 1, 2,
        // 3. Collections.sort is stable, so ties keep their server order.
        Collections.sort(data.data, new Comparator<AlbumTypeBean.AlbumTypeDataItemBean>() {
            @Override
            public int compare(AlbumTypeBean.AlbumTypeDataItemBean o1,
                               AlbumTypeBean.AlbumTypeDataItemBean o2) {
                if (o1.location < o2.location) {
                    return -1;
                }
                if (o1.location > o2.location) {
                    return 1;
                }
                return 0;
            }
        });
    }

    private void getAlbumTypeInfoData(final ArrayList<BaseRvItemInfo> infos) {

        // Without a network no request is made. A VIEW_NO_NETWORK row with Boolean data is shown
        // instead, and tapping it retries.
        if (!NetstateService.hasNetwork()) {
            // This branch shows the no-network row directly and never calls showLoadingView or
            // hideLoadingView.
            getRecyclerView().setCanPullDown(false);
            getInfos().clear();
            getInfos().add(new BaseRvItemInfo(true, ItemViewType.VIEW_NO_NETWORK));
            updateView();
        } else {
            showLoadingView();
            LemonApi.getInstance().queryAlbumCategory(new Callback<AlbumTypeBean>() {
                @Override
                public void onResponse(Call<AlbumTypeBean> call, Response<AlbumTypeBean> response) {
                    // A 200 response is still checked by isDataInvalid, so HTTP success alone does
                    // not fill the list.
                    if (response.code() == 200) {
                        onResult(true, response.body());
                    } else {
                        onResult(false, null);
                    }
                }

                @Override
                public void onFailure(Call<AlbumTypeBean> call, Throwable t) {
                    onResult(false, null);
                }

                protected void onResult(boolean b, final AlbumTypeBean result) {
                    if (b) {
                        if (isDataInvalid(result)) {
                            onLoadDataError();
                        } else {
                            onLoadDataSuccess(result);
                        }
                    } else {
                        onLoadDataError();
                    }
                    onLoadDataPost();
                }

                private boolean isDataInvalid(final AlbumTypeBean result) {
                    // Invalid means a null bean, a null code, a code other than "A00000", or null
                    // or empty data. For example, code "A00000" with an empty list still shows the
                    // error row.
                    return result == null || result.code == null ||
                            (result.code != null && !result.code.contentEquals("A00000")) ||
                            result.data == null || result.data.isEmpty();
                }
            });
        }
    }


    @Override
    protected String tag() {
        // Logs appear under this string, not under the class name.
        return "AlbumCreateTypeSelectFragment";
    }
}
