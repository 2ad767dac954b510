/*
 * Holds one registry entry: a view class together with its width, given either as a column count
 * or as a fraction of the full row.
 */
package com.iqiyi.lemon.common.widget.recyclerview;

public class ViewInfo {
    private Class viewClass;
    /**
     * The default of 4 remains for the one-argument and float constructors, and getSpanCounts
     * still folds it in.
     */
    private int spanCount = 4;
    /**
     * A value of 0 means no fraction, and getSpanSize then divides by spanCount.
     */
    private float spanPercent = 0;

    public ViewInfo(Class viewClass) {
        setViewClass(viewClass);
    }

    public ViewInfo(Class viewClass, float spanPercent) {
        setViewClass(viewClass);
        setSpanPercent(spanPercent);
    }

    public ViewInfo(Class viewClass, int spanCount) {
        setViewClass(viewClass);
        setSpanCount(spanCount);
    }

    public Class getViewClass() {
        return viewClass;
    }

    public void setViewClass(Class viewClass) {
        this.viewClass = viewClass;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public float getSpanPercent() {
        return spanPercent;
    }

    public void setSpanPercent(float spanPercent) {
        this.spanPercent = spanPercent;
    }
}
