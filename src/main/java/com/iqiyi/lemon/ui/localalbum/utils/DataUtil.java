/*
 * Turns media-scanner records and server beans into the UI beans used by the local-album and feed
 * screens, builds the flat item list that a RecyclerView shows for a photo timeline, and sorts
 * several list types newest-first in place. The parse methods map one source bean to one UI bean,
 * and numeric codes with no matching case leave the target field unset. formatTimeLineData starts
 * a new header only when a photo's date differs from the previous photo's, so callers that want
 * one header per day must pass a list ordered by date, for example one sorted by
 * sort(List<UiMediaInfo>). Folding state lives in a map owned by the caller and is read and filled
 * in on each call, so reusing the same map keeps groups folded or unfolded across rebuilds. All
 * comparators put nulls and empty keys last, and return -1 after logging when a key cannot be
 * parsed.
 */
package com.iqiyi.lemon.ui.localalbum.utils;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.service.data.bean.AlbumFilesBean;
import com.iqiyi.lemon.service.data.bean.AlbumInfoBean;
import com.iqiyi.lemon.service.data.bean.AlbumListInfoBean;
import com.iqiyi.lemon.service.data.bean.FeedListBean;
import com.iqiyi.lemon.service.data.bean.PlateListBean;
import com.iqiyi.lemon.service.mediascanner.MediaScanConfig;
import com.iqiyi.lemon.service.mediascanner.SearchService;
import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumInfo;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;
import com.iqiyi.lemon.ui.localalbum.bean.RecommendType;
import com.iqiyi.lemon.ui.localalbum.bean.Role;
import com.iqiyi.lemon.ui.localalbum.bean.SharedAlbumCategoryType;
import com.iqiyi.lemon.ui.localalbum.bean.SharedAlbumType;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMember;
import com.iqiyi.lemon.ui.localalbum.bean.UiPlateGroupInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiPlateInfo;
import com.iqiyi.lemon.ui.localalbum.manager.LocalAlbumDataManager;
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
import java.util.regex.Pattern;

/**
 * Holds only static methods and final constants; no state is kept between calls.
 */
public class DataUtil {
    private static final String TAG = "DataUtil";

    /**
     * Header names for a BaseRvItemInfo: PLACE marks a place change within one day, DATE_AND_PLACE
     * marks the first item of a new day, and DATE replaces either one in the final pass of
     * formatTimeLineData when that day has no real place.
     */
    public final static String PLACE = "place";
    public final static String DATE_AND_PLACE = "date and place";
    public final static String DATE = "date";
    /**
     * How many photos of one date and place group are emitted while the group is folded; the rest
     * are counted but left out of the list.
     */
    private static final int FOLD_SIZE = 15;
    /**
     * 默认地点
     */
    public final static String DEFAULT_POI = "其他";

    /**
     * 格式化数据
     */
    public static ArrayList<BaseRvItemInfo> formatTimeLineData(List<UiMediaInfo> uiMediaInfos, boolean showEdit) {
        // With no fold map, every photo is emitted and no unfold control is shown.
        return formatTimeLineData(uiMediaInfos, null, showEdit);
    }

