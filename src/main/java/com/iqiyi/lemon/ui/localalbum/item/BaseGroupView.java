/*
 * Hosts a nested RecyclerView inside one item of an outer list, showing the list of BaseRvItemInfo
 * carried as the bound item's data. initView calls the overridable recyclerViewType() hook;
 * setRecyclerViewType then picks and caches a layout manager for that type and creates the infos
 * list, a FloatingDecoration and an adapter over infos. setView then merges new data into that
 * same infos list, so the adapter receives per-item change and insert notifications instead of a
 * fresh list.
 */
package com.iqiyi.lemon.ui.localalbum.item;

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

public class BaseGroupView extends BaseRvItemView {

    /**
     * Overwritten in initView by whatever recyclerViewType() returns; the base hook returns
     * DEAFAULT.
     */
    private RecyclerViewType mRvType = RecyclerViewType.WATERFALL;

    protected RecyclerViewType recyclerViewType() {
        return RecyclerViewType.DEAFAULT;
    }

    private LinearLayout rl_body;
    protected BaseRecyclerView recyclerView;
    /**
     * The list the adapter holds; it is mutated in place, never replaced once created.
     */
    private ArrayList<BaseRvItemInfo> infos;
    protected BaseRvAdapter adapter;

    public BaseGroupView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public BaseGroupView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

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

        // Creates the list and adapter only if no list exists yet; after initView,
        // setRecyclerViewType has already created both.
        if (infos == null) {
            infos = new ArrayList<>();
            adapter = new BaseRvAdapter(getFragment(), infos);
            //加入标题悬浮装饰
            recyclerView.addItemDecoration(new FloatingDecoration());
            recyclerView.setAdapter(adapter);
        }

        if (getInfo() != null && getInfo().getData() != null) {
            // The bound data must be an ArrayList of BaseRvItemInfo.
            ArrayList<BaseRvItemInfo> newInfos = (ArrayList<BaseRvItemInfo>) getInfo().getData();
            // Merge in three steps: trim the tail, compare the overlapping part, append the
            // extras. With 5 old and 3 new items, indices 4 and 3 are removed and a full refresh
            // is issued, then 0 to 2 are compared. With 2 old and 4 new, 0 to 1 are compared and 2
            // and 3 are inserted.
            if (infos.size() > newInfos.size()) {
                for (int i = infos.size() - 1; i >= newInfos.size(); i--) {
                    infos.remove(i);
                }
                updateView();
            }

            for (int i = 0; i < infos.size(); i++) {
                // Items are compared by their JSON serialization, so a new object with identical
                // content triggers no change notification.
                if (!JsonUtil.toJsonString(infos.get(i)).equals(JsonUtil.toJsonString(newInfos.get(i)))) {
                    infos.set(i, newInfos.get(i));
                    adapter.notifyItemChanged(i);
                } else {
                    logDebug("setView: i = " + i + " not changed!");
                }
            }

            if (infos.size() < newInfos.size()) {
                for (int i = infos.size(); i < newInfos.size(); i++) {
                    infos.add(newInfos.get(i));
                    adapter.notifyItemInserted(i);
                }
            }
        }
    }

    /**
     * Stores the type and installs the matching layout manager, reusing one cached per type on
     * this instance. Each call also adds a FloatingDecoration and sets a fresh adapter over the
     * same infos list.
     */
    protected void setRecyclerViewType(RecyclerViewType type) {
        mRvType = type;
        logDebug("setRecyclerViewType:"+"type = " + type);
        switch (mRvType) {
            case WATERFALL:
                if (mStaggeredGridLayoutManager == null) {
                    // Two-column vertical staggered layout.
                    mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                }
                recyclerView.setLayoutManager(mStaggeredGridLayoutManager);
                break;
            case HORIZONTAL:
                if (linearLayoutManager == null) {
                    linearLayoutManager = new LinearLayoutManager(getContext());
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                }
                recyclerView.setLayoutManager(linearLayoutManager);
                break;
            case FLOW:
                if (mFlexboxLayoutManager == null) {
                    // Flexbox rows that wrap, with items aligned to the start and stretched in
                    // height.
                    mFlexboxLayoutManager = new FlexboxLayoutManager();
                    mFlexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
                    mFlexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
                    mFlexboxLayoutManager.setAlignItems(AlignItems.STRETCH);
                    mFlexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
                }
                recyclerView.setLayoutManager(mFlexboxLayoutManager);
                break;
            default:
                if (mGridLayoutLayoutManager == null) {
                    // DEAFAULT and any unlisted type use a grid whose column count comes from
                    // RvViewManager.
                    mGridLayoutLayoutManager = new NpaGridLayoutManager(getContext(), RvViewManager.getInstance().getSpanCounts());
                }
                // Each position's span is looked up by its item view type, read from infos at
                // layout time, so different item kinds can take different widths.
                mGridLayoutLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return RvViewManager.getInstance().getSpanSize(infos.get(position).getViewType());
                    }
                });
                recyclerView.setLayoutManager(mGridLayoutLayoutManager);
                break;
        }

        if (infos == null) {
            infos = new ArrayList<>();
        }

        //加入标题悬浮装饰
        recyclerView.addItemDecoration(new FloatingDecoration());
        adapter = new BaseRvAdapter(getFragment(), infos);
        recyclerView.setAdapter(adapter);
    }

    private GridLayoutManager mGridLayoutLayoutManager;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private FlexboxLayoutManager mFlexboxLayoutManager;

    protected RecyclerViewType getRecyclerViewType() {
        return mRvType;
    }

    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected ArrayList<BaseRvItemInfo> getInfos() {
        return infos;
    }

    /**
     * Full refresh; setView uses it after trimming items.
     */
    protected void updateView() {
        adapter.notifyDataSetChanged();
    }


    /**
     * Applied to both the container and the recycler, since children can only draw outside their
     * bounds if every ancestor on the way allows it.
     */
    protected void setClipChildren(boolean clip) {
        rl_body.setClipChildren(clip);
        recyclerView.setClipChildren(clip);
    }

    /**
     * Inserted at index 0 so the header sits above the recycler in the container.
     */
    protected void addHeaderView(View header) {
        rl_body.addView(header, 0);
    }

    protected void setBackgroudColor(int color) {
        rl_body.setBackgroundColor(color);
    }

    /**
     * DEAFAULT is handled by the default branch, giving the grid layout.
     */
    public enum RecyclerViewType {
        //recyclerView布局类型
        DEAFAULT,//默认
        WATERFALL,
        HORIZONTAL,
        FLOW,
    }
}
