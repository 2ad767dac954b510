/*
 * Holds one row of the list that BaseRvAdapter shows: its payload, a name, the view type that
 * picks the item view class, whether the row floats, a local position and an optional Bundle of
 * extra parameters. The adapter reads the view type and the floating flag. Each constructor fills
 * only its own subset through the setters, so viewType and localPosition stay 0 and isFloating
 * stays false when a constructor does not set them. clone gives a shallow copy.
 */
package com.iqiyi.lemon.common.widget.recyclerview;

import android.os.Bundle;

public class BaseRvItemInfo implements Cloneable {
    private String name;
    private Object data;
    /**
     * The key RvViewManager uses to choose the item view class; it stays 0 when a constructor does
     * not set it, as with BaseRvItemInfo(Object).
     */
    private int viewType;
    /**
     * Read by BaseRvAdapter.isFloatingPosition to decide whether the row at a position floats.
     */
    private boolean isFloating = false;
    private Bundle params;

    private int localPosition;

    public BaseRvItemInfo(int viewType) {
        this.setViewType(viewType);
    }

    public BaseRvItemInfo(int viewType, int localPosition) {
        this.setViewType(viewType);
        this.setLocalPosition(localPosition);
    }

    public BaseRvItemInfo(Object data) {
        this.setData(data);
    }

    public BaseRvItemInfo(Object data, int viewType) {
        this.setData(data);
        this.setViewType(viewType);
    }

    public BaseRvItemInfo(Object data, int viewType, boolean isFloating) {
        this.setData(data);
        this.setViewType(viewType);
        this.setFloating(isFloating);
    }

    public BaseRvItemInfo(String name, Object data, int viewType) {
        this.setName(name);
        this.setData(data);
        this.setViewType(viewType);
    }

    public BaseRvItemInfo(String name, Object data, int viewType, int localPosition) {
        this.setName(name);
        this.setData(data);
        this.setViewType(viewType);
        this.setLocalPosition(localPosition);
    }

    public BaseRvItemInfo(String name, Object data, int viewType, boolean isFloating) {
        this.setName(name);
        this.setData(data);
        this.setViewType(viewType);
        this.setFloating(isFloating);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isFloating() {
        return isFloating;
    }

    public void setFloating(boolean floating) {
        isFloating = floating;
    }

    public int getLocalPosition() {
        return localPosition;
    }

    public void setLocalPosition(int localPosition) {
        this.localPosition = localPosition;
    }

    public Bundle getParams() {
        return params;
    }

    public void setParams(Bundle params) {
        this.params = params;
    }

    @Override
    public Object clone() {
        BaseRvItemInfo baseRvItemInfo = null;
        try {
            baseRvItemInfo = (BaseRvItemInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return baseRvItemInfo;
    }
}
