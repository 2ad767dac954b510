/*
 * Keeps the known search tags and answers search and suggestion queries over scanned media. A
 * SearchTagsInfo is loaded from the first stored Realm row at construction, changed by setTag,
 * renameTag and the end-of-scan check, and written back through a DBManager task after each
 * change. getSearchCategoryItemsByMatchKey builds suggestions from tag category items and album
 * names that contain the key or, for letter-only keys, whose pinyin matches it. search runs
 * separate asynchronous file and album queries through MediaInfoManager, and gives the file query
 * a date range when the key parses as a date. DateParseUtil tries its formats in a fixed order,
 * and the first one that parses decides that range.
 */
package com.iqiyi.lemon.service.mediascanner;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumInfo;
import com.iqiyi.lemon.service.mediascanner.db.realm.DBManager;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;
import com.iqiyi.lemon.service.mediascanner.db.realm.SearchTagsInfo;
import com.iqiyi.lemon.service.mediascanner.db.realm.SearchTagsInfo4DB;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.manager.LocalAlbumDataManager;
import com.iqiyi.lemon.utils.PinyinUtil;
import com.iqiyi.lemon.utils.StringUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 搜索服务
 * 1. 支持汉字搜索、二十六字母搜索、时间搜索. 对应的搜索接口为 search
 * 2. 支持搜索候选词搜索。对应的搜索候选词搜索接口为 getSearchCategoryItemsByMatchKey
 */
public class SearchService {
    private static final String TAG = "SearchService";

    private static SearchService instance;

    /**
     * Synchronized lazy creation. The constructor schedules loading of the stored tags.
     */
    public static synchronized SearchService getInstance(){
        if(instance == null){
            instance = new SearchService();
        }
        return instance;
    }

    public enum SearchCategoryType{
        Classify(0, "类型"),
        POI(1, "地点"),
        Calendar(2, "年份");

        public final int id;
        public final String name;

        SearchCategoryType(int id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Maps a stored id back to its constant. Any unknown id falls back to Classify.
         */
        public static SearchCategoryType getType(int id){
            if(id == Classify.id){
                return Classify;
            }else if(id == POI.id){
                return POI;
            }else if(id == Calendar.id){
                return Calendar;
            }else{
                return Classify;
            }
        }
    }

    /**
     * In-memory tag state shared by every method here. It stays empty until the load task in
     * initSearchTagsInfo fills it.
     */
    protected SearchTagsInfo searchTagsInfo = new SearchTagsInfo();

    protected SearchService(){
        initSearchTagsInfo();
    }

    /**
     * Reads all SearchTagsInfo4DB rows but loads only the first; with no rows the empty instance
     * is kept. The task reports success and gives no merge key.
     */
    protected void initSearchTagsInfo(){
        //应该在最前面执行
        DBManager.getInstance().addTaskInstant(new DBManager.DBTask() {
            @Override
            public boolean invoke(Realm realm) {
                RealmResults<SearchTagsInfo4DB> searchTagsInfo4DBList =
                        realm.where(SearchTagsInfo4DB.class).findAll();
                if(searchTagsInfo4DBList != null && searchTagsInfo4DBList.size() > 0){
                    QiyiLog.d(TAG, "initSearchTagsInfo : " + searchTagsInfo4DBList.get(0).getStr());
                    searchTagsInfo.fromDB(searchTagsInfo4DBList.get(0));
                }
                return true;
            }

            @Override
            public String getInfo() {
                return "SearchService.initSearchTagsInfo";
            }

            @Override
            public String getMergeKey() {
                return null;
            }
        });
    }

    /**
     * toDB runs inside the task, so the row written reflects the tags when the task executes, not
     * when it was queued. insertOrUpdate replaces a stored row with the same primary key.
     */
    protected void updateSearchTagsInfo(){
        DBManager.getInstance().addTask(new DBManager.DBTask() {
            @Override
            public boolean invoke(Realm realm) {
                SearchTagsInfo4DB db = searchTagsInfo.toDB();
                QiyiLog.d(TAG, "updateSearchTagsInfo : " + db.getStr());
                realm.insertOrUpdate(db);
                return true;
            }

            @Override
            public String getInfo() {
                return "SearchService.updateSearchTagsInfo";
            }

            @Override
            public String getMergeKey() {
                return null;
            }
        });
    }

