/*
 * Abstract base for one list item: it owns an inflated root view and the BaseRvViewHolder wrapping
 * it, and gives subclasses sizing, text and lifecycle helpers. Construction inflates the layout
 * from attachLayoutId, builds the holder and then calls initView once. Each later updateView call
 * stores the count, position and BaseRvItemInfo before calling setView, so setView reads fresh
 * values through the getters. The attach, detach, release and destroy callbacks only record a
 * Status, which isAttached, isDetached and isRelease read back. Pixel helpers scale sizes by a
 * ratio computed once from the screen width.
 */
package com.iqiyi.lemon.common.widget.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.viewholder.BaseRvViewHolder;
import com.iqiyi.lemon.utils.DensityUtil;

public abstract class BaseRvItemView {
    private View view;
    private BaseRvViewHolder viewHolder;
    private BaseRvItemInfo info;
    private Object tag;
    private int position;
    private int itemCounts;
    private Context context;
    private BaseRvFragment fragment;

    private ViewGroup parent;
    private TextView textView;
    private Status status;

    /**
     * 为了解决在不同手机上的尺寸适配问题
     */
    private float uiDpScale;

    /**
     * The fragment is stored before init runs, so getFragment already works inside initView; the
     * context comes from the fragment.
     */
    public BaseRvItemView(BaseRvFragment fragment, ViewGroup parent) {
        this.fragment = fragment;
        init(fragment.getContext(), parent);
    }

    /**
     * Items built this way have no fragment, so getFragment returns null for them.
     */
    public BaseRvItemView(Context context, ViewGroup parent) {
        init(context, parent);
    }

