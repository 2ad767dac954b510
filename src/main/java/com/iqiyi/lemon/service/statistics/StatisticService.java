package com.iqiyi.lemon.service.statistics;

import android.os.Process;
import android.os.SystemClock;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.activity.ActivityMonitor;
import com.iqiyi.lemon.service.statistics.entry.AppQuitStatisticEntry;
import com.iqiyi.lemon.service.statistics.entry.AppStartupStatisticEntry;
import com.iqiyi.lemon.service.statistics.entry.BaseStatisticEntry;
import com.iqiyi.lemon.service.statistics.entry.BlockShowStatisticEntry;
import com.iqiyi.lemon.service.statistics.entry.ClickStatisticEntry;
import com.iqiyi.lemon.service.statistics.entry.PageChangeStatisticEntry;
import com.iqiyi.lemon.service.systeminfo.SystemInfoService;

/**
 * The app's statistics calls: each builds an entry and hands it to StatisticWorker, which sends
 * it. ce is the page view's event id, page (rpage) the page, block the area, rseat the control.
 */
public class StatisticService {

    private static final String TYPE_STARTUP = "1";
    private static final String TYPE_QUIT = "2";

    private static StatisticService instance;

    private long foregroundSince = SystemInfoService.getInstance().getTimestamp();

    public static synchronized StatisticService getInstance() {
        if (instance == null) {
            instance = new StatisticService();
        }
        return instance;
    }

    private StatisticService() {
        // A session lasts from coming to the foreground to going to the background; leaving
        // sends the quit entry with the session's seconds and keeps unsent entries for later.
        LemonApplication.getInstance().getActivityMonitor().registerListener(new ActivityMonitor.ActivityMonitorListener() {
            @Override
            public void onBecameForeground() {
                foregroundSince = SystemInfoService.getInstance().getTimestamp();
            }

            @Override
            public void onBecameBackground() {
                long seconds = (SystemInfoService.getInstance().getTimestamp() - foregroundSince) / 1000;
                add(new AppQuitStatisticEntry(TYPE_QUIT, String.valueOf(seconds)));
                StatisticWorker.getInstance().storeStatisticsEntrysToSql();
            }
        });
    }

    /**
     * The app has started: sends the startup entry with the milliseconds since the process began.
     */
    public void onAppStartupBegin() {
        foregroundSince = SystemInfoService.getInstance().getTimestamp();
        // Entries stored when the app last went to the background go out with this start's.
        StatisticWorker.getInstance().restoreStatisticsEntrysFromSql();
        long startupMs = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
        add(new AppStartupStatisticEntry(TYPE_STARTUP, String.valueOf(startupMs)));
    }

    /** A page was shown; rseat is the control that opened it. */
    public void OnActionShow(String ce, String page, String rseat) {
        add(new PageChangeStatisticEntry(ce, page, rseat, ""));
    }

    public void OnActionShowAlbum(String ce, String page, String rseat, String albumId) {
        add(new PageChangeStatisticEntry(ce, page, rseat, albumId));
    }

    public void OnRseatClick(String ce, String page, String block, String rseat) {
        add(new ClickStatisticEntry(ce, page, block, rseat, "", "", "", "", ""));
    }

    /** A click on a GIF template; isLocal tells whether the template is on the device. */
    public void OnRseatClick(String ce, String page, String block, String rseat, String gifId, String isLocal) {
        add(new ClickStatisticEntry(ce, page, block, rseat, "", gifId, isLocal, "", ""));
    }

    public void OnRseatClickAlbum(String ce, String page, String block, String rseat, String albumId) {
        add(new ClickStatisticEntry(ce, page, block, rseat, "", "", "", "", albumId));
    }

    public void OnRseatClickFeed(String ce, String page, String block, String rseat, String feedId) {
        add(new ClickStatisticEntry(ce, page, block, rseat, "", "", "", feedId, ""));
    }

    public void OnBlockShow(String ce, String page, String block) {
        add(new BlockShowStatisticEntry(ce, page, block, "", "", ""));
    }

    public void OnBlockShow(String ce, String page, String block, String gifId) {
        add(new BlockShowStatisticEntry(ce, page, block, "", gifId, ""));
    }

    /** A feed's block was shown; the feed goes in the entry's item list. */
    public void OnBlockShowFeed(String ce, String page, String block, String feedId) {
        add(new BlockShowStatisticEntry(ce, page, block, "", "", feedId));
    }

    private void add(BaseStatisticEntry entry) {
        StatisticWorker.getInstance().addToCache(entry);
    }
}
