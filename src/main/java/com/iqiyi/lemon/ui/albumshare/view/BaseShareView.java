/*
 * Builds a share menu that slides up from the bottom over a dimmed background, and serves as the
 * base for the share views in this package. The menu is a grid RecyclerView fed by the shared
 * `infos` list. `initView` binds the views, wires the grid and adapter, then calls the
 * `attachData` hook so a subclass can fill `infos`. `show` fades in the background and slides the
 * menu up. `dismiss` plays the reverse animations, and the real removal from `UiBaseView` happens
 * only when the slide-out ends. A loading overlay and an error-tip panel can be toggled while the
 * menu is open.
 */
package com.iqiyi.lemon.ui.albumshare.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRecyclerView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvAdapter;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.FloatingDecoration;
import com.iqiyi.lemon.common.widget.recyclerview.NpaGridLayoutManager;
import com.iqiyi.lemon.common.widget.recyclerview.RvViewManager;
import com.iqiyi.lemon.service.data.bean.AlbumInviteDataBean;
import com.iqiyi.lemon.ui.album.view.UiBaseView;
import com.iqiyi.lemon.utils.AnimUtil;

import java.util.ArrayList;

public class BaseShareView extends UiBaseView {

    /**
     * Created in `initView` only when still null, so one assigned earlier is reused; its span
     * lookup is replaced there either way.
     */
    protected GridLayoutManager mGridLayoutLayoutManager;
    protected BaseRecyclerView recyclerView;
    protected TextView tv_invite;
    protected TextView tv_cancel;
    protected View view_bg;
    protected RelativeLayout rl_menu;

    /**
     * Backs both the adapter and the span lookup, so both see the same list; subclasses clear and
     * refill it in `attachData`.
     */
    protected ArrayList<BaseRvItemInfo> infos;
    protected BaseRvAdapter adapter;

    /**
     * Never set in this class; a subclass stores the loaded invite result here.
     */
    protected AlbumInviteDataBean.InviteData inviteData;

    private RelativeLayout rl_loading;
    private ImageView iv_loading;
    /**
     * Whether this animation is running decides whether the show and hide loading methods do
     * anything at all.
     */
    private AnimationDrawable loadingAnimation;
    protected RelativeLayout rl_networkTips;
    private ImageView iv_networkTips;
    private TextView tv_networkTips;

    public BaseShareView(Context context, ViewGroup uiContainer) {
        super(context, uiContainer);
    }

    public BaseShareView(BaseRvFragment fragment, ViewGroup uiContainer) {
        super(fragment, uiContainer);
    }

