/*
 * Subclasses MediaSort without adding or overriding any members.
 */
package com.iqiyi.lemon.service.mediascanner;

public class VideoSort extends MediaSort {
}