    /**
     * Produces headers followed by their photos, in input order; returns null for null input and
     * an empty list for an empty one. The input items are changed as a side effect (first-in-year
     * flag, fold flags, relative size).
     */
    public static ArrayList<BaseRvItemInfo> formatTimeLineData(List<UiMediaInfo> uiMediaInfos, HashMap<String, Boolean> fold, boolean showEdit) {

        if (uiMediaInfos == null) return null;
        // Start time, used only to log how long the build took.
        long s1 = TimeUtil.getMillis(new Date());

        /**
         * 设置每个uiMediaInfo的isFirstInYear属性
         */
        if (uiMediaInfos != null && uiMediaInfos.size() > 0) {
            // Walks from the last item back to the first; each item is compared with the one
            // before it, so the flag marks where the year changes within the list.
            for (int i = uiMediaInfos.size() - 1; i >= 0; i--) {
                if (i > 0) {
                    if (StringUtil.isValid(uiMediaInfos.get(i).getDate()) && StringUtil.isValid(uiMediaInfos.get(i - 1).getDate())) {
                        // The first four characters of the formatted date are taken as the year;
                        // for example "2019…" after "2020…" gives firstInYear true.
                        if (uiMediaInfos.get(i).getDate().substring(0, 4).equals(uiMediaInfos.get(i - 1).getDate().substring(0, 4))) {
                            uiMediaInfos.get(i).setFirstInYear(false);
                        } else {
                            uiMediaInfos.get(i).setFirstInYear(true);
                        }
                    }
                } else {
                    // The first item has no predecessor, so it is compared with the current year
                    // instead: it is flagged only when it is not from this year.
                    String date = uiMediaInfos.get(i).getDate();
                    if (StringUtil.isValid(date) && date.length() >= 4) {
                        int year = TimeUtil.getYear(new Date());
                        if (uiMediaInfos.get(i).getDate().substring(0, 4).equals("" + year)) {
                            uiMediaInfos.get(i).setFirstInYear(false);
                        } else {
                            uiMediaInfos.get(i).setFirstInYear(true);
                        }
                    }
                }
            }
        }

        // Counts the items, emitted or folded away, in the current date and place group; it is
        // reset at each header and also serves as each photo's position within its group.
        int folderIndex = 0;
        ArrayList<BaseRvItemInfo> result = new ArrayList<>();
        // Records which days have at least one place other than DEFAULT_POI; only true is ever
        // stored, so a missing key means no real place on that day.
        HashMap<String,Boolean> dateHasPlace = new HashMap<>();
        for (int i = 0; i < uiMediaInfos.size(); i++) {
            UiMediaInfo uiMediaInfo = uiMediaInfos.get(i);

            // A place header is considered only for a second or later photo of the same day whose
            // own place is valid.
            if (i != 0 && !StringUtil.isEmpty(uiMediaInfo.getDate()) && uiMediaInfo.getDate().equals(uiMediaInfos.get(i - 1).getDate())
                    && StringUtil.isValid(uiMediaInfo.getPlace())) {
                boolean placeDiff = true;
                // The place is unchanged when it equals the previous photo's place; an empty
                // previous place always counts as a change.
                if (i != 0 && !StringUtil.isEmpty(uiMediaInfos.get(i - 1).getPlace()) && uiMediaInfo
                        .getPlace().equals(uiMediaInfos.get(i - 1).getPlace()) && uiMediaInfo
                        .getDate().equals(uiMediaInfos.get(i - 1).getDate())) {
                    placeDiff = false;
                }

                if (placeDiff) {
                    // Before the new header, each item of the closing group gets the group's full
                    // size, folded items included, so a group of 20 photos gets 20 even though
                    // only 15 were emitted.
                    for (int index = i - folderIndex; index < i; index++) {
                        uiMediaInfos.get(index).setRelativeSize(folderIndex);
                    }

                    //根据地址标签切换日期也，1.可以隐藏日期标签 2.可以改变日期标签的显示文字
                    if (StringUtil.isValid(uiMediaInfo.getPlace()) && !uiMediaInfo.getPlace().equals(DEFAULT_POI)) {
                        //此天有标签
                        dateHasPlace.put(uiMediaInfo.getDate(), true);
                    }
                    result.add(new BaseRvItemInfo(PLACE, uiMediaInfo, ItemViewType.VIEW_TIME_PLACE, showEdit));
                    folderIndex = 0;
                }
            }

            // A date header opens the list, follows any change of date, and is also added before
            // every photo with an empty date, since such a photo never matches its predecessor.
            if (i == 0 || StringUtil.isEmpty(uiMediaInfo.getDate()) || !uiMediaInfo.getDate().equals(uiMediaInfos.get(i - 1).getDate())) {
                for (int index = i - folderIndex; index < i; index++) {
                    uiMediaInfos.get(index).setRelativeSize(folderIndex);
                }

                //根据地址标签切换日期也，1.可以隐藏日期标签 2.可以改变日期标签的显示文字
                if (StringUtil.isValid(uiMediaInfo.getPlace()) && !uiMediaInfo.getPlace().equals(DEFAULT_POI)) {
                    //此天有标签
                    dateHasPlace.put(uiMediaInfo.getDate(), true);
                }
                result.add(new BaseRvItemInfo(DATE_AND_PLACE, uiMediaInfo, ItemViewType.VIEW_TIME_PLACE, showEdit));
                folderIndex = 0;
            }

            if (fold != null) {
                // The fold key joins album id, date and place, so each date and place group of
                // each album folds on its own; a group seen for the first time starts folded
                // (false).
                String key = uiMediaInfo.getAlbumId() + uiMediaInfo.getDate() + uiMediaInfo.getPlace();
                if (!fold.containsKey(key)) {
                    fold.put(key, false);
                }
                uiMediaInfo.setUnfold(fold.get(key));
                uiMediaInfo.setShowUnfold(true);

                // Once FOLD_SIZE photos of a folded group are emitted, later ones only advance the
                // counter: with 20 photos, the first 15 get positions 0 to 14 and the last 5 raise
                // the count to 20 without list items.
                if (!fold.get(key) && folderIndex >= FOLD_SIZE) {
                    folderIndex++;
                    continue;
                }
            } else {
                uiMediaInfo.setShowUnfold(false);
            }

            // folderIndex++ passes the photo's position within its group and then advances the
            // counter.
            result.add(new BaseRvItemInfo(null, uiMediaInfos.get(i), ItemViewType.VIEW_PHOTO, folderIndex++));
        }

        // The last group has no following header to trigger the size back-fill, so it is done here
        // for the trailing folderIndex items.
        if (folderIndex > 0 && uiMediaInfos.size() > 0) {
            for (int index = uiMediaInfos.size() - folderIndex; index < uiMediaInfos.size(); index++) {
                uiMediaInfos.get(index).setRelativeSize(folderIndex);
            }
        }

        // Every result item carries a UiMediaInfo as data, so the cast holds for headers and
        // photos alike.
        for (int i = 0; i < result.size(); i++) {
            UiMediaInfo uiMediaInfo = (UiMediaInfo) result.get(i).getData();
            if (result.get(i).getViewType() == ItemViewType.VIEW_TIME_PLACE) {
                // Headers of days without a real place are renamed DATE, so a day whose photos all
                // fall back to DEFAULT_POI shows a plain date header.
                if (dateHasPlace.containsKey(uiMediaInfo.getDate())) {
                    if (dateHasPlace.get(uiMediaInfo.getDate())) {
                        continue;
                    }
                }
                result.get(i).setName(DATE);
            }
        }

        long s2 = TimeUtil.getMillis(new Date());
        logInfo("formatTimeLineData:uiMediaInfos.size() = " + uiMediaInfos.size() +
                ",cost " + (s2 - s1));
        return result;
    }

