// Stand-in for the old support-library flexbox FlexboxLayoutManager (not served; the served 3.x is AndroidX). A small
// working replacement for what the app sets: items in rows from the start edge, wrapped onto a new row when the
// width is used up (FlexWrap.WRAP), each stretched to its row's height (AlignItems.STRETCH); rows scroll vertically.
// Only the row direction and start justification that the app sets are laid out.
package com.google.android.flexbox;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Binds and lays out every item on each layout pass and scrolls by shifting them all, unlike the
 * library, which recycles rows that leave the screen. The direction and justification setters
 * store their value and request a layout, but layout always places rows from the start edge.
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private int flexWrap = FlexWrap.WRAP;
    private int flexDirection = FlexDirection.ROW;
    private int alignItems = AlignItems.STRETCH;
    private int justifyContent = JustifyContent.FLEX_START;
    private int scrollY;
    private int contentHeight;

    public FlexboxLayoutManager() {
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
        requestLayout();
    }

    public void setFlexDirection(int flexDirection) {
        this.flexDirection = flexDirection;
        requestLayout();
    }

    public void setAlignItems(int alignItems) {
        this.alignItems = alignItems;
        requestLayout();
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        int right = getWidth() - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineStart = 0;
        int lineHeight = 0;
        View[] views = new View[count];
        for (int i = 0; i < count; i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            views[i] = view;
            int width = outerWidth(view);
            if (flexWrap == FlexWrap.WRAP && x > getPaddingLeft() && x + width > right) {
                layoutLine(views, lineStart, i, y, lineHeight);
                y += lineHeight;
                x = getPaddingLeft();
                lineStart = i;
                lineHeight = 0;
            }
            x += width;
            lineHeight = Math.max(lineHeight, outerHeight(view));
        }
        layoutLine(views, lineStart, count, y, lineHeight);
        contentHeight = y + lineHeight + getPaddingBottom();
        scrollY = Math.max(0, Math.min(scrollY, contentHeight - getHeight()));
        offsetChildrenVertical(-scrollY);
    }

    private void layoutLine(View[] views, int from, int to, int top, int lineHeight) {
        int left = getPaddingLeft();
        for (int i = from; i < to; i++) {
            View view = views[i];
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int stretched = lineHeight - lp.topMargin - lp.bottomMargin;
            if (alignItems == AlignItems.STRETCH && stretched != getDecoratedMeasuredHeight(view)) {
                int decoration = getDecoratedMeasuredHeight(view) - view.getMeasuredHeight();
                view.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(Math.max(0, stretched - decoration), View.MeasureSpec.EXACTLY));
            }
            layoutDecoratedWithMargins(view, left, top, left + outerWidth(view), top + outerHeight(view));
            left += outerWidth(view);
        }
    }

    private int outerWidth(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
    }

    private int outerHeight(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(scrollY + dy, contentHeight - getHeight()));
        int moved = target - scrollY;
        scrollY = target;
        offsetChildrenVertical(-moved);
        return moved;
    }
}