    @Override
    public void initView(Context context, View view) {
        recyclerView = (BaseRecyclerView) view.findViewById(R.id.recyclerView);
        tv_invite = (TextView) view.findViewById(R.id.tv_invite);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        view_bg = view.findViewById(R.id.view_bg);
        rl_menu = (RelativeLayout) view.findViewById(R.id.rl_menu);

        rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
        iv_loading = (ImageView) view.findViewById(R.id.iv_loading);
        rl_networkTips = (RelativeLayout) view.findViewById(R.id.rl_networkTips);
        iv_networkTips = (ImageView) view.findViewById(R.id.iv_networkTips);
        tv_networkTips = (TextView) view.findViewById(R.id.tv_networkTips);
        // The cast requires the image in `iv_loading` to be an `AnimationDrawable`; any other
        // drawable throws here.
        loadingAnimation = (AnimationDrawable) iv_loading.getDrawable();

        if (mGridLayoutLayoutManager == null) {
            mGridLayoutLayoutManager = new NpaGridLayoutManager(getContext(), RvViewManager.getInstance().getSpanCounts());
        }

        // Called at layout time, so every position the adapter reports must exist in `infos`; each
        // item's width in spans comes from `RvViewManager` by its view type.
        mGridLayoutLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return RvViewManager.getInstance().getSpanSize(infos.get(position).getViewType());
            }
        });

        recyclerView.setLayoutManager(mGridLayoutLayoutManager);
        recyclerView.addItemDecoration(new FloatingDecoration());
        // Created before the adapter, so the adapter and the span lookup hold the same list
        // instance; a list assigned earlier is kept.
        if (infos == null) {
            infos = new ArrayList<>();
        }
        adapter = new BaseRvAdapter(getFragment(), infos);
        recyclerView.setAdapter(adapter);

        // Cancel and a tap on the dimmed background both take the animated `dismiss` path, not an
        // immediate removal.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tv_invite.setVisibility(View.GONE);

        // Runs after the adapter is set, so a subclass's `updateView` has an adapter to notify;
        // the loading overlay and tips are then reset for a fresh menu.
        attachData();
        hideLoadView();
        hideTips();
    }

    protected void updateView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts only when not already running, so a repeated call does not restart the frames; with
     * no animation drawable nothing happens.
     */
    protected void showLoadingView() {
        if (loadingAnimation != null && !loadingAnimation.isRunning()) {
            setVisibility(rl_loading, View.VISIBLE);
            loadingAnimation.start();
        }
    }

    /**
     * Mirrors `showLoadingView`: it acts only while the animation runs, so if nothing was started,
     * `rl_loading` keeps whatever visibility the layout gave it.
     */
    protected void hideLoadView() {
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            setVisibility(rl_loading, View.GONE);
            loadingAnimation.stop();
        }
    }

    /**
     * Both tip methods write into the same image, text and container, so the last one called
     * decides what is shown.
     */
    protected void showNoNetworkTips() {
        iv_networkTips.setImageResource(R.drawable.bg_no_network);
        tv_networkTips.setText(getContext().getResources().getString(R.string.netwok_disable));
        rl_networkTips.setVisibility(View.VISIBLE);
    }

    protected void showServerErrorTips() {
        iv_networkTips.setImageResource(R.drawable.bg_network_error);
        tv_networkTips.setText(getContext().getResources().getString(R.string.load_error));
        rl_networkTips.setVisibility(View.VISIBLE);
    }

    protected void hideTips() {
        rl_networkTips.setVisibility(View.GONE);
    }

    /**
     * The base view is shown first so that the background and menu are on screen before their
     * animations start.
     */
    @Override
    public void show() {
        super.show();
        AnimUtil.showAlphaAnimation(view_bg, 0, 1);
        rl_menu.startAnimation(moveToViewLocation());

    }

    /**
     * Nothing is removed here; removal waits for the `onAnimationEnd` of `moveToViewBottom`, about
     * 300 ms later.
     */
    @Override
    public void dismiss() {
        AnimUtil.showAlphaAnimation(view_bg, 1, 0);
        rl_menu.startAnimation(moveToViewBottom());
    }

    /**
     * Lets the anonymous animation listener reach `UiBaseView.dismiss`, since calling `dismiss()`
     * there would only replay the exit animation.
     */
    private void superDismiss(){
        super.dismiss();
    }

    /**
     * 从控件所在位置移动到控件的底部，底部为控件的ViewGroup
     */
    public TranslateAnimation moveToViewBottom() {
        // The Y offset goes from 0 to 1.0 of the view's own height, so a 200 px tall menu ends 200
        // px lower, just out of its container.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is removed first, then the loading overlay and tips are cleared, so a
                // later `show` does not start with stale state.
                superDismiss();
                hideLoadView();
                hideTips();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    /**
     * 从控件的底部移动到控件所在位置，底部为控件的ViewGroup
     */
    public TranslateAnimation moveToViewLocation() {
        // The reverse path, from one own height below to the resting place; it has no listener
        // because nothing must follow the entrance.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    /**
     * Empty hook that subclasses override to fill `infos`; it runs inside `initView` after the
     * adapter exists.
     */
    protected void attachData() {

    }

    @Override
    public int attachLayoutId() {
        return R.layout.layout_album_share_invite;
    }

    @Override
    protected String tag() {
        return "InviteView";
    }

}