    /**
     * Maps a scanned album record; the record's category becomes the UI id and the record's own id
     * is kept separately as albumInfoId.
     */
    public static UiAlbumInfo parseUiAlbumInfo(AlbumInfo albumInfo) {
        if (albumInfo == null) return null;
        UiAlbumInfo uiAlbumInfo = new UiAlbumInfo();
        uiAlbumInfo.setName(albumInfo.getName());
        uiAlbumInfo.setId(albumInfo.getCategory());
        uiAlbumInfo.setAlbumInfoId(albumInfo.getId());
        uiAlbumInfo.setImage(albumInfo.getCoverImgPath());
        uiAlbumInfo.setCount(albumInfo.getFileNum());
        uiAlbumInfo.setFinish(albumInfo.checkOverAlbum());
        uiAlbumInfo.setImageFileId(albumInfo.getCoverFileId());
        uiAlbumInfo.setNote(albumInfo.getNameNote());

        String albumId = uiAlbumInfo.getId();

        // Checked in order: a face album wins over the built-in album ids, and the source is
        // checked only when neither applies; an album that matches none of these keeps the
        // UiAlbumInfo default type.
        if (albumInfo.checkFaceAlbum()) {
            uiAlbumInfo.setType(UiAlbumInfo.Type.PERSON);
        } else if (StringUtil.isValid(albumId) && albumId.equals(LocalAlbumDataManager.getInstance().ALBUM_GIF)) {
            uiAlbumInfo.setType(UiAlbumInfo.Type.MY_GIF);
        } else if (StringUtil.isValid(albumId) && albumId.equals(LocalAlbumDataManager.getInstance().ALBUM_SCREENSHOT)) {
            uiAlbumInfo.setType(UiAlbumInfo.Type.SCREENSHOOT);
        } else if (StringUtil.isValid(albumId) && albumId.equals(LocalAlbumDataManager.getInstance().ALBUM_VIDEO)) {
            uiAlbumInfo.setType(UiAlbumInfo.Type.VIDEO);
        } else if (StringUtil.isValid(albumId) && albumId.equals(LocalAlbumDataManager.getInstance().ALBUM_PASSPORT)) {
            uiAlbumInfo.setType(UiAlbumInfo.Type.PASSPORT);
        } else {
            String albumSource = albumInfo.getSource();
            logDebug("albumInfo.getCategory() = " + albumInfo.getCategory() + ",albumInfo.getSource() = " +
                    albumSource);
            if (StringUtil.isValid(albumSource)) {
                if (albumSource.equals(MediaScanConfig.AlbumSource.Calendar.toString())) {
                    uiAlbumInfo.setType(UiAlbumInfo.Type.CALENDAR);
                } else if (albumSource.equals(MediaScanConfig.AlbumSource.UserCreate.toString())) {
                    uiAlbumInfo.setType(UiAlbumInfo.Type.CREATE);
                }
            }
        }
        return uiAlbumInfo;
    }

