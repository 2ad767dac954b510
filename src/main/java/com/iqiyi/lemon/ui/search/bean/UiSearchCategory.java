package com.iqiyi.lemon.ui.search.bean;

import java.util.List;

/**
 * One search category as the search pages show it: its type name and the tags it offers.
 */
public class UiSearchCategory {
    private String type;
    private List<String> keys;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getKeys() {
        return keys;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }
}
