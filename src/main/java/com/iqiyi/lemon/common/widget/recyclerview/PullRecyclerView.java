/*
 * Exposes the inner BaseRecyclerView of PullBaseView by forwarding adapter, layout manager,
 * decorations, listeners and item animator to it.
 */
package com.iqiyi.lemon.common.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class PullRecyclerView extends PullBaseView {

    /**
     * Chains to the attribute constructor with null attrs, so the inner list is inflated before
     * any setter runs.
     */
    public PullRecyclerView(Context context) {
        this(context, null);

    }

    public PullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Needs a layout manager as well before the list can show any items.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        mRecyclerView.setLayoutManager(layout);

    }

    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        mRecyclerView.addItemDecoration(decor);
    }

    public void removeItemDecoration(RecyclerView.ItemDecoration decor) {
        mRecyclerView.removeItemDecoration(decor);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        mRecyclerView.addOnScrollListener(listener);
    }

    public void addOnTouchLister(View.OnTouchListener onTouchListener) {
        mRecyclerView.addOnTouchListener(onTouchListener);
    }

    public void setOnFloatHeaderClickListener(BaseRecyclerView.OnFlatingClickListener onFlatingClickListener) {
        mRecyclerView.setOnFloatHeaderClickListener(onFlatingClickListener);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator itemAnimator) {
        mRecyclerView.setItemAnimator(itemAnimator);
    }

    /**
     * Returns the inner list for anything these forwarders do not cover.
     */
    public BaseRecyclerView getView() {
        return mRecyclerView;
    }

}