    /**
     * 转换共享相册
     */
    public static UiAlbumInfo parseUiAlbumInfo(AlbumInfoBean.ShareAlbumDataBean albumDataBean) {
        // Maps a shared album's full detail bean; the type is always SHARE and finish is always
        // true, because a shared album is not being scanned locally.
        if (albumDataBean == null) return null;
        UiAlbumInfo uiAlbumInfo = new UiAlbumInfo();
        uiAlbumInfo.setName(albumDataBean.albumName);
        uiAlbumInfo.setId(albumDataBean.id + "");

        uiAlbumInfo.setImage(albumDataBean.albumCoverUrl);

        //背景图
        uiAlbumInfo.setBackgroundUrl(albumDataBean.bgUrl);

        uiAlbumInfo.setFinish(true);

        if (albumDataBean.albumCategory != null) {
            // Category codes 0 to 4 map to the shared album categories; any other code leaves the
            // category unset.
            switch (albumDataBean.albumCategory.type) {
                case 0:
                    uiAlbumInfo.setSharedAlbumCategoryType(SharedAlbumCategoryType.STUDENT_SOCIETY);
                    break;
                case 1:
                    uiAlbumInfo.setSharedAlbumCategoryType(SharedAlbumCategoryType.CLASS);
                    break;
                case 2:
                    uiAlbumInfo.setSharedAlbumCategoryType(SharedAlbumCategoryType.CLOCKIN);
                    break;
                case 3:
                    uiAlbumInfo.setSharedAlbumCategoryType(SharedAlbumCategoryType.OPERATION);
                    break;
                case 4:
                    uiAlbumInfo.setSharedAlbumCategoryType(SharedAlbumCategoryType.OTHER);
                    break;
                default:
                    break;
            }
        }

        if (StringUtil.isValid(albumDataBean.albumType)) {
            //0 表示共享相册 1 表示个人相册
            if (albumDataBean.albumType.equals("0")) {
                uiAlbumInfo.setSharedAlbumType(SharedAlbumType.SHARED);
            } else if (albumDataBean.albumType.equals("1")) {
                uiAlbumInfo.setSharedAlbumType(SharedAlbumType.PERSONAL);
            }
        }

        //相册公告
        uiAlbumInfo.setNotice(albumDataBean.albumAnnouncement);

        //角色 0=作者，1=成员，2=游客
        if (StringUtil.isValid(albumDataBean.userRole)) {
            // A non-empty role outside "0" to "2" leaves the role unset, while a missing or
            // invalid role gives Role.NULL.
            if (albumDataBean.userRole.equals("0")) {
                uiAlbumInfo.setRole(Role.OWER);
            } else if (albumDataBean.userRole.equals("1")) {
                uiAlbumInfo.setRole(Role.MEMBER);
            } else if (albumDataBean.userRole.equals("2")) {
                uiAlbumInfo.setRole(Role.VISITOR);
            }
        } else {
            uiAlbumInfo.setRole(Role.NULL);
        }

        //圈子管理员ID
        uiAlbumInfo.setAdminUid(albumDataBean.adminUid);
        //关注数量
        uiAlbumInfo.setFollowerCount(albumDataBean.followerCount);

        uiAlbumInfo.setNote(albumDataBean.albumIntroduction);
        uiAlbumInfo.setAdmin(albumDataBean.albumCreatorName);
        uiAlbumInfo.setMemberCount(albumDataBean.memberCount);
        uiAlbumInfo.setModDate(albumDataBean.updateTime);
        uiAlbumInfo.setVerifyTime(albumDataBean.verifyTime);
        uiAlbumInfo.setReviewStatus(albumDataBean.status);
        uiAlbumInfo.setCount(albumDataBean.fileCount);

        // Null members are skipped, so the UI list can be shorter than the bean's list; a null
        // member list leaves the members unset rather than empty.
        if (albumDataBean.memberIdList != null) {
            List<UiMember> members = new ArrayList<>();
            for (int i = 0; i < albumDataBean.memberIdList.size(); i++) {
                AlbumInfoBean.Member member = albumDataBean.memberIdList.get(i);
                if (member != null) {
                    members.add(new UiMember(member.uid, member.nickname, member.icon));
                }
            }
            uiAlbumInfo.setMembers(members);
        }

        uiAlbumInfo.setType(UiAlbumInfo.Type.SHARE);
        return uiAlbumInfo;
    }

    /**
     * 转换共享相册
     */
    public static UiAlbumInfo parseUiAlbumInfo(AlbumListInfoBean.DataInfoBean dataInfoBean) {
        // Maps an entry of the shared album list, which carries only summary fields such as name,
        // count, update time and last operator.
        if (dataInfoBean == null) return null;
        UiAlbumInfo uiAlbumInfo = new UiAlbumInfo();
        uiAlbumInfo.setName(dataInfoBean.getAlbumName());
        uiAlbumInfo.setId(dataInfoBean.getAlbumId() + "");
        uiAlbumInfo.setModDate(dataInfoBean.getUpdateTime());
        uiAlbumInfo.setCount(dataInfoBean.getFileCount());
        uiAlbumInfo.setFinish(true);
        uiAlbumInfo.setLastOperator(dataInfoBean.getLastOperator());

        uiAlbumInfo.setType(UiAlbumInfo.Type.SHARE);
        return uiAlbumInfo;
    }