    private void init(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        // Ratio of the screen's original width to 375, computed before inflation so getPx is
        // usable in initView; a width of 750 gives 2.0.
        uiDpScale = DensityUtil.getScreenOriginalWidth(getContext()) / 375.0F;
        // Inflated with attachToRoot false: the parent supplies layout params, but the view is not
        // added to it here.
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                attachLayoutId(), parent, false);
        viewHolder = new BaseRvViewHolder(this, context, view);
        // Runs last, after both view and holder exist, so subclasses can look up children and use
        // getViewHolder.
        initView(context, view);
    }


    protected abstract int attachLayoutId();

    protected abstract void initView(Context context, View rootView);

    /**
     * Scales a size by uiDpScale and truncates toward zero: at 2.0, 10.5 gives 21; at 0.9, 1 gives
     * 0.
     */
    public int getPx(float px) {
        return (int) (uiDpScale * px);
    }

    /**
     * getLocationOnScreen fills a two-element array with x at index 0 and y at index 1; the three
     * sibling methods read it the same way.
     */
    public int getParentLocationXInScreen() {
        int[] location = new int[2];
        getParent().getLocationOnScreen(location);
        return location[0];
    }

    public int getParentLocationYInScreen() {
        int[] location = new int[2];
        getParent().getLocationOnScreen(location);
        return location[1];
    }

    public int getLocationXInScreen() {
        int[] location = new int[2];
        getView().getLocationOnScreen(location);
        return location[0];
    }

    public int getLocationYInScreen() {
        int[] location = new int[2];
        getView().getLocationOnScreen(location);

        logDebug("getLocationYInScreen:" + location[1]);
        return location[1];
    }

    /**
     * Status starts null, so every is* query returns false until one of these callbacks has run;
     * none of them checks the previous state.
     */
    public void onAttached() {
        logDebug("onAttached()");
        status = Status.ATTACHED;
    }

    public void onDetached() {
        logDebug("onDetached()");
        status = Status.DETACHED;
    }

    public void onRelease() {
        logDebug("onRelease()");
        status = Status.RELEASE;
    }

    public void onDestroy() {
        logDebug("onDestroy()");
        status = Status.DESTROY;
    }

    public void onWindowFocusChanged() {
        logDebug("onWindowFocusChanged()");
    }

    public View getView() {
        return view;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public BaseRvViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * Fields are assigned before setView so the subclass sees this bind's values; each call
     * overwrites the previous ones.
     */
    public void updateView(int itemCounts, int position, BaseRvItemInfo info) {
        this.info = info;
        this.position = position;
        this.itemCounts = itemCounts;
        setView();
    }

    protected abstract void setView();

    public BaseRvItemInfo getInfo() {
        return info;
    }

    /**
     * Returns 0 while no info is bound; otherwise RvViewManager maps the info's view type to a
     * span size.
     */
    public int getSpanSize() {
        if (info != null) {
            return RvViewManager.getInstance().getSpanSize(info.getViewType());
        } else {
            return 0;
        }
    }

    protected String getStringById(int resId) {
        return getContext().getResources().getString(resId);
    }

    /**
     * Calls setVisibility only when the value actually changes.
     */
    protected void setVisibility(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * The size is scaled by getPx and applied in raw pixels, so no further density scaling
     * happens: at 1.5, 14 becomes 21 px. It is set only when it differs from the current size.
     */
    protected void setTextSize(TextView textView, int textSizePx) {
        int px = getPx(textSizePx);
        float textSize = textView.getTextSize();
        if (textSize != px) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
    }

    public int getPosition() {
        return position;
    }

    protected int getItemCounts() {
        return itemCounts;
    }

    protected void logDebug(String msg) {
    }

    protected String tag() {
        return "BaseRvItemView";
    }


    /**
     * The red, centred TextView is created on first use and added to the root once; later calls
     * only replace its text. The root must be a ViewGroup, and the centring rule takes effect only
     * inside a RelativeLayout.
     */
    protected void showDebugInfo(String msg) {
        if (textView == null) {
            textView = new TextView(getContext());
            textView.setTextColor(Color.RED);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setLayoutParams(layoutParams);
        }
        textView.setText(msg);

        if (textView.getParent() == null) {
            ((ViewGroup) view).addView(textView);
        }


    }

    protected ViewGroup getParent() {
        return parent;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Requires the context to be a BaseActivity, otherwise the cast throws ClassCastException;
     * both typeface helpers depend on this.
     */
    protected BaseActivity getActivity() {
        return (BaseActivity) context;
    }

    protected BaseRvFragment getFragment() {
        return fragment;
    }

    /**
     * Null when no info is bound or when the bound info holds no data.
     */
    protected Object getData() {
        if (getInfo() != null && getInfo().getData() != null) {
            return getInfo().getData();
        } else {
            return null;
        }
    }

    public boolean isAttached() {
        return status == Status.ATTACHED;
    }

    public boolean isDetached() {
        return status == Status.DETACHED;
    }

    public boolean isRelease() {
        return status == Status.RELEASE;
    }

    /**
     * Each margin is scaled through getPx; null params are ignored.
     */
    protected void setMargins(RelativeLayout.LayoutParams layoutParams, float left, float top, float right, float bottom) {
        if (layoutParams != null) {
            layoutParams.setMargins(getPx(left), getPx(top), getPx(right), getPx(bottom));
        }
    }

    protected void setItalicTypeface(TextView textView) {
        if (textView != null) {
            // Loads the typeface from the activity's assets on every call.
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DIN-BlackItalic.ttf");
            textView.setTypeface(tf);
        }
    }

    protected void setBoldTypeface(TextView textView) {
        if (textView != null) {
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DIN-Bold.ttf");
            textView.setTypeface(tf);
        }
    }

    /**
     * Converts through DensityUtil's density conversion, unlike getPx, which uses the screen-width
     * ratio.
     */
    protected int dip2px(float dipValue){
        return DensityUtil.dip2px(getContext(),dipValue);
    }

    private enum Status {
        /**
         * 正在使用中
         */
        ATTACHED,
        /**
         * 反正缓存池中，可复用
         */
        DETACHED,
        /**
         * 从缓存池中释放掉，但父容器的引用和tag没有释放
         */
        RELEASE,
        /**
         * 彻底释放，没有任何引用
         */
        DESTROY
    }

}
