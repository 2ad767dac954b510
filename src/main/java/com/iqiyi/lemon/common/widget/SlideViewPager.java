/*
 * ViewPager whose finger swiping can be turned off and whose setCurrentItem can switch pages
 * without animation. Both options default to on.
 */
package com.iqiyi.lemon.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SlideViewPager extends ViewPager {
	
	protected boolean isEnableSlide = true;
	protected boolean isEnableScroll = true;

	public SlideViewPager(Context context) {
		super(context);
	}

	public SlideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With sliding off, super is never called, so the pager neither handles nor intercepts
		// touches and its child views still receive them.
		return (isEnableSlide && super.onTouchEvent(ev));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isEnableSlide && super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * 是否屏蔽滑动切换页卡的功能，默认允许滑动
	 */
	public void enableSlide(boolean isEnableSlide){
		this.isEnableSlide = isEnableSlide;
	}

    @Override
    public void setCurrentItem(int item) {
        // With scrolling off, the page changes at once with no smooth-scroll animation.
        if (isEnableScroll) {
            super.setCurrentItem(item);
        } else {
            super.setCurrentItem(item, false);
        }
    }

    /**
     * 切换页卡动画是否展示，默认展示
     */
	public void enableScroll(boolean isEnableScroll) {
		this.isEnableScroll = isEnableScroll;
	}
	
	
}