    /**
     * 扫描结束的回调
     */
    public void onScanFinished(){
        // Hands every media file to searchTagsInfo.check before saving. If the query fails, the
        // current tags are still saved.
        QiyiLog.d(TAG, "onScanFinished");
        MediaInfoManager.getInstance().queryAllMediaFiles(new MediaInfoManager.OnOpListener<MediaFile>() {
            @Override
            public void onOpSuccess(List<MediaFile> results) {
                searchTagsInfo.check(results);
                updateSearchTagsInfo();
            }

            @Override
            public void onOpFail(String failInfo) {
                updateSearchTagsInfo();
            }
        });
    }

    /**
     * 给 MediaFile 设置搜索标签和额外的字段
     */
    public void setTag(MediaFile mf, String tagName, SearchCategoryType type){
        // The tag is always appended to the file. The shared tag info is saved only when addTag
        // reports a change. The timestamp comes from the file's modify date.
        if(mf == null){
            return;
        }

        mf.setTagsAppend(tagName);

        long ts = MediaScanUtil.parseTimestamp(mf.getFileModifyDate());
        boolean updateDB = false;
        if(searchTagsInfo.addTag(type, tagName, ts)) {
            updateDB = true;
        }

        if(updateDB){
            updateSearchTagsInfo();
        }
    }

    /**
     * List form of setTag: one save covers all the tags.
     */
    public void setTag(MediaFile mf, List<String> tagNames, SearchCategoryType type){
        if(mf == null){
            return;
        }

        mf.setTagsAppend(tagNames);

        long ts = MediaScanUtil.parseTimestamp(mf.getFileModifyDate());
        boolean updateDB = false;

        for(String tagName : tagNames){
            // Uses |= rather than || so that addTag runs for every tag, even after an earlier one
            // has already reported a change.
            updateDB |= searchTagsInfo.addTag(type, tagName, ts);
        }

        if(updateDB){
            updateSearchTagsInfo();
        }
    }

    /**
     * Renames in the shared tag info first and saves it if that changed. Then it asynchronously
     * rewrites every media file for which mf.renameTag reports a change, and saves only those
     * files.
     */
    public void renameTag(String newTag, String oldTag){
        if(searchTagsInfo.renameTag(newTag, oldTag)){
            updateSearchTagsInfo();
        }

        MediaInfoManager.getInstance().queryAllMediaFiles(new MediaInfoManager.OnOpListener<MediaFile>() {
            @Override
            public void onOpSuccess(List<MediaFile> results) {
                List<MediaFile> changed = new ArrayList<>();
                for(MediaFile mf : results){
                    if(mf.renameTag(newTag, oldTag)){
                        changed.add(mf);
                    }
                }
                // Called even when no file changed, with an empty list.
                MediaInfoManager.getInstance().addMediaFiles(changed, null);
            }

            @Override
            public void onOpFail(String failInfo) {

            }
        });
    }

    //-------------------------------------------------------------------------
    // search category
    //-------------------------------------------------------------------------
    public static class SearchCategory{
        private SearchCategoryType type;
        private List<String> categoryItems;

        public SearchCategory(SearchCategoryType type, List<String> categoryItems) {
            this.type = type;
            // Copies the given items, so later changes to the caller's list do not show here. A
            // null list throws.
            this.categoryItems = new ArrayList<>(categoryItems);
        }

        /**
         * Returns the enum's display label, for example "地点" for POI, not the constant's name.
         */
        public String getCategoryName() {
            return type.name;
        }

        public List<String> getCategoryItems() {
            return categoryItems;
        }
    }

    /**
     * Synchronous: the listener, if there is one, is called on the caller's thread before this
     * returns.
     */
    public void getSearchCategories(final MediaScannerService.IOnCategoryOpListener listener){
        List<SearchCategory> categories = searchTagsInfo.getSearchCategory();
        if(listener != null) {
            listener.onOpSuccess(categories);
        }
    }