    /**
     * 转换file
     */
    public static UiMediaInfo parseUiMediaInfo(MediaFile file) {
        // Maps a local scanned file; returns null for null input.
        if (file == null) return null;
        UiMediaInfo uiMediaInfo = new UiMediaInfo();
        /**
         * 1.拍摄时间
         * 2.最后修改时间
         */
        String fileModDate = file.getFileCreateDate();
        if (!StringUtil.isValid(fileModDate)) {
            fileModDate = file.getFileModifyDate();
        }
        uiMediaInfo.setDate(TimeUtil.formatDate(fileModDate));
        uiMediaInfo.setFileModDate(fileModDate);
        uiMediaInfo.setCutRange(file.getFaceBoundingBox());
        String place = "";
        // The place is built as POIs, a middle dot, then location and district; for example POIs
        // "P", location "L", district "D" gives "P·LD", and with no location or district it gives
        // "P·". With none of the three it falls back to DEFAULT_POI.
        if (StringUtil.isValid(file.getLocation())) {
            place = file.getLocation();
        }
        String district = file.getLocationDistrict();
        if (StringUtil.isValid(district)) {
            place = place + district;
        }
        if (StringUtil.isValid(file.getRelatedPOIs()) && place != null) {
            place = file.getRelatedPOIs() + "·" + place;
        }
        if (!StringUtil.isValid(place)) {
            place = DEFAULT_POI;
        }
        uiMediaInfo.setPlace(place);
        uiMediaInfo.setFilePath(file.getFilePath());
        uiMediaInfo.setDuration(file.getDuration());
        uiMediaInfo.setPois(file.getRelatedPOIs());
        uiMediaInfo.setFileId(file.getId());
        // A video is checked before a GIF, so a file reporting both is typed VIDEO.
        if (file.isVideo()) {
            uiMediaInfo.setType(UiMediaInfo.Type.VIDEO);
        } else if (file.isGif()) {
            uiMediaInfo.setType(UiMediaInfo.Type.GIF);
        } else {
            uiMediaInfo.setType(UiMediaInfo.Type.PICTURE);
        }
        return uiMediaInfo;
    }

    /**
     * 转换
     */
    public static UiMediaInfo parseUiMediaInfo(AlbumFilesBean.AlbumFileBean fileBean) {
        // Maps a file of a server album; returns null for null input and marks the result as
        // server data.
        if (fileBean == null) return null;
        UiMediaInfo uiMediaInfo = new UiMediaInfo();
        /**
         * 拍摄时间
         */
        String fileModDate = TimeUtil.getMillis(fileBean.fileShotTime) + "";
        uiMediaInfo.setDate(TimeUtil.formatDate(fileModDate));
        uiMediaInfo.setFileModDate(fileModDate);
        // Only the server's POI text is used for the place, with DEFAULT_POI when it is missing.
        String place = "";
        if (StringUtil.isValid(fileBean.poiContent)) {
            place = fileBean.poiContent;
        }
        if (!StringUtil.isValid(place)) {
            place = DEFAULT_POI;
        }
        uiMediaInfo.setPlace(place);
        uiMediaInfo.setOvenId(fileBean.ovenId);
        uiMediaInfo.setFilePath(fileBean.previewUrl);
        uiMediaInfo.setFileId(fileBean.id + "");
        uiMediaInfo.setFileSize(fileBean.fileSize);
        uiMediaInfo.setAuthorId(fileBean.creatorId + "");
        uiMediaInfo.setStreamPath(fileBean.streamUrl);
        // The duration is multiplied by 1000 and stored as text, so 12 becomes "12000".
        uiMediaInfo.setDuration(fileBean.duration * 1000L + "");
        uiMediaInfo.setDataType(UiMediaInfo.DataType.SERVER);
        // Codes outside 0 to 2 leave the media type unset, and review codes outside 0 to 2 leave
        // the review status unset.
        switch (fileBean.fileType) {
            case 0:
                uiMediaInfo.setType(UiMediaInfo.Type.PICTURE);
                break;
            case 1:
                uiMediaInfo.setType(UiMediaInfo.Type.VIDEO);
                break;
            case 2:
                uiMediaInfo.setType(UiMediaInfo.Type.GIF);
                break;
            default:
                break;
        }
        switch (fileBean.reviewStatus) {
            case 0:
                uiMediaInfo.setReviewStatus(UiMediaInfo.ReviewStatus.PASS);
                break;
            case 1:
                uiMediaInfo.setReviewStatus(UiMediaInfo.ReviewStatus.REJECTED);
                break;
            case 2:
                uiMediaInfo.setReviewStatus(UiMediaInfo.ReviewStatus.UNKNOWN);
                break;
            default:
                break;
        }
        logDebug("parseUiMediaInfo:uiMediaInfo = " + JsonUtil.toJsonStringForDebug
                (uiMediaInfo));
        return uiMediaInfo;
    }

