/*
 * Shows a dismissible grid menu. attachData copies the caller's items with view type 4, show
 * builds a fresh BaseRvAdapter over those copies, and a tap on the body closes the menu.
 */
package com.iqiyi.lemon.ui.album.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvAdapter;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.NpaGridLayoutManager;
import com.iqiyi.lemon.common.widget.recyclerview.RvViewManager;

import java.util.ArrayList;

public class LeftMenu extends UiBaseView {
    private RelativeLayout rl_body;
    protected RecyclerView recyclerView;
    private GridLayoutManager gridLayoutLayoutManager;
    /**
     * Copies made by attachData, read both by the adapter and by the span lookup.
     */
    private ArrayList<BaseRvItemInfo> infos;
    protected BaseRvAdapter adapter;

    @Override
    protected String tag() {
        return "LeftMenu";
    }

    public LeftMenu(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    public void initView(Context context, View rootView) {
        rl_body = (RelativeLayout) rootView.findViewById(R.id.rl_body);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleView);
        gridLayoutLayoutManager = new NpaGridLayoutManager(getContext(), RvViewManager.getInstance().getSpanCounts());
        gridLayoutLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Looks up infos by adapter position, so it must hold the same list the adapter
                // was built with; since attachData gives every item type 4, all cells share one
                // span size.
                int viewType = infos.get(position).getViewType();
                return RvViewManager.getInstance().getSpanSize(viewType);
            }
        });
        recyclerView.setLayoutManager(gridLayoutLayoutManager);

        rl_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void attachData(ArrayList<BaseRvItemInfo> infoList) {
        infos = new ArrayList<>();
        for (int i = 0; i < infoList.size(); i++) {
            // Cloning lets the view type be set on copies rather than on the caller's items.
            BaseRvItemInfo info = (BaseRvItemInfo) infoList.get(i).clone();
            info.setViewType(4);
            infos.add(info);
        }
    }

    @Override
    public void show() {
        // A new adapter on each show picks up the latest attachData list, so attachData must run
        // before show.
        adapter = new BaseRvAdapter(getContext(), infos);
        recyclerView.setAdapter(adapter);
        super.show();
    }

    @Override
    public int attachLayoutId() {
        return R.layout.layout_left_menu;
    }
}
