/*
 * Exposes the area and adapter position of the currently drawn floating header.
 */
package com.iqiyi.lemon.common.widget.recyclerview;

import android.graphics.Rect;

public interface IFloatingDecoration {


    Rect getFloatingRect();
    int getFloatingPosition();

}