    public void getSearchCategoryItemsByMatchKey(final String matchKey, final MediaScannerService.IOnCategoryOpListener listener){
        QiyiLog.d(TAG, "getSearchCategoryItemsByMatchKey : " + matchKey);
        getSearchCategories(new MediaScannerService.OnCategoryOpListener() {
            // Computed once per call, when this listener object is created.
            private final boolean isLetterOnly = StringUtil.isLettersOnly(matchKey);

            private Pattern pattern;
            // Compiled lazily, only on the letter-only path and case-insensitive, then reused for
            // every item in this call.
            private Pattern getPattern(){
                if(pattern == null){
                    pattern = Pattern.compile(matchKey, Pattern.CASE_INSENSITIVE);
                }
                return pattern;
            }

            // Keys that are not letter-only never match by pinyin. Letter keys match if any pinyin
            // form from PinyinUtil.toPinyin2 contains the key anywhere, ignoring case.
            private boolean matchPinyin(String item){
                if(isLetterOnly){
                    for(CharSequence str : PinyinUtil.toPinyin2(item)){
                        if(getPattern().matcher(str).find()){
                            return true;
                        }
                    }

                    return false;
                }else{
                    return false;
                }
            }

            @Override
            public void onOpSuccess(List<SearchCategory> results) {
                List<String> suggestions = new ArrayList<>();
                for(SearchCategory searchCategory : results){
                    for(String item : searchCategory.getCategoryItems()){
                        // contains is a case-sensitive literal match on the raw key. Items from
                        // every category are added as they are found, and duplicates among them
                        // are not removed.
                        if(item.contains(matchKey)
                                || matchPinyin(item)){
                            suggestions.add(item);
                        }
                    }
                }

                // Album names come second and are added only if not already a suggestion, so a
                // name that is also a tag appears once.
                ArrayList<UiAlbumInfo> allAlbumInfos = LocalAlbumDataManager.getInstance().getAllAlbums();
                if(allAlbumInfos != null){
                    for(UiAlbumInfo ai : allAlbumInfos){
                        if(ai != null && ai.getName() != null){
                            String name = ai.getName();

                            if(name.contains(matchKey)
                                    || matchPinyin(name)){
                                //避免加入已有的suggestion
                                boolean contained = false;
                                // Linear scan over the suggestions for each matching album.
                                for(String suggestion : suggestions){
                                    if(suggestion != null && suggestion.equals(name)){
                                        contained = true;
                                        break;
                                    }
                                }

                                if(!contained){
                                    suggestions.add(name);
                                }
                            }
                        }
                    }
                }

                if(listener != null) {
                    listener.onItemOpSuccess(suggestions);
                }
            }

            @Override
            public void onOpFail(String failInfo) {
                if(listener != null) {
                    // The caller receives the fixed text "fail", not failInfo.
                    listener.onOpFail("fail");
                }
            }
        });
    }

    //-------------------------------------------------------------------------
    // search
    //-------------------------------------------------------------------------
    public void search(final String searchKey,
                       final MediaScannerService.IOnMediaFileOpListener mediaFileOpListener,
                       final MediaScannerService.IOnAlbumOpListener albumOpListener){
        // Both listeners are called without null checks, so callers must supply both. The two
        // queries report separately.
        QiyiLog.d(TAG, "search : " + searchKey);

        // Null when the key is not a date in any supported format. The file search still receives
        // the key itself.
        DateRange dateRange = getDateRange(searchKey);

        MediaInfoManager.getInstance().searchMediaFiles(searchKey, dateRange, new MediaInfoManager.OnOpListener<MediaFile>() {
            @Override
            public void onOpSuccess(List<MediaFile> results) {
                // Results are copied into a new ArrayList before being passed on.
                ArrayList<MediaFile> mediaFiles = new ArrayList<>(results);
                mediaFileOpListener.onOpSuccess(mediaFiles);
            }

            @Override
            public void onOpFail(String failInfo) {
                mediaFileOpListener.onOpFail(failInfo);
            }
        });

        MediaInfoManager.getInstance().searchAlbumInfos(searchKey, new MediaInfoManager.OnOpListener<AlbumInfo>() {
            @Override
            public void onOpSuccess(List<AlbumInfo> results) {
                ArrayList<AlbumInfo> albumInfos = new ArrayList<>(results);
                albumOpListener.onOpSuccess(albumInfos);
            }

            @Override
            public void onOpFail(String failInfo) {
                albumOpListener.onOpFail(failInfo);
            }
        });
    }

    /**
     * Half-open span of epoch milliseconds: from is included and to is excluded, so adjacent
     * ranges do not overlap.
     */
    public static class DateRange{
        public long from;
        public long to;

        DateRange(long from, long to){
            this.from = from;
            this.to = to;
        }

        public boolean contain(long targetTS){
            return targetTS >= from
                    && targetTS < to;
        }

        /**
         * Shifts both ends by the same delta, keeping the length.
         */
        void add(long delta){
            this.from += delta;
            this.to += delta;
        }
    }

    private DateRange getDateRange(String searchKey){
        //从searchKey中提取时间范围
        return DateParseUtil.toDateRange(searchKey);
    }

