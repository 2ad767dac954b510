/*
 * One plate with id, title, subtitle and image. All its fields are primitives or Strings, so the
 * plain field copy in clone already gives an independent object.
 */
package com.iqiyi.lemon.ui.localalbum.bean;

public class UiPlateInfo implements Cloneable {
    public long id;
    public String title;
    public String subtitle;
    public String image;

    @Override
    public Object clone() {
        UiPlateInfo result = null;
        try {
            // The class implements Cloneable, so this does not throw, and result is never null
            // here.
            result = (UiPlateInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return result;
    }
}
