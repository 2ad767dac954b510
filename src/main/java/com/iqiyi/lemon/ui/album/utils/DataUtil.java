/*
 * Converts scanned local records (MediaFile, AlbumInfo) and server beans into UI album and media
 * objects, orders those objects, and flattens a media list into the rows of a timeline. The usual
 * path is to parse each record with parseUiMediaInfo, sort the list newest first with sort, and
 * then pass it to formatTimeLineData. formatTimeLineData compares each item only with the one
 * before it, so items with the same date must already be adjacent. Fold state lives in a map that
 * the caller owns, keyed by album id, date and place, so it survives between calls.
 * formatTimeLineData also writes year, group size and unfold flags back into the input items.
 */
package com.iqiyi.lemon.ui.album.utils;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.service.data.bean.AlbumFilesBean;
import com.iqiyi.lemon.service.data.bean.AlbumInfoBean;
import com.iqiyi.lemon.service.data.bean.AlbumListInfoBean;
import com.iqiyi.lemon.service.mediascanner.MediaScanConfig;
import com.iqiyi.lemon.service.mediascanner.SearchService;
import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumInfo;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.album.bean.UiMember;
import com.iqiyi.lemon.ui.search.bean.UiSearchCategory;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class DataUtil {

    private static final String TAG = "DataUtil";

    /**
     * Place given to a file that has no location. sort puts such files after located ones from the
     * same day, and a header with this place does not count as a real place label.
     */
    public static final String DEFAULT_POI = "其他";

    /**
     * Names given to header rows. Headers start as DATE_AND_PLACE, or PLACE for a place change
     * within one day, and the last pass of formatTimeLineData renames them to DATE when no header
     * for that date has a real place.
     */
    public static final String DATE = "date";
    public static final String PLACE = "place";
    public static final String DATE_AND_PLACE = "date and place";

    /**
     * Passes no fold map, so every item is shown and no unfold control is offered.
     */
    public static ArrayList<BaseRvItemInfo> formatTimeLineData(List<UiMediaInfo> list, boolean isPrivacy) {
        return formatTimeLineData(list, null, isPrivacy);
    }

    /**
     * Number of items a folded group shows (15). With a fold map, the 16th and later items of a
     * folded group get no row until the group is unfolded.
     */
    private static final int FOLD_SIZE = 3 * 5;


    /**
     * @param list：同一相册下的图片列表
     * @param hasUnfold：用来判断本照片的状态
     * @return 按照时间段和地点分类的图片列表
     */
    public static ArrayList<BaseRvItemInfo> formatTimeLineData(List<UiMediaInfo> list, HashMap<String, Boolean> hasUnfold, boolean isPrivacy) {
        // A null list gives null, while an empty list gives an empty row list.
        if (list == null) {
            return null;
        }
        // Logs the whole input list as JSON on every call.
        QiyiLog.d("test", "uiMediaInfos = " + JsonUtil.toJsonStringForDebug(list));

        // Walks back from the end; an item is first in its year when the first four characters of
        // its date differ from the previous item's. The top item is compared with the current year
        // instead, so a top item from this year gets no year marker. A top item without a date is
        // skipped.
        if (list != null && list.size() > 0)
            for (int i = list.size() - 1; i >= 0; i--) {
                // substring(0, 4) needs every non-empty date to have at least four characters.
                if (i > 0) {
                    if (StringUtil.isValid(list.get(i).getDate()) && StringUtil.isValid(list.get(i - 1).getDate())) {
                        String year1 = list.get(i).getDate().substring(0, 4);
                        String year2 = list.get(i - 1).getDate().substring(0, 4);
                        if (year1.equals(year2)) {
                            list.get(i).setFirstInYear(false);
                        } else {
                            list.get(i).setFirstInYear(true);
                        }
                    }
                } else if (StringUtil.isValid(list.get(i).getDate())) {
                    String year1 = list.get(i).getDate().substring(0, 4);
                    String year2 = TimeUtil.getYear(new Date()) + "";
                    if (year1.equals(year2)) {
                        list.get(i).setFirstInYear(false);
                    } else {
                        list.get(i).setFirstInYear(true);
                    }

                }
            }


        // Output rows in list order: header rows of view type 21 and media rows of view type 1.
        ArrayList<BaseRvItemInfo> uiMediaInfos = new ArrayList<>();

        // 是否含有place标签
        HashMap<String, Boolean> hasPlaceLabel = new HashMap<>();

        // Counts the items of the current group since its last header. When the group closes, each
        // of its items is given this count as its relative size.
        int relativeSize = 0;
        for (int i = 0; i < list.size(); i++) {
            UiMediaInfo uiMediaInfo = list.get(i);

            // A new date group starts at the first item, at an item with no date, or where the
            // date differs from the previous item. Example: dates A, A, B give headers before
            // index 0 and index 2. Each item with an empty date gets a header of its own.
            if (i == 0 || (StringUtil.isEmpty(uiMediaInfo.getDate()) || !uiMediaInfo.getDate().equals(list.get(i - 1).getDate()))) {

                // Closes the previous group by giving items i - relativeSize to i - 1 its size. At
                // i == 0 relativeSize is 0, so nothing is set.
                for (int j = i - relativeSize; j < i; j++) {
                    list.get(j).setRelativeSize(relativeSize);
                }

                // Records that this date has a real place, so the last pass keeps the place text
                // on its headers.
                if (StringUtil.isValid(uiMediaInfo.getPlace()) && !uiMediaInfo.getPlace().equals(DEFAULT_POI)) {
                    hasPlaceLabel.put(uiMediaInfo.getDate(), true);
                }

                // 21：时间/地点标题
                uiMediaInfos.add(new BaseRvItemInfo(DATE_AND_PLACE, uiMediaInfo, 21, isPrivacy));

                // The item that opened the header becomes item 0 of the new group.
                relativeSize = 0;
            } else if (StringUtil.isValid(uiMediaInfo.getPlace())) {
                // i is at least 1 here, because index 0 always takes the first branch.
                UiMediaInfo lastMediaInfo = list.get(i - 1);

                // 同一天内地点变化时插入地点标题
                if (StringUtil.isEmpty(lastMediaInfo.getPlace()) || !uiMediaInfo.getPlace().equals(lastMediaInfo.getPlace())) {

                    // Closes the group that ends at the place change, in the same way as for a new
                    // date.
                    for (int j = i - relativeSize; j < i; j++) {
                        list.get(j).setRelativeSize(relativeSize);
                    }

                    if (StringUtil.isValid(uiMediaInfo.getPlace()) && !uiMediaInfo.getPlace().equals(DEFAULT_POI)) {
                        hasPlaceLabel.put(uiMediaInfo.getDate(), true);
                    }

                    uiMediaInfos.add(new BaseRvItemInfo(PLACE, uiMediaInfo, 21, isPrivacy));

                    relativeSize = 0;
                }
            }

            boolean isFoldView = true;

            if (hasUnfold != null) {

                // The key concatenates album id, date and place with no separator; a null part
                // appears as "null".
                String key = uiMediaInfo.getAlbumId() + uiMediaInfo.getDate() + uiMediaInfo.getPlace();

                // A group seen for the first time is registered as folded, so the caller's map
                // ends up holding every group key.
                if (!hasUnfold.containsKey(key)) {
                    hasUnfold.put(key, false);
                }

                // An item is shown if its group is unfolded or fewer than FOLD_SIZE items of the
                // group come before it. Example: in a folded group of 20, positions 0 to 14 are
                // shown and 15 to 19 are not.
                isFoldView = hasUnfold.get(key) || (relativeSize < FOLD_SIZE);
                uiMediaInfo.setUnfold(hasUnfold.get(key));
                uiMediaInfo.setShowUnfold(true);

            } else {
                uiMediaInfo.setShowUnfold(false);
            }

            // Hidden items still advance the counter, so the group size counts every item and not
            // only the shown ones.
            if (!isFoldView) {
                relativeSize++;
                continue;
            }

            // 1：图片条目
            uiMediaInfos.add(new BaseRvItemInfo(null, list.get(i), 1, relativeSize++));
        }

        // Closes the last group, which the loop leaves open because no header follows it.
        if (relativeSize > 0 && list.size() > 0) {
            for (int j = list.size() - relativeSize; j < list.size(); j++) {
                list.get(j).setRelativeSize(relativeSize);
            }
        }

        // Runs after the whole list is scanned, because a later PLACE header for the same date can
        // set its flag. Example: on date D, an item with DEFAULT_POI followed by an item at "X"
        // yields a DATE_AND_PLACE header and a PLACE header, and both keep their names because D
        // was flagged by the second.
        for (int i = 0; i < uiMediaInfos.size(); i++) {
            // Both kinds of row wrap an item from the input list, so every row's data is a
            // UiMediaInfo.
            UiMediaInfo uiMediaInfo = (UiMediaInfo) uiMediaInfos.get(i).getData();
            if (uiMediaInfos.get(i).getViewType() == 21) {
                if (!hasPlaceLabel.containsKey(uiMediaInfo.getDate()) || !hasPlaceLabel.get(uiMediaInfo.getDate())) {
                    uiMediaInfos.get(i).setName(DATE);
                }
            }
        }
        return uiMediaInfos;
    }

    /**
     * The UI id is the album's category, and the record id is kept separately as albumInfoId. Face
     * albums become PERSON, albums whose source equals the Calendar source become CALENDAR, and
     * any other album keeps the default type of UiAlbumInfo.
     */
    public static UiAlbumInfo parseUiAlbumInfo(AlbumInfo albumInfo) {
        if (albumInfo == null) {
            return null;
        }
        UiAlbumInfo uiAlbumInfo = new UiAlbumInfo();
        uiAlbumInfo.setName(albumInfo.getName());
        uiAlbumInfo.setId(albumInfo.getCategory());
        uiAlbumInfo.setAlbumInfoId(albumInfo.getId());
        uiAlbumInfo.setImage(albumInfo.getCoverImgPath());
        uiAlbumInfo.setCount(albumInfo.getFileNum());
        uiAlbumInfo.setFinish(albumInfo.checkOverAlbum());
        uiAlbumInfo.setImageFileId(albumInfo.getCoverFileId());
        uiAlbumInfo.setNote(albumInfo.getNameNote());

        if (albumInfo.checkFaceAlbum()) {
            uiAlbumInfo.setType(UiAlbumInfo.Type.PERSON);
        } else {

            String source = albumInfo.getSource();
            QiyiLog.d(TAG, "albumInfo.getCategory() = " + albumInfo.getCategory() + ",albumInfo.getSource() = " + source);

            if (StringUtil.isValid(source) && source.equals(MediaScanConfig.AlbumSource.Calendar.toString())) {

                uiAlbumInfo.setType(UiAlbumInfo.Type.CALENDAR);
            }

        }
        return uiAlbumInfo;
    }

    /**
     * Shared album from the server: the numeric id becomes a string, and the album is always
     * marked finished and of type SHARE.
     */
    public static UiAlbumInfo parseUiAlbumInfo(AlbumInfoBean.ShareAlbumDataBean shareAlbumDataBean) {
        if (shareAlbumDataBean == null) {
            return null;
        }
        UiAlbumInfo uiAlbumInfo = new UiAlbumInfo();
        uiAlbumInfo.setName(shareAlbumDataBean.albumName);
        uiAlbumInfo.setId("" + shareAlbumDataBean.id);
        uiAlbumInfo.setImage(shareAlbumDataBean.albumCoverUrl);
        uiAlbumInfo.setFinish(true);
        uiAlbumInfo.setNote(shareAlbumDataBean.albumIntroduction);
        uiAlbumInfo.setAdmin(shareAlbumDataBean.albumCreatorName);
        uiAlbumInfo.setMemberCount(shareAlbumDataBean.memberCount);
        uiAlbumInfo.setModDate(shareAlbumDataBean.updateTime);
        uiAlbumInfo.setVerifyTime(shareAlbumDataBean.verifyTime);
        uiAlbumInfo.setReviewStatus(shareAlbumDataBean.status);

        // Members are set only when the server sent a list; otherwise the members field is left as
        // it is.
        if (shareAlbumDataBean.memberIdList != null) {
            List<UiMember> members = new ArrayList<>();
            for (int i = 0; i < shareAlbumDataBean.memberIdList.size(); i++) {
                AlbumInfoBean.Member member = shareAlbumDataBean.memberIdList.get(i);
                members.add(new UiMember(member.uid, member.nickname, member.icon));
            }
            uiAlbumInfo.setMembers(members);
        }

        uiAlbumInfo.setType(UiAlbumInfo.Type.SHARE);
        return uiAlbumInfo;
    }

    /**
     * Entry from the album list response, which carries only name, id, update time, file count and
     * last operator. It is always finished and of type SHARE.
     */
    public static UiAlbumInfo parseUiAlbumInfo(AlbumListInfoBean.DataInfoBean bean) {
        if (bean == null) {
            return null;
        }

        UiAlbumInfo uiAlbumInfo = new UiAlbumInfo();
        uiAlbumInfo.setName(bean.getAlbumName());
        uiAlbumInfo.setId("" + bean.getAlbumId());
        uiAlbumInfo.setModDate(bean.getUpdateTime());
        uiAlbumInfo.setCount(bean.getFileCount());
        uiAlbumInfo.setFinish(true);
        uiAlbumInfo.setLastOperator(bean.getLastOperator());

        uiAlbumInfo.setType(UiAlbumInfo.Type.SHARE);
        return uiAlbumInfo;
    }


    public static UiMediaInfo parseUiMediaInfo(MediaFile mediaFile) {
        if (mediaFile == null) {
            return null;
        }
        UiMediaInfo uiMediaInfo = new UiMediaInfo();

        // Falls back to the modify date when the create date is missing. The formatted date is
        // used for grouping, and the raw value is kept as fileModDate for sorting.
        String date = mediaFile.getFileCreateDate();
        if (!StringUtil.isValid(date)) {
            date = mediaFile.getFileModifyDate();
        }
        uiMediaInfo.setDate(TimeUtil.formatDate(date));
        uiMediaInfo.setFileModDate(date);

        uiMediaInfo.setCutRange(mediaFile.getFaceBoundingBox());

        // Builds the place from location with district appended directly, then prefixes related
        // POIs with "·". Example: location "L", district "D" and POIs "P" give "P·LD", while all
        // empty gives DEFAULT_POI.
        String place = "";
        if (StringUtil.isValid(mediaFile.getLocation())) {
            place = mediaFile.getLocation();
        }
        String locationDistrict = mediaFile.getLocationDistrict();
        if (StringUtil.isValid(locationDistrict)) {
            place += locationDistrict;
        }
        if (StringUtil.isValid(mediaFile.getRelatedPOIs()) && place != null) {
            place = mediaFile.getRelatedPOIs() + "·" + place;
        }
        if (!StringUtil.isValid(place)) {
            place = DEFAULT_POI;
        }
        uiMediaInfo.setPlace(place);

        uiMediaInfo.setFilePath(mediaFile.getFilePath());
        uiMediaInfo.setDuration(mediaFile.getDuration());
        uiMediaInfo.setPois(mediaFile.getRelatedPOIs());
        uiMediaInfo.setFileId(mediaFile.getId());

        // Video is checked before GIF, so a file that reports both is treated as a video.
        if (mediaFile.isVideo()) {
            uiMediaInfo.setType(UiMediaInfo.Type.VIDEO);
        } else if (mediaFile.isGif()) {
            uiMediaInfo.setType(UiMediaInfo.Type.GIF);
        } else {
            uiMediaInfo.setType(UiMediaInfo.Type.PICTURE);
        }

        return uiMediaInfo;
    }

    public static UiMediaInfo parseUiMediaInfo(AlbumFilesBean.AlbumFileBean albumFileBean) {
        if (albumFileBean == null) {
            return null;
        }
        UiMediaInfo uiMediaInfo = new UiMediaInfo();

        // Shot time becomes a millisecond string, so fileModDate holds a number that sort can
        // parse.
        String date = "" + TimeUtil.getMillis(albumFileBean.fileShotTime);
        uiMediaInfo.setDate(TimeUtil.formatDate(date));
        uiMediaInfo.setFileModDate(date);

        String place = "";
        if (StringUtil.isValid(albumFileBean.poiContent)) {
            place = albumFileBean.poiContent;
        }
        if (!StringUtil.isValid(place)) {
            place = DEFAULT_POI;
        }
        uiMediaInfo.setPlace(place);

        uiMediaInfo.setOvenId(albumFileBean.ovenId);
        uiMediaInfo.setFilePath(albumFileBean.previewUrl);
        uiMediaInfo.setFileId("" + albumFileBean.id);
        uiMediaInfo.setFileSize(albumFileBean.fileSize);
        uiMediaInfo.setAuthorId("" + albumFileBean.creatorId);
        uiMediaInfo.setStreamPath(albumFileBean.streamUrl);
        // Multiplies duration by 1000 and stores it as a string; for example, 12 becomes "12000".
        uiMediaInfo.setDuration("" + albumFileBean.duration * 1000L);
        uiMediaInfo.setDataType(UiMediaInfo.DataType.SERVER);

        // fileType codes 0, 1 and 2 map to picture, video and GIF; any other code leaves the type
        // unset.
        if (albumFileBean.fileType == 0) {
            uiMediaInfo.setType(UiMediaInfo.Type.PICTURE);
        } else if (albumFileBean.fileType == 1) {
            uiMediaInfo.setType(UiMediaInfo.Type.VIDEO);
        } else if (albumFileBean.fileType == 2) {
            uiMediaInfo.setType(UiMediaInfo.Type.GIF);
        }

        // Review status 0 maps to PASS and 1 to REJECTED; other values leave the status unset.
        if (albumFileBean.reviewStatus == 0) {
            uiMediaInfo.setReviewStatus(UiMediaInfo.ReviewStatus.PASS);
        } else if (albumFileBean.reviewStatus == 1) {
            uiMediaInfo.setReviewStatus(UiMediaInfo.ReviewStatus.REJECTED);
        }

        return uiMediaInfo;
    }

    /**
     * Copies the category name into the type and the category items into the keys.
     */
    public static UiSearchCategory parseUiSearchCateory(SearchService.SearchCategory searchCategory) {
        UiSearchCategory uiSearchCategory = new UiSearchCategory();
        uiSearchCategory.setType(searchCategory.getCategoryName());
        uiSearchCategory.setKeys(searchCategory.getCategoryItems());
        return uiSearchCategory;
    }

    /**
     * Sorts the album's own media list in place, and does nothing when the album or its list is
     * null.
     */
    public static void sort(UiAlbumInfo uiAlbumInfo) {
        if (uiAlbumInfo == null) {
            return;
        }
        List<UiMediaInfo> uiMediaInfos = uiAlbumInfo.getUiMediaInfos();
        if (uiMediaInfos == null)
            return;
        sort(uiMediaInfos);
    }

    /**
     * Sorts in place, newest first, by fileModDate parsed as a long. Null items go last, and items
     * with an empty date go after dated ones.
     */
    public static void sort(List<UiMediaInfo> uiMediaInfos) {

        if (uiMediaInfos == null || uiMediaInfos.size() == 0) {
            return;
        }
        Collections.sort(uiMediaInfos, new Comparator<UiMediaInfo>() {
            @Override
            public int compare(UiMediaInfo o1, UiMediaInfo o2) {

                if (o1 == null && o2 == null) {
                    return 0;
                }

                if (o1 != null && o2 == null) {
                    return -1;
                }

                if (o1 == null && o2 != null) {
                    return 1;
                }

                try {
                    if (StringUtil.isEmpty(o1.getFileModDate())) {
                        if (StringUtil.isEmpty(o2.getFileModDate())) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                    if (StringUtil.isEmpty(o2.getFileModDate())) {
                        return -1;
                    }

                    // When both dates format to the same day, a DEFAULT_POI place goes after a
                    // real one and two DEFAULT_POI items are equal. Two real places fall through
                    // to the time comparison.
                    if (TimeUtil.formatDate(o1.getFileModDate()).equals(TimeUtil.formatDate(o2.getFileModDate()))) {
                        if (o1.getPlace().equals(DEFAULT_POI) && !o2.getPlace().equals(DEFAULT_POI)) {
                            return 1;
                        }
                        if (!o1.getPlace().equals(DEFAULT_POI) && o2.getPlace().equals(DEFAULT_POI)) {
                            return -1;
                        }
                        if (o1.getPlace().equals(DEFAULT_POI) && o2.getPlace().equals(DEFAULT_POI)) {
                            return 0;
                        }
                    }
                    // The larger millisecond value is newer and is placed first.
                    if (Long.parseLong(o2.getFileModDate()) > Long.parseLong(o1.getFileModDate())) {
                        return 1;
                    }
                    if (Long.parseLong(o2.getFileModDate()) < Long.parseLong(o1.getFileModDate())) {
                        return -1;
                    }
                } catch (Exception e) {
                    // Any exception, such as a date that is not a number or a null place, is
                    // logged with both items and returns -1, which places o1 first.
                    QiyiLog.e(TAG, "sort:error " + "o1 = " + JsonUtil.toJsonStringForDebug(o1) + ",02 = " + JsonUtil.toJsonStringForDebug(o2));
                    e.printStackTrace();
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Rebuilds the list in place, newest modify date first, by way of a TreeMap whose iteration
     * order gives the result.
     */
    public static void sortMediaFiles(List<MediaFile> mediaFileList) {
        if (mediaFileList == null || mediaFileList.size() == 0) {
            return;
        }
        // Reverses the natural string order so that the largest key comes first. Keys are compared
        // as text, so dates sort by value only when they have the same number of characters.
        Map<String, MediaFile> treeMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String key1, String key2) {

                if (key1.equals(key2)) {
                    return 0;
                }

                return key2.compareTo(key1);
            }
        });

        for (int i = 0; i < mediaFileList.size(); i++) {
            MediaFile mediaFile = mediaFileList.get(i);
            StringBuilder key = new StringBuilder();
            // Fixed placeholder prefixes put entries with no modify date near the end and null
            // entries after them.
            if (mediaFile == null) {
                key.append("0000000000000");
            } else if (StringUtil.isEmpty(mediaFile.getFileModifyDate())) {
                key.append("0100000000000");
            } else {
                key.append(mediaFile.getFileModifyDate());
            }
            // The zero-padded suffix size - i makes every key unique, so no entry overwrites
            // another, and for equal dates the earlier index has the larger suffix and stays
            // first. Example: in a list of 3, index 0 gets "00000003" and index 2 gets "00000001".
            key.append(String.format("%08d", mediaFileList.size() - i));
            treeMap.put(key.toString(), mediaFile);
        }
        // Clears the list and refills it in map order, so the list passed in must be modifiable.
        mediaFileList.clear();
        mediaFileList.addAll(treeMap.values());
    }

    public static boolean isNumeric(String str) {
        // The pattern allows only ASCII digits and accepts the empty string, so "" counts as
        // numeric. It is compiled again on each call.
        Pattern pattern = Pattern.compile("[0-9]*");
        if (!pattern.matcher(str).matches()) {
            return false;
        }
        return true;
    }

    /**
     * Sorts albums in place by id parsed as a long, largest first. Null albums go last, and albums
     * with an empty id go after those with one. A parse failure is logged and returns -1.
     */
    public static void sortUiAlbumInfo(List<UiAlbumInfo> uiAlbumInfos) {

        if (uiAlbumInfos == null) {
            return;
        }

        Collections.sort(uiAlbumInfos, new Comparator<UiAlbumInfo>() {
            @Override
            public int compare(UiAlbumInfo o1, UiAlbumInfo o2) {

                if (o1 == null && o2 == null) {
                    return 0;
                }

                if (o1 != null && o2 == null) {
                    return -1;
                }

                if (o1 == null && o2 != null) {
                    return 1;
                }

                try {
                    if (StringUtil.isEmpty(o1.getId())) {
                        if (StringUtil.isEmpty(o2.getId())) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                    if (StringUtil.isEmpty(o2.getId())) {
                        return -1;
                    }

                    if (Long.parseLong(o2.getId()) > Long.parseLong(o1.getId())) {
                        return 1;
                    }
                    if (Long.parseLong(o2.getId()) < Long.parseLong(o1.getId())) {
                        return -1;
                    }
                } catch (Exception e) {
                    QiyiLog.e(TAG, "sort:error " + "o1 = " + JsonUtil.toJsonStringForDebug(o1) + ",02 = " + JsonUtil.toJsonStringForDebug(o2));
                    e.printStackTrace();
                    return -1;
                }
                return 0;
            }
        });
    }

}
