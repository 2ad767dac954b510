package com.iqiyi.lemon.common;

/**
 * Marker: the fields of an implementing class are read by name (JSON, routes) and keep their names.
 */
public interface KeepAttr {
}