    /**
     * 转换SearchCategory
     */
    public static UiSearchCategory parseUiSearchCateory(SearchService.SearchCategory
                                                                searchCategory) {
        // The category name becomes the type; no null check is made on the argument.
        UiSearchCategory result = new UiSearchCategory();
        result.setType(searchCategory.getCategoryName());

        // Only the category named "年份" (year) has its items sorted, in place and newest first; the
        // cast requires the items to be held in an ArrayList. Because the same list is then set as
        // keys, the keys come out sorted.
        if (StringUtil.isValid(searchCategory.getCategoryName()) && searchCategory
                .getCategoryName().equals("年份")) {
            ArrayList<String> list = (ArrayList<String>) searchCategory.getCategoryItems();
            if (list != null && list.size() > 0) {
                sort(list);
            }
        }

        result.setKeys(searchCategory.getCategoryItems());
        return result;
    }

    /**
     * Maps one feed entry; returns null for null input, and also when it is a community
     * recommendation (recommend 2) with no community list.
     */
    public static UiFeedInfo parseUiFeedInfo(FeedListBean.FeedVOBean feedVOBean) {
        if (feedVOBean == null) {
            return null;
        }
        UiFeedInfo result = new UiFeedInfo();
        result.content = feedVOBean.content;
        result.createTime = feedVOBean.createTime;
        if (feedVOBean.user != null) {
            result.creatorIcon = feedVOBean.user.avatarUrl;
            result.creatorUid = feedVOBean.user.uid;
            // A non-empty user name wins over the nickname.
            result.creatorNickName = !StringUtil.isEmpty(feedVOBean.user.userName) ?
                    feedVOBean.user.userName : feedVOBean.user.nickname;
            result.creatorCollege= feedVOBean.user.college;
            result.creatorDepart= feedVOBean.user.depart;
            result.creatorPosition = feedVOBean.user.title;
            result.creatorOrganization = feedVOBean.user.organization;
        }
        result.feedId = feedVOBean.feedId;
        result.recommend = feedVOBean.recommend;

        if (result.recommend == 2) {
            if (feedVOBean.recommendCommunities == null) {
                return null;
            }
            // Each recommended community becomes a plate card built from its album id, background,
            // name and introduction.
            List<UiPlateInfo> plateInfos = new ArrayList<>();
            for (int i = 0; i < feedVOBean.recommendCommunities.size(); i++) {
                UiPlateInfo uiPlateInfo = new UiPlateInfo();
                uiPlateInfo.id = feedVOBean.recommendCommunities.get(i).albumId;
                uiPlateInfo.image = feedVOBean.recommendCommunities.get(i).backgroundUrl;
                uiPlateInfo.title = feedVOBean.recommendCommunities.get(i).albumName;
                uiPlateInfo.subtitle = feedVOBean.recommendCommunities.get(i).albumIntroduction;
                plateInfos.add(uiPlateInfo);
            }
            result.plateInfos = plateInfos;
        }
        if (feedVOBean.interaction != null) {
            result.commentCount = feedVOBean.interaction.commentCount;
            result.liked = feedVOBean.interaction.liked;
            result.likedCount = feedVOBean.interaction.likedCount;
            result.favorite = feedVOBean.interaction.collected;
            result.favoritesCount = feedVOBean.interaction.collectedCount;
        }
        result.published = feedVOBean.published;
        if (feedVOBean.data != null) {
            // Only 0 and 1 are known audit codes; any other code becomes UNKNOWN rather than
            // staying unset.
            switch (feedVOBean.data.auditStatus) {
                case 0:
                    result.reviewStatus = UiFeedInfo.ReviewStatus.PASS;
                    break;
                case 1:
                    result.reviewStatus = UiFeedInfo.ReviewStatus.REJECTED;
                    break;
                default:
                    result.reviewStatus = UiFeedInfo.ReviewStatus.UNKNOWN;
                    break;
            }
            result.postId = feedVOBean.data.id;
            result.uuid = feedVOBean.data.uuid;
            result.description = feedVOBean.data.description;
            result.title = feedVOBean.data.title;

            // The album category is set only when the feed has a data part; codes outside 0 to 4
            // leave it unset.
            switch (feedVOBean.albumCategoryType) {
                case 0:
                    result.sharedAlbumCategoryType = SharedAlbumCategoryType.STUDENT_SOCIETY;
                    break;
                case 1:
                    result.sharedAlbumCategoryType = SharedAlbumCategoryType.CLASS;
                    break;
                case 2:
                    result.sharedAlbumCategoryType = SharedAlbumCategoryType.CLOCKIN;
                    break;
                case 3:
                    result.sharedAlbumCategoryType = SharedAlbumCategoryType.OPERATION;
                    break;
                case 4:
                    result.sharedAlbumCategoryType = SharedAlbumCategoryType.OTHER;
                    break;
                default:
                    break;
            }
        }
        result.recommendDescription = feedVOBean.recommendDescription;
        // Type 1 is an album recommendation using the data id as album id and its latest files as
        // media; every other type is treated as a post.
        if (feedVOBean.type == 1) {
            result.recommendType = RecommendType.ALBUM;
            if (feedVOBean.data != null) {
                result.albumId = feedVOBean.data.id;
                result.deleted = feedVOBean.data.deleted;

                if (feedVOBean.data.latestFiles != null) {
                    ArrayList<UiMediaInfo> uiMediaInfos = new ArrayList<>();
                    for (int i = 0; i < feedVOBean.data.latestFiles.size(); i++) {
                        uiMediaInfos.add(parseUiMediaInfo(feedVOBean.data.latestFiles.get(i)));
                    }
                    result.mediaList = uiMediaInfos;
                }
            }
        } else {
            result.recommendType = RecommendType.POST;
            result.recommendDescription = feedVOBean.recommendDescription;
        }

        // A linked album, when present, overrides the album id set above; this must run before the
        // file loop, which copies result.albumId into each file.
        if (feedVOBean.data != null && feedVOBean.data.album != null) {
            result.albumId = feedVOBean.data.album.id;
            result.albumName = feedVOBean.data.album.albumName;
            result.instrodution = feedVOBean.data.album.albumIntroduction;
        }

        // When the data has files, they replace any media list built from latest files; each file
        // is tagged with the feed's review status, feed id, album id and its position in the list.
        if (feedVOBean.data != null && feedVOBean.data.files != null) {
            ArrayList<UiMediaInfo> uiMediaInfos = new ArrayList<>();
            for (int i = 0; i < feedVOBean.data.files.size(); i++) {
                UiMediaInfo uiMediaInfo = parseUiMediaInfo(feedVOBean.data.files.get(i));
                uiMediaInfo.setFeedReviewStatus(result.reviewStatus);
                uiMediaInfo.setFeedId(result.feedId);
                uiMediaInfo.setAlbumId(result.albumId + "");
                uiMediaInfo.setIndex(i);

                uiMediaInfos.add(uiMediaInfo);
            }
            result.mediaList = uiMediaInfos;
        }

        logDebug("parseUiFeedInfo uiFeedInfo =" + JsonUtil.toJsonStringForDebug(result));
        return result;
    }

