/*
 * A marker interface with no members.
 */
package com.iqiyi.lemon.service.mediascanner;

public interface BaseItem {
}