    /**
     * Order decides which format wins: day formats come before month formats, and month formats
     * before year-only ones. For a key of just four digits, every earlier format fails, so "yyyy"
     * yields the whole year, from January 1 midnight to the next January 1.
     */
    static class DateParseUtil{
        private static final DateParser[] dateParsers = new DateParser[]{
                new DateParser("yyyyMMdd", Calendar.DATE),
                new DateParser("yyyy年MM月dd", Calendar.DATE),
                new DateParser("yyyy年MM月dd日", Calendar.DATE),
                new DateParser("yyyy年MM月dd号", Calendar.DATE),
                new DateParser("yyyy/MM/dd", Calendar.DATE),
                new DateParser("yyyy-MM-dd", Calendar.DATE),
                new DateParser("yyyy.MM.dd", Calendar.DATE),

                new CurrentYearDateParser("MM月dd", Calendar.DATE),
                new CurrentYearDateParser("MM月dd号", Calendar.DATE),
                new CurrentYearDateParser("MM月dd日", Calendar.DATE),

                new DateParser("yyyyMM", Calendar.MONTH),
                new DateParser("yyyy/MM", Calendar.MONTH),
                new DateParser("yyyy-MM", Calendar.MONTH),
                new DateParser("yyyy.MM", Calendar.MONTH),
                new DateParser("MM/yyyy", Calendar.MONTH),
                new DateParser("yyyy年MM", Calendar.MONTH),
                new DateParser("yyyy年MM月", Calendar.MONTH),

                new DateParser("yyyy", Calendar.YEAR),
                new DateParser("yyyy年", Calendar.YEAR)
        };

        /**
         * Returns null when no format parses the key.
         */
        static DateRange toDateRange(String searchKey){
            for(DateParser dateParser : dateParsers){
                DateRange dateRange = dateParser.getDateRange(searchKey);
                if(dateRange != null){
                    return dateRange;
                }
            }

            return null;
        }
    }

    static class DateParser{
        private final SimpleDateFormat fmt;
        private final int field;
        /**
         * Reused by every call on this parser. setTime resets it before each use.
         */
        private final Calendar cal = Calendar.getInstance();

        //field必须为Calendar.DATE、Calendar.MONTH、Calendar.YEAR 中的一个
        private DateParser(String parseFmt, int field) {
            // Uses the default locale and time zone, so range ends fall on local midnights. Strict
            // mode also rejects fields such as month 13 instead of rolling them over.
            this.fmt = new SimpleDateFormat(parseFmt);
            // Only a format with a year is strict: one without parses into 1970, which has no 02月29.
            this.fmt.setLenient(!parseFmt.contains("yyyy"));
            this.field = field;
        }

        /**
         * Spans one unit of field from the parsed start. For example, a "yyyy-MM" key gives the
         * first day of that month up to the first day of the next, and a December key ends in
         * January of the following year. parse accepts a match at the start of the key even when
         * text follows it. A key that does not parse gives null.
         */
        protected DateRange getDateRange(String searchKey){
            try {
                Date date = fmt.parse(searchKey);
                cal.setTime(date);
                // Calendar arithmetic handles unequal month lengths, so February and December both
                // end on the first day of the next month.
                cal.add(field, 1);
                return new DateRange(date.getTime(), cal.getTimeInMillis());
            } catch (ParseException e) {
            }
            return null;
        }
    }

    /**
     * A format without a year parses into 1970. The range is then moved, by calendar years, into the
     * year that was current when this parser was built.
     */
    static class CurrentYearDateParser extends DateParser{
        /**
         * Start of the current year in milliseconds, taken at construction. Only its YEAR is read
         * later.
         */
        private final long delta;//用于提供澄清年份的时间修正量

        // 必须确定
        // 1. 格式 parseFmt 必须由日、月组成。如 dd/MM, 月dd 等
        // 2. field 必须为 Calendar.DATE 或 Calendar.MONTH
        private CurrentYearDateParser(String parseFmt, int field){
            super(parseFmt, field);
            Calendar cal = Calendar.getInstance();
            cal.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
            delta = cal.getTimeInMillis();
        }

        @Override
        protected DateRange getDateRange(String searchKey) {
            DateRange dateRange = super.getDateRange(searchKey);
            if(dateRange != null){
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(delta);
                int years = cal.get(Calendar.YEAR);
                cal.setTimeInMillis(dateRange.from);
                years -= cal.get(Calendar.YEAR);
                // Calendar.add on YEAR keeps the month and day, where adding a fixed millisecond
                // offset would drift by a day across leap years.
                cal.add(Calendar.YEAR, years);
                long from = cal.getTimeInMillis();
                cal.setTimeInMillis(dateRange.to);
                cal.add(Calendar.YEAR, years);
                dateRange.to = cal.getTimeInMillis();
                dateRange.from = from;
            }
            return dateRange;
        }
    }
}
