/*
 * Labels each media file with the year of its modification timestamp and uses that year as a
 * Calendar album label. Labelfile runs on the inherited mHandler and stores the category and the
 * MFS_Calendared state bit on the file before calling listener.onOpSuccess. genLabels turns the
 * stored category into a one-element label list. onAggregated tags the file in SearchService under
 * the Calendar search category.
 */
package com.iqiyi.lemon.service.mediascanner;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumAggregateService;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;
import com.iqiyi.lemon.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarService extends LabelService {
    private static final String TAG = CalendarService.class.getCanonicalName();

    private static CalendarService instance;
    private final int mOpBit = MediaScanConfig.MediaFileState.MFS_Calendared.val;

    protected CalendarService() {
        super(MediaScanConfig.LabelServiceOp.LSOP_Calendar.val);
    }

    /**
     * Double-checked lazy creation.
     */
    public static CalendarService getInstance() {
        if (instance == null) {
            synchronized (ClassifierService.class) {
                if (instance == null) {
                    instance = new CalendarService();
                }
            }
        }

        return instance;
    }

    /**
     * When isOver is true the file is only logged and passed through unchanged, but onOpSuccess is
     * still called. Otherwise setOpStateBor records mOpBit on the file, and the category set just
     * before it may be null.
     */
    @Override
    protected void Labelfile(final MediaFile file, final boolean isOver, final OnOpListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MediaFile micFile = file;
                if (isOver) {
                    QiyiLog.d(TAG, ": track -- over -- " + getTag() + ": doing");
                } else {
                    String category = getCalendarCategory(file);
                    micFile.setCalendarCategory(category);
                    micFile.setOpStateBor(mOpBit);
                }

                listener.onOpSuccess(micFile);
            }
        });
    }

    @Override
    protected List<String> genLabels(MediaFile file) {
        if (file != null && !StringUtil.isEmpty(file.getCalendarCategory())) {
            List<String> labels = new ArrayList<String>();
            labels.add(file.getCalendarCategory());
            return labels;
        }
        return null;
    }

    @Override
    protected MediaScanConfig.AlbumSource getAlbumSource() {
        return MediaScanConfig.AlbumSource.Calendar;
    }

    @Override
    protected void postLabelCustomHandle(final MediaFile file, boolean isOver) {

    }

    @Override
    protected void onAggregated(AlbumAggregateService.AggregateMediaFile.AggregateStatus status, String albumName, MediaFile file) {
        SearchService.getInstance().setTag(file, albumName, SearchService.SearchCategoryType.Calendar);
    }

    /**
     * getFileModifyDate is parsed as epoch milliseconds and formatted to a four-digit year in the
     * default time zone. Zero, negative or unparsable values, and years outside 1801 to 2200, all
     * give null. Parse errors are swallowed by the empty catch.
     */
    private String getCalendarCategory(MediaFile file) {
        if (file != null) {
            try {
                long ltime = Long.parseLong(file.getFileModifyDate());
                if (ltime > 0) {
                    Date date = new Date(ltime);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy");
                    String year = format.format(date);
                    int iyear = Integer.parseInt(year);
                    if (iyear > 1800 && iyear <= 2200) {
                        return year;
                    }
                }
            } catch (Exception e) {
            }
        }

        return null;
    }

    private String getTag() {
        return TAG;
    }

    /**
     * True for any non-empty string other than "0". The string is not checked for being numeric.
     */
    public static boolean isTimestampStrValid(String stime) {
        return !StringUtil.isEmpty(stime) && !stime.equals("0");
    }
}
