/*
 * Pager adapter that watches which fragment is the primary (shown) page. When setPrimaryItem
 * reports an added fragment at a new position, it tells the previous primary it is deselected and
 * tells OnPageChangedListener the old and new index. It then records the new position and fragment
 * and tells the new fragment it is selected. Notices go only to fragments that implement
 * OnPageSelectedListener.
 */
package com.iqiyi.lemon.common.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * fragment 切换时，会触发fragment的生命周期方法，而页面一般需要当前前后台状态
 * 页面Fragment可实现OnPageSelectedListener，以获知当前是否处于前台
 */
public abstract class NotifiableFragmentPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = "NotifiableFragmentPagerAdapter";

    private OnPageChangedListener onPageChangedListener = null;
    /**
     * Starts at -1, so the first added primary fragment always counts as a change and is reported
     * with a preIndex of -1.
     */
    private int curItem = -1;
    /**
     * Held weakly, so the adapter does not keep the previous page's fragment reachable by itself.
     */
    private WeakReference<Object> currentPrimaryItem = new WeakReference<Object>(null);

    public NotifiableFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.onPageChangedListener = listener;
    }

    /**
     * 当前页切换为另一个已添加的Fragment时，通知前后两个页面的选中状态
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object){
		super.setPrimaryItem(container, position, object);
				
		// setPrimaryItem is called repeatedly for the same page. Comparing against curItem makes
		// notices fire only when the position actually changes.
		if (curItem != position) {
			// Returning without updating curItem lets a later call at the same position try again
			// once the fragment has been added.
			if (object == null || !(object instanceof Fragment) || !((Fragment)object).isAdded()) {
				// 只处理已添加的Fragment
				return;
			}

			// On the first change the reference is empty, so no deselect notice is sent.
			notifyHomeFragmentPagerSelected(currentPrimaryItem.get(), false);
			if(onPageChangedListener != null){
				onPageChangedListener.onPageChanged(curItem, position);
			}
			curItem = position;
			currentPrimaryItem = new WeakReference<Object>(object);
			notifyHomeFragmentPagerSelected(object, true);
		}
    }

    /**
     * 通知主tab的Fragment采取相应的动作
     */
    protected void notifyHomeFragmentPagerSelected(Object object, boolean onPageSelected) {
        if (object != null && object instanceof OnPageSelectedListener) {
            ((OnPageSelectedListener)object).onPageSelected(onPageSelected);
        }
    }

    public interface OnPageChangedListener{
    	void onPageChanged(int preIndex, int newIndex);
    }

    public interface OnPageSelectedListener{
        /**
         * 当前Fragment显示或隐藏时触发
         */
    	void onPageSelected(boolean selected);
    }
}
