/*
 * Holds the host lookup table and the screen style bit flags. getItem does a linear,
 * case-insensitive scan and returns the first matching row. Each check method tests one flag bit
 * in a combined style int, so Style_Default (0) makes all of them false.
 */
package com.iqiyi.lemon.common.activity;

import com.iqiyi.lemon.common.KeepAttr;
import com.iqiyi.lemon.utils.StringUtil;

public class UrlMappingSpec implements KeepAttr {

	public static final int Style_Default = 0;
	public static final int Style_Full_Screen = 1;
	public static final int Style_No_ActionBar = 1 << 1;
	public static final int Style_Transparent_ActionBar = 1 << 2;
	public static final int Style_ORIENTATION_PORTRAIT = 1 << 3;
	public static final int Style_AdjustResize = 1 << 4;
	
	public UrlMappingSpecItem[] specItems;
	
	public UrlMappingSpec(UrlMappingSpecItem[] specItems){
		this.specItems = specItems;
	}
	
	/**
	 * Returns null for a null table or a host rejected by StringUtil.isEmpty. Null slots are
	 * skipped, and when hosts repeat, the earliest row wins.
	 */
	public UrlMappingSpecItem getItem(String host){
		if(StringUtil.isEmpty(host) || specItems == null){
			return null;
		}
		for(UrlMappingSpecItem item : specItems){
			if(item != null && host.equalsIgnoreCase(item.host)){
				return item;
			}
		}
		return null;
	}
	
	public static boolean checkStyleFullScreen(int style){
		return (style & Style_Full_Screen) != 0;
	}
	
	public static boolean checkStyleNoActionBar(int style){
		return (style & Style_No_ActionBar) != 0;
	}
	
	public static boolean checkStyleTransparentActionBar(int style){
		return (style & Style_Transparent_ActionBar) != 0;
	}

	public static boolean checkStyleOrientationPortrait(int style){
		return (style & Style_ORIENTATION_PORTRAIT) != 0;
	}
	
	public static boolean checkStyleAdjustResize(int style){
		return (style & Style_AdjustResize) != 0;
	}
}
