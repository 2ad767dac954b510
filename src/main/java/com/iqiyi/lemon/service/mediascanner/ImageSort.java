package com.iqiyi.lemon.service.mediascanner;

/**
 * 图片分拣
 */
public class ImageSort extends MediaSort {

}
