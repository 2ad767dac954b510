package com.iqiyi.lemon.common;

/**
 * Marker: an implementing class is reached from native code and keeps its name and members.
 */
public interface KeepClass {
}
