/*
 * Empty marker interface that gives cache API interfaces a common KeepAttr supertype.
 */
package com.iqiyi.lemon.service.data.cacheapi;

import com.iqiyi.lemon.common.KeepAttr;

public interface BaseCacheApi extends KeepAttr {
}
