/*
 * Result of a file upload: a status, error text, and data carrying the stored id and url.
 */
package com.iqiyi.lemon.service.data.bean.oven;

import android.text.TextUtils;

import com.iqiyi.lemon.service.data.bean.BaseBean;

public final class UploadResultBean extends BaseBean {

    public int status;
    public String error;
    public Data data;

    public static final class Data extends BaseBean {
        public String id;
        public String url;
    }

    /**
     * Status and error are not consulted; both id and url must be non-empty.
     */
    public boolean isSuccess() {
        return data != null && !TextUtils.isEmpty(data.id) && !TextUtils.isEmpty(data.url);
    }
}
