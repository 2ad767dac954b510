/*
 * Common base of every bean here, making each of them a KeepAttr.
 */
package com.iqiyi.lemon.service.data.bean;

import com.iqiyi.lemon.common.KeepAttr;

public class BaseBean implements KeepAttr {
}