    /**
     * Maps one album of a plate to a card; returns null for null input.
     */
    public static UiPlateInfo parseUiPlateInfo(PlateListBean.AlbumBean albumBean) {
        if (albumBean == null) return null;
        UiPlateInfo result = new UiPlateInfo();
        result.id = albumBean.id;
        result.title = albumBean.albumName;
        result.subtitle = albumBean.albumIntroduction;
        result.image = albumBean.coverUrl;
        return result;
    }

    /**
     * Maps a plate group and its albums in order; a null albums list leaves the list unset, and
     * null albums become null entries.
     */
    public static UiPlateGroupInfo parseUiPlateGroupInfo(PlateListBean.PlateGroupBean plateGroupBean) {
        if (plateGroupBean == null) return null;
        UiPlateGroupInfo result = new UiPlateGroupInfo();
        result.id = plateGroupBean.id;
        result.name = plateGroupBean.forumName;
        if (plateGroupBean.albums != null) {
            result.list = new ArrayList<>();
            for (int i = 0; i < plateGroupBean.albums.size(); i++) {
                result.list.add(parseUiPlateInfo(plateGroupBean.albums.get(i)));
            }
        }
        return result;
    }

    /**
     * 根据时间进行排序
     */
    public static void sort(UiAlbumInfo uiAlbumInfo) {
        // Sorts the album's media list in place; a null album or null list is ignored.
        if (uiAlbumInfo == null) return;
        List<UiMediaInfo> uiMediaInfos = uiAlbumInfo.getUiMediaInfos();
        if (uiMediaInfos == null) return;
        sort(uiMediaInfos);
    }

    /**
     * Sorts in place newest first; null and empty lists return at once.
     */
    public static void sort(List<UiMediaInfo> uiMediaInfos) {
        if (uiMediaInfos == null) return;
        if (uiMediaInfos.size() == 0) return;

        /**
         * 根据拍照时间从大小到小到排序图片
         */

        long s1 = TimeUtil.getMillis(new Date());

        Collections.sort(uiMediaInfos, new Comparator<UiMediaInfo>() {

            @Override
            public int compare(UiMediaInfo o1, UiMediaInfo o2) {
                // Null items go last.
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
                    // Items with an empty date go after all dated items.
                    if (StringUtil.isEmpty(o1.getDate())) {
                        if (StringUtil.isEmpty(o2.getDate())) {
                            return 0;
                        }
                        return 1;
                    }
                    if (StringUtil.isEmpty(o2.getDate())) {
                        return -1;
                    }

                    // Within the same date, items with a real place come before DEFAULT_POI ones,
                    // and two DEFAULT_POI items count as equal without looking at time; two real
                    // places, even different ones, fall through to the time check.
                    if (o1.getDate().equals(o2.getDate())) {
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

                    // The larger millisecond value sorts first, so "1700" comes before "1600".
                    if (Long.parseLong(o2.getFileModDate()) > Long.parseLong
                            (o1.getFileModDate())) {
                        return 1;
                    } else if (Long.parseLong(o2.getFileModDate()) < Long
                            .parseLong(o1.getFileModDate())) {
                        return -1;
                    }
                } catch (Exception e) {
                    QiyiLog.e(TAG, "sort:error o1 = " + JsonUtil.toJsonStringForDebug(o1) +
                            ",02 = " + JsonUtil.toJsonStringForDebug(o2));
                    e.printStackTrace();
                    // A value that cannot be parsed, or a null place, is logged and the pair is
                    // reported as -1.
                    return -1;
                }
                return 0;
            }
        });

        long s2 = TimeUtil.getMillis(new Date());
        logInfo("sortUiMediaInfos size = " + uiMediaInfos.size() + ", cost " + (s2 - s1));
    }

