/*
 * Runs a bottom share panel: initView binds a grid list, a menu, a dim backdrop, a loading spinner
 * and a tips block. Subclasses fill the shared infos list from the attachData hook, which initView
 * calls once the adapter is bound to that list, and refresh it through updateView. show fades the
 * backdrop in and slides the menu up. dismiss plays the reverse and hides the view only when the
 * slide-out ends.
 */
package com.iqiyi.lemon.ui.sharedalbum.view;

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
import com.iqiyi.lemon.ui.localalbum.view.UiBaseView;
import com.iqiyi.lemon.utils.AnimUtil;

import java.util.ArrayList;

public class BaseShareView extends UiBaseView {

    protected TextView tv_invite;
    protected TextView tv_cancel;

    protected RelativeLayout rl_menu;
    protected View view_bg;
    protected BaseRecyclerView recyclerView;
    protected BaseRvAdapter adapter;
    /**
     * Created in initView only when still null, then handed to the adapter and read by the span
     * lookup; subclasses fill it in place from attachData.
     */
    protected ArrayList<BaseRvItemInfo> infos;

    /**
     * Taken from iv_loading's drawable; its running state is what showLoadingView and hideLoadView
     * test.
     */
    private AnimationDrawable loadingAnimation;
    private RelativeLayout rl_loading;
    private ImageView iv_loading;

    protected RelativeLayout rl_networkTips;
    private ImageView iv_networkTips;
    private TextView tv_networkTips;

    /**
     * A manager already set is reused; only its span lookup is replaced.
     */
    protected GridLayoutManager mGridLayoutLayoutManager;

    protected AlbumInviteDataBean.InviteData inviteData;

    public BaseShareView(Context context, ViewGroup viewGroup) {
        super(context, viewGroup);
    }

    public BaseShareView(BaseRvFragment fragment, ViewGroup viewGroup) {
        super(fragment, viewGroup);
    }

    @Override
    protected String tag() {
        return "BaseShareView";
    }

    @Override
    public int attachLayoutId() {
        return R.layout.layout_album_share_invite;
    }


    @Override
    public void initView(Context context, View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        tv_invite = view.findViewById(R.id.tv_invite);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        view_bg = view.findViewById(R.id.view_bg);
        rl_menu = view.findViewById(R.id.rl_menu);
        rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
        iv_loading = (ImageView) view.findViewById(R.id.iv_loading);

        rl_networkTips = view.findViewById(R.id.rl_networkTips);
        iv_networkTips = view.findViewById(R.id.iv_networkTips);
        tv_networkTips = view.findViewById(R.id.tv_networkTips);
        loadingAnimation = (AnimationDrawable) iv_loading.getDrawable();

        //创建GridLayoutManager，并设置SpanSizeLookup
        if (mGridLayoutLayoutManager == null) {
            mGridLayoutLayoutManager = new NpaGridLayoutManager(getContext(), RvViewManager.getInstance().getSpanCounts());
        }
        // Each position takes the span width RvViewManager gives its item's view type, so
        // different item types can have different widths in one grid; infos is read lazily, at
        // layout time.
        mGridLayoutLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return RvViewManager.getInstance().getSpanSize(infos.get(position).getViewType());
            }
        });
        recyclerView.setLayoutManager(mGridLayoutLayoutManager);
        recyclerView.addItemDecoration(new FloatingDecoration());
        if (infos == null) {
            infos = new ArrayList<>();
        }
        adapter = new BaseRvAdapter(getFragment(), infos);
        recyclerView.setAdapter(adapter);

        // The cancel button and a tap on the backdrop both go through onCancel, so subclasses can
        // change both at once; by default it runs the animated dismiss.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
        view_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        tv_invite.setVisibility(View.GONE);
        // Runs after the adapter is set, so a subclass can fill infos and call updateView here;
        // loading and tips are hidden afterwards.
        attachData();
        hideLoadView();
        hideTips();
    }

    protected void onCancel() {
        dismiss();
    }

    protected void updateView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void showLoadingView(){
        // Acts only when the spinner is not running, so a repeated call, such as the tips retry
        // followed by getInviteCode, changes nothing.
        if (loadingAnimation != null && !loadingAnimation.isRunning()) {
            setVisibility(rl_loading, View.VISIBLE);
            loadingAnimation.start();
        }
    }

    protected void hideLoadView(){
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            setVisibility(rl_loading, View.GONE);
            loadingAnimation.stop();
        }
    }

    /**
     * No-network and server-error tips share one block and only swap its image and message.
     */
    protected void showNoNetworkTips(){
        iv_networkTips.setImageResource(R.drawable.bg_no_network);
        tv_networkTips.setText(getContext().getResources().getString(R.string.netwok_disable));
        rl_networkTips.setVisibility(View.VISIBLE);
    }

    protected void showServerErrorTips(){
        iv_networkTips.setImageResource(R.drawable.bg_network_error);
        tv_networkTips.setText(getContext().getResources().getString(R.string.load_error));
        rl_networkTips.setVisibility(View.VISIBLE);
    }

    protected void hideTips(){
        rl_networkTips.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        // The parent show runs first so the panel is visible before the backdrop fades from 0 to 1
        // and the menu slides in.
        super.show();
        AnimUtil.showAlphaAnimation(view_bg, 0, 1f);
        rl_menu.startAnimation(moveToViewLocation());
    }

    @Override
    public void dismiss() {
        AnimUtil.showAlphaAnimation(view_bg, 1f, 0);
        rl_menu.startAnimation(moveToViewBottom());
    }

    /**
     * Lets the animation listener reach the parent dismiss, which this class overrides.
     */
    private void superDismiss() {
        super.dismiss();
    }

    public TranslateAnimation moveToViewBottom() {
        // RELATIVE_TO_SELF with y going from 0 to 1.0 moves the menu down by its own height, for
        // example 400 px for a 400 px tall menu.
        TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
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

    public TranslateAnimation moveToViewLocation() {
        // Mirror of moveToViewBottom, without a listener: y starts one own height below and ends
        // at 0.
        TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    protected void attachData(){

    }

}
