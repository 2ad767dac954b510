/*
 * A ViewPager that counts the fingers on screen and, during a one-finger move, declines to
 * intercept when the current page is scaled above 1 and its pivot lies strictly inside its width,
 * so a zoomed page gets the drag instead of the pager turning. The current page comes from the
 * adapter, cast to BaseMediaDetailFragment.MediaDetailAdapter. Every other event falls through to
 * the stock interception.
 */
package com.iqiyi.lemon.ui.album.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.ui.album.fragment.BaseMediaDetailFragment;

public class BaseViewPager extends ViewPager {
	private static final float SCALE_ORIGIN = 1.0f;
	/**
	 * Fingers currently down: set to 1 on first touch, stepped on extra fingers, reset to 0 on
	 * release or cancel.
	 */
	private int point_num = 0;

	public BaseViewPager(Context context) {
		super(context);
	}
	
	public BaseViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Masking strips the pointer index bits, so extra-finger down and up events match their
        // cases.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            	point_num = 1;
                break;

            case MotionEvent.ACTION_UP:
            	point_num = 0;
                break;
              
            case MotionEvent.ACTION_POINTER_UP:
            	point_num--;
                break;
                
            case MotionEvent.ACTION_POINTER_DOWN:
            	point_num++;
                break;
                
            case MotionEvent.ACTION_MOVE:
        		/* 如果用户正在单指放大或缩小照片，则不拦截此滑动事件 */
            	if (point_num == 1) {
					// 获取当前显示的视图
					BaseMediaDetailFragment.MediaDetailAdapter adapter = (BaseMediaDetailFragment.MediaDetailAdapter) getAdapter();
					// The page currently shown, taken from the adapter; with none, the move is
					// handled normally.
					View primaryItem = (View) adapter.getPrimaryItem();
					if (primaryItem != null) {
						if (checkIsZoomIn(primaryItem)) {
							int width = primaryItem.getWidth();
							float pivotX = primaryItem.getPivotX();
							// Example: width 1080 and pivotX 540 means the move is not
							// intercepted; pivotX 0 or 1080 falls through to the default handling.
							if (pivotX > 0 && pivotX < width) {
								QiyiLog.d("BaseViewPager", ": $$$$$$ onInterceptTouchEvent: ACTION_MOVE, single finger, zoom in, don't intercept");
								
								/* 表明当前页面放大 */
								return false;
							}
						} 
					}
				}
                break;
                
            case MotionEvent.ACTION_CANCEL:
        		point_num = 0;
                break;
            	
            default:
                break;
        }
		
		// Every case other than the zoomed one-finger move ends here, including moves with two or
		// more fingers.
		return super.onInterceptTouchEvent(ev);
	}
	
	private boolean checkIsZoomIn(View view) {
		float scaleX = view.getScaleX();
		float scaleY = view.getScaleY();
		
		// Either axis above 1.0 counts as zoomed in; e.g. scaleX 1.2 with scaleY 1.0 returns true,
		// while 1.0 and 0.8 returns false.
		if (scaleX <= SCALE_ORIGIN && scaleY <= SCALE_ORIGIN) {
			return false;
		}
		else {
			return true;
		}
	}
}
