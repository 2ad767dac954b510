/*
 * Pairs an oven URL with a resource id for an avatar.
 */
package com.iqiyi.lemon.service.data.bean;

public class AvatarBean extends BaseBean {
    public String ovenUrl;
    public String resourceId;
}
