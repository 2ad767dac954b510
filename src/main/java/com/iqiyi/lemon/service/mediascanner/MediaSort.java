/*
 * An ordered list of MediaItems grouped under a sort tag. The tag can be set only while it is null
 * or empty, after which later setSortTag calls are ignored; items are read back by index.
 */
package com.iqiyi.lemon.service.mediascanner;

import java.util.ArrayList;
import java.util.List;

public class MediaSort {
    protected String mSortTag;
    private List<MediaItem> medias = new ArrayList<MediaItem>();

    public void add(MediaItem mediaItem) {
        medias.add(mediaItem);
    }

    public MediaItem get(int index) {
        return medias.get(index);
    }

    public void clear() {
        medias.clear();
    }

    public String getSortTag() {
        return mSortTag;
    }

    public void setSortTag(String sortTag) {
        // Write-once: after a non-empty tag is set, later calls have no effect. Setting null or ""
        // leaves the tag open to a later call.
        if (mSortTag == null || mSortTag.isEmpty()) {
            this.mSortTag = sortTag;
        }
    }
}
