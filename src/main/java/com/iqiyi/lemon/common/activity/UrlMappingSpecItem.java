/*
 * One row of the host mapping table: a host, an optional activity or fragment class,
 * UrlMappingSpec style flags and a login flag, all public and mutable.
 */
package com.iqiyi.lemon.common.activity;

import com.iqiyi.lemon.common.KeepAttr;

public class UrlMappingSpecItem implements KeepAttr {
    
	public String host;
	public boolean shouldLogin;
	public Class<?> activity;
	public Class<?> fragment;
	public int style;
	
	public UrlMappingSpecItem(String host, Class<?> activity, Class<?> fragment, int style, boolean shouldLogin){
		this.host = host;
		this.activity = activity;
		this.fragment = fragment;
		this.style = style;
		this.shouldLogin = shouldLogin;
	}
}
