package com.velreren.share.constant;

import com.velreren.share.R;

public class ShareConstants {
    /** The picture of a share that has none. */
    public static final int defaultImg = R.drawable.share_sdk_default_img;
    /** The logo shown when a link share to QQ has no picture. */
    public static final String IQIYI_LOGO_URL = "http://img.example/image/share_logo.png";
}
