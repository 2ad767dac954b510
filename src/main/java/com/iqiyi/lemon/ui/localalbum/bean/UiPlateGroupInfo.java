/*
 * A named group of plates. clone copies id and name, and rebuilds list as a new ArrayList of
 * cloned plates, dropping null entries and keeping a null list null.
 */
package com.iqiyi.lemon.ui.localalbum.bean;

import java.util.ArrayList;
import java.util.List;

public class UiPlateGroupInfo implements Cloneable {
    public long id;
    public String name;
    public List<UiPlateInfo> list;

    @Override
    public Object clone() {
        UiPlateGroupInfo result = null;
        try {
            result = (UiPlateGroupInfo) super.clone();
            // A null list stays null in the clone because super.clone already copied the null.
            if (list != null) {
                ArrayList<UiPlateInfo> plateInfos = new ArrayList<>();
                result.list = plateInfos;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null) {
                        plateInfos.add((UiPlateInfo) list.get(i).clone());
                    }
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return result;
    }
}