    /**
     * Sorts decimal strings in place by numeric value, largest first; for example "2017", "2019",
     * "2018" become "2019", "2018", "2017".
     */
    public static void sort(ArrayList<String> list) {
        if (list == null) return;
        if (list.size() == 0) return;

        // 按数值从大到小排序
        Collections.sort(list, new Comparator<String>() {

            @Override
            public int compare(String o1, String o2) {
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
                    // Empty strings go last; non-numeric strings end in the catch and give -1.
                    if (StringUtil.isEmpty(o1)) {
                        if (StringUtil.isEmpty(o2)) {
                            return 0;
                        }
                        return 1;
                    }
                    if (StringUtil.isEmpty(o2)) {
                        return -1;
                    }
                    if (Long.parseLong(o2) > Long.parseLong
                            (o1)) {
                        return 1;
                    } else if (Long.parseLong(o2) < Long
                            .parseLong(o1)) {
                        return -1;
                    }
                } catch (Exception e) {
                    QiyiLog.e(TAG, "sort:error o1 = " + JsonUtil.toJsonStringForDebug(o1) +
                            ",02 = " + JsonUtil.toJsonStringForDebug(o2));
                    e.printStackTrace();
                    return -1;
                }
                return 0;
            }
        });

    }

    /**
     * Sorts scanned files in place by modify time, newest first; capture time is not used here,
     * unlike sort(List<UiMediaInfo>).
     */
    public static void sortMediaFiles(List<MediaFile> files) {
        if (files == null) return;
        if (files.size() == 0) return;

        /**
         * 根据修改时间从大到小排序文件
         */

        long s1 = TimeUtil.getMillis(new Date());

        Collections.sort(files, new Comparator<MediaFile>() {
            @Override
            public int compare(MediaFile o1, MediaFile o2) {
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
                    // Files without a modify time go last.
                    if (StringUtil.isEmpty(o1.getFileModifyDate())) {
                        if (StringUtil.isEmpty(o2.getFileModifyDate())) {
                            return 0;
                        }
                        return 1;
                    }
                    if (StringUtil.isEmpty(o2.getFileModifyDate())) {
                        return -1;
                    }
                    long date1 = Long.valueOf(o1.getFileModifyDate());
                    long date2 = Long.valueOf(o2.getFileModifyDate());

                    if (date2 > date1) {
                        return 1;
                    } else if (date2 < date1) {
                        return -1;
                    }
                } catch (Exception e) {
                    QiyiLog.e(TAG, "sort:error o1 = " + JsonUtil.toJsonStringForDebug(o1) +
                            ",02 = " + JsonUtil.toJsonStringForDebug(o2));
                    e.printStackTrace();
                    return -1;
                }
                return 0;
            }
        });

        long s2 = TimeUtil.getMillis(new Date());
        logInfo("sortMediaFiles size = " + files.size() + ", cost " + (s2 - s1));
    }

    /**
     * The pattern also matches the empty string, so "" returns true while "12a" returns false.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        if (!pattern.matcher(str).matches()) {
            return false;
        }
        return true;
    }

    /**
     * Sorts albums in place by id read as a number, largest first; empty ids go last and
     * non-numeric ids give -1 after logging.
     */
    public static void sortUiAlbumInfo(List<UiAlbumInfo> uiAlbumInfos) {
        if (uiAlbumInfos == null) return;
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
                        }
                        return 1;
                    }
                    if (StringUtil.isEmpty(o2.getId())) {
                        return -1;
                    }
                    long date1 = Long.parseLong(o1.getId());
                    long date2 = Long.parseLong(o2.getId());

                    if (date2 > date1) {
                        return 1;
                    } else if (date2 < date1) {
                        return -1;
                    }
                } catch (Exception e) {
                    QiyiLog.e(TAG, "sort:error o1 = " + JsonUtil.toJsonStringForDebug(o1) +
                            ",02 = " + JsonUtil.toJsonStringForDebug(o2));
                    e.printStackTrace();
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Info messages go to QiyiLog under this class's tag.
     */
    private static void logInfo(String msg) {
        QiyiLog.i(TAG, msg);
    }

    private static void logDebug(String msg) {
    }
}
