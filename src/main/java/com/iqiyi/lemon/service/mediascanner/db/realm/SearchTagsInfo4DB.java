/*
 * Realm object holding SearchTagsInfo's serialized tag string; the constructor sets id to 0, so
 * every new instance carries the same primary key.
 */
package com.iqiyi.lemon.service.mediascanner.db.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SearchTagsInfo4DB extends RealmObject {
    @PrimaryKey
    private int id;
    private String tagsInfoStr;

    public SearchTagsInfo4DB() {
        this.id = 0;
    }

    public void setStr(String str) {
        this.tagsInfoStr = str;
    }

    public String getStr() {
        return this.tagsInfoStr;
    }
}
