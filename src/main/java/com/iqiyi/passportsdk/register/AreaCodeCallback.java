/*
 * A failed area-code request is reported without a reason.
 */
package com.iqiyi.passportsdk.register;

import com.iqiyi.passportsdk.bean.Region;

import java.util.List;

/**
 * 支持的国家/地区区号列表
 */
public interface AreaCodeCallback {

    void onSuccess(List<Region> regions);

    void onFailed();
}
