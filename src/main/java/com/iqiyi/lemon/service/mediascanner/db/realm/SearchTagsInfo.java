package com.iqiyi.lemon.service.mediascanner.db.realm;

import com.iqiyi.lemon.service.mediascanner.SearchService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SearchTagsInfo {
    /**
     * Categories are ordered by ascending type id. This fixes the order of getSearchCategory and
     * toDB, and two types with the same id share one entry.
     */
    protected Map<SearchService.SearchCategoryType, TagInfo> tagInfoMap = new TreeMap<>(new Comparator<SearchService.SearchCategoryType>() {
        @Override
        public int compare(SearchService.SearchCategoryType t1, SearchService.SearchCategoryType t2) {
            return t1.id - t2.id;
        }
    });

    /**
     * Returns true only when the tag was not already in that category. The category entry is
     * created even when the tag turns out to be a duplicate.
     */
    public synchronized boolean addTag(SearchService.SearchCategoryType type, String tag, long recentMillis) {
        boolean ret = true;
        TagInfo tagInfo = null;

        if(tagInfoMap.containsKey(type)) {
            tagInfo = tagInfoMap.get(type);
        }
        else {
            tagInfo = new TagInfo();
            tagInfoMap.put(type, tagInfo);
        }

        if(!tagInfo.tagSet.contains(tag)) {
            tagInfo.tagSet.add(tag);
            ret = true;
        }
        else {
            ret = false;
        }

        return ret;
    }

    /**
     * Renames the tag in every category that holds it. If newTag is already present, the two merge
     * into one tag because tagSet holds each tag once.
     */
    public synchronized boolean renameTag(String newTag, String oldTag) {
        boolean ret = false;

        if(newTag == null || oldTag == null) {
            return false;
        }

        for(TagInfo tagInfo : tagInfoMap.values()) {
            if(tagInfo.tagSet.contains(oldTag)) {
                tagInfo.tagSet.remove(oldTag);
                tagInfo.tagSet.add(newTag);
                ret = true;
            }
        }

        return ret;
    }

    public synchronized List<SearchService.SearchCategory> getSearchCategory() {
        List<SearchService.SearchCategory> searchCategoryList = new ArrayList<>();
        Set<Map.Entry<SearchService.SearchCategoryType, TagInfo>> entries = tagInfoMap.entrySet();
        Iterator<Map.Entry<SearchService.SearchCategoryType, TagInfo>> iterator = entries.iterator();
        while(iterator.hasNext()) {
            Map.Entry<SearchService.SearchCategoryType, TagInfo> entry = iterator.next();
            // Tags are copied so callers never hold the internal set. Tag order within a category
            // follows set iteration and is not fixed.
            List<String> tagList = new ArrayList<>();
            for(String t : entry.getValue().tagSet) {
                tagList.add(t);
            }
            SearchService.SearchCategory searchCategory = new SearchService.SearchCategory(entry.getKey(), tagList);
            searchCategoryList.add(searchCategory);
        }
        return searchCategoryList;
    }

    /**
     * Format: categories are joined by ';', and each category is its type id followed by its tags,
     * joined by ','. Example: type 1 with tags a and b, and type 3 with none, gives "1,a,b;3".
     * Each tag is written as escapeTag gives it, so a tag "a,b" stays one tag: "1,a%2Cb".
     */
    public synchronized SearchTagsInfo4DB toDB() {
        StringBuilder entryBuilder = new StringBuilder();
        Set<Map.Entry<SearchService.SearchCategoryType, TagInfo>> entries = tagInfoMap.entrySet();
        Iterator<Map.Entry<SearchService.SearchCategoryType, TagInfo>> iterator = entries.iterator();

        while(iterator.hasNext()) {
            Map.Entry<SearchService.SearchCategoryType, TagInfo> entry = iterator.next();
            if(entryBuilder.length() > 0) {
                entryBuilder.append(';');
            }

            StringBuilder builder = new StringBuilder();
            builder.append(entry.getKey().id);

            for(String t : entry.getValue().tagSet) {
                builder.append(',');
                builder.append(escapeTag(t));
            }

            entryBuilder.append(builder.toString());
        }

        SearchTagsInfo4DB searchTagsInfo4DB = new SearchTagsInfo4DB();
        searchTagsInfo4DB.setStr(entryBuilder.toString());
        return searchTagsInfo4DB;
    }

    /**
     * Merges into the existing map rather than replacing it. Tags that are already present
     * collapse because each category holds a set.
     */
    public synchronized void fromDB(final SearchTagsInfo4DB searchTagsInfo4DB) {
        if(searchTagsInfo4DB == null) {
            return;
        }

        String str = searchTagsInfo4DB.getStr();

        if(str == null) {
            return;
        }

        String[] items = str.split(";");

        for(String item : items) {
            String[] typeAndTags = item.split(",");

            if(typeAndTags.length == 0) {
                continue;
            }

            // A type id that does not parse falls back to 0 before the lookup.
            int typeID = 0;
            try {
                typeID = Integer.parseInt(typeAndTags[0]);
            }
            catch (Exception e) {
            }
            SearchService.SearchCategoryType type = SearchService.SearchCategoryType.getType(typeID);

            // add / update TagInfo
            TagInfo tagInfo = null;
            if(tagInfoMap.containsKey(type)) {
                tagInfo = tagInfoMap.get(type);
            }
            else {
                tagInfo = new TagInfo();
                tagInfoMap.put(type, tagInfo);
            }

            // tags
            for(int i = 1; i < typeAndTags.length; i++) {
                tagInfo.tagSet.add(unescapeTag(typeAndTags[i]));
            }
        }
    }

    /**
     * Writes the '%', ',' and ';' of a tag as "%25", "%2C" and "%3B", so that no separator of a
     * stored list falls inside a tag. A null tag stays null.
     */
    static String escapeTag(String tag) {
        return tag == null ? null : tag.replace("%", "%25").replace(",", "%2C").replace(";", "%3B");
    }

    /**
     * Undoes escapeTag. A tag stored before tags were escaped reads back as it was written, unless
     * it holds one of those three sequences.
     */
    static String unescapeTag(String tag) {
        return tag.replace("%2C", ",").replace("%3B", ";").replace("%25", "%");
    }

    public synchronized void check(List<MediaFile> allMedia) {
        if(allMedia == null) {
            return;
        }

        for (MediaFile mediaFile : allMedia) {

        }
    }


    public static class TagInfo {
        /**
         * A set, so duplicates are dropped and order is not kept.
         */
        public Set<String> tagSet = new HashSet<>();
    }
}
