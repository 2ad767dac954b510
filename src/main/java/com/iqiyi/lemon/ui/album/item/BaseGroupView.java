/*
 * Turns a list item into a host for a nested RecyclerView, whose data is an ArrayList of
 * BaseRvItemInfo. initView chooses a layout manager from recyclerViewType(), which subclasses
 * override, and setRecyclerViewType binds a new adapter over the shared infos list. setView then
 * brings infos in line with the new data using per-position notifications: it trims the surplus
 * tail, replaces entries whose JSON differs, and appends new ones. One layout manager per type is
 * created lazily and reused when the type is set again.
 */
package com.iqiyi.lemon.ui.album.item;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRecyclerView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvAdapter;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.common.widget.recyclerview.FloatingDecoration;
import com.iqiyi.lemon.common.widget.recyclerview.NpaGridLayoutManager;
import com.iqiyi.lemon.common.widget.recyclerview.RvViewManager;
import com.iqiyi.lemon.utils.JsonUtil;

import java.util.ArrayList;

public class BaseGroupView extends BaseRvItemView{
    protected BaseRecyclerView recyclerView;
    protected BaseRvAdapter adapter;
    private LinearLayout rl_body;

    private ArrayList<BaseRvItemInfo> infos;
    /**
     * initView overwrites this initial value with recyclerViewType(), which returns DEAFAULT
     * unless a subclass overrides it.
     */
    private RecyclerViewType mRvType = RecyclerViewType.WATERFALL;
    private LinearLayoutManager linearLayoutManager;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    private GridLayoutManager mGridLayoutLayoutManager;
    private FlexboxLayoutManager mFlexboxLayoutManager;


    public BaseGroupView(Context context, ViewGroup parentView) {
        super(context, parentView);
    }
    public BaseGroupView(BaseRvFragment fragment, ViewGroup parentView) {
        super(fragment, parentView);
    }
    /**
     * Read once, in initView. Override it to choose the nested list's layout.
     */
    protected RecyclerViewType recyclerViewType(){return RecyclerViewType.DEAFAULT;}

    @Override
    protected String tag() {
        return "BaseGroupView";
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_recyclerview;
    }

    @Override
    protected void initView(Context context, View view) {
        logDebug("initView()");
        recyclerView = view.findViewById(R.id.recycleView);
        rl_body = view.findViewById(R.id.rl_body);
        setRecyclerViewType(recyclerViewType());
    }

    @Override
    protected void setView() {
        logDebug("setView()");
        // Creates the list, decoration and adapter if setRecyclerViewType has not already done so.
        if (infos == null){
            infos = new ArrayList<>();
            adapter = new BaseRvAdapter(getFragment(), infos);

            recyclerView.addItemDecoration(new FloatingDecoration());
            recyclerView.setAdapter(adapter);
        }
        if (getInfo() == null || getInfo().getData() == null) {
            return;
        }
        // The item data must be an ArrayList of BaseRvItemInfo. Any other type fails this cast.
        ArrayList<BaseRvItemInfo> baseRvItemInfos = (ArrayList<BaseRvItemInfo>)getInfo().getData();


        // Removal runs from the end, so each index passed to notifyItemRemoved is still valid. For
        // example, 5 old items and 3 new ones remove index 4 and then index 3.
        if (infos.size() > baseRvItemInfos.size()) {
            for(int i=infos.size()-1; i>=baseRvItemInfos.size(); i--){
                infos.remove(i);
                adapter.notifyItemRemoved(i);
            }
        }

        // Items are compared by their JSON form. An equal but distinct object is not rebound,
        // while any field difference triggers notifyItemChanged at that position.
        for(int i=0; i<infos.size(); i++) {
            if (!JsonUtil.toJsonString(infos.get(i)).equals(JsonUtil.toJsonString(baseRvItemInfos.get(i)))) {
                infos.set(i, baseRvItemInfos.get(i));
                adapter.notifyItemChanged(i);
            }
        }

        // New items are appended at the tail. For example, 3 old items and 5 new ones insert at
        // indexes 3 and 4.
        if (infos.size() < baseRvItemInfos.size()) {
            for(int i=infos.size(); i<baseRvItemInfos.size(); i++){
                infos.add(baseRvItemInfos.get(i));
                adapter.notifyItemInserted(i);
            }
        }

    }

    protected void setRecyclerViewType(RecyclerViewType recyclerViewType){
        this.mRvType = recyclerViewType;
        logDebug("setRecyclerViewType:type = "+this.mRvType);
        switch (this.mRvType){
            case WATERFALL:
                if(mStaggeredGridLayoutManager == null){
                    // Two vertical columns of staggered height.
                    mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                }
                recyclerView.setLayoutManager(mStaggeredGridLayoutManager);
                break;
            case HORIZONTAL:
                if(linearLayoutManager == null){
                    linearLayoutManager = new LinearLayoutManager(getContext());
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                }
                recyclerView.setLayoutManager(linearLayoutManager);
                break;
            case FLOW:
                if (mFlexboxLayoutManager == null){
                    mFlexboxLayoutManager = new FlexboxLayoutManager();
                    //设置主轴排列方式
                    mFlexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
                    //设置是否换行
                    mFlexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
                    mFlexboxLayoutManager.setAlignItems(AlignItems.STRETCH);
                    mFlexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
                }
                recyclerView.setLayoutManager(mFlexboxLayoutManager);
                break;
            case DEAFAULT:
            default:
                if(mGridLayoutLayoutManager == null){
                    mGridLayoutLayoutManager  = new NpaGridLayoutManager(
                        getContext(), RvViewManager.getInstance().getSpanCounts());
                }
                // A new lookup is installed on every call. It reads infos by adapter position, so
                // infos must stay in step with what the adapter has been told.
                mGridLayoutLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Each item's span comes from its view type through RvViewManager, out of
                        // the total span count given to the grid.
                        BaseRvItemInfo info = infos.get(position);
                        return RvViewManager.getInstance().getSpanSize(info.getViewType());
                    }
                });

                recyclerView.setLayoutManager(mGridLayoutLayoutManager);
                break;
        }
        if (infos == null){infos = new ArrayList<>();}

        recyclerView.addItemDecoration(new FloatingDecoration());
        // A new adapter is bound over the same infos list, so items already present survive a type
        // change.
        adapter = new BaseRvAdapter(getFragment(), infos);
        recyclerView.setAdapter(adapter);
    }

    protected RecyclerViewType getRecyclerViewType() {
        return mRvType;
    }

    protected RecyclerView getRecyclerView(){return recyclerView;}

    protected ArrayList<BaseRvItemInfo> getInfos() {
        return infos;
    }

    protected  void updateView(){
        // For subclasses that edit getInfos() directly and need a full rebind instead of per-item
        // notifications.
        adapter.notifyDataSetChanged();
    }

    protected void setClipChildren(boolean clipChildren) {
        rl_body.setClipChildren(clipChildren);
        recyclerView.setClipChildren(clipChildren);
    }

    protected void addHeaderView(View headerView) {
        // Index 0 puts the header above the RecyclerView inside rl_body.
        rl_body.addView(headerView, 0);
    }

    public static enum RecyclerViewType {
        DEAFAULT,
        WATERFALL,
        HORIZONTAL,
        FLOW
    }
}
