/*
 * Tests that a pingback added while the device is offline is stored and then delivered once the
 * device is online again. The test cuts the network through Robolectric's ConnectivityManager
 * shadow, then checks the provider table with count and the hits collected by StatisticsServers
 * with records and awaitRecord. It needs StandIns.start to run, then StatisticsServers.clear, then
 * PingbackInitHelper.initPingbackManager, before any pingback is added.
 */
package org.velreren.android.pingback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandIns;
import standin.StatisticsServers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PingbackTest {

    @Before
    public void servers() throws Exception {
        StandIns.start();
    }

    /**
     * The login SDK's way (init as PassportService does, then obtainNoBatch + addPingback) while
     * offline: the pingback waits in the SQLite store and goes out with the next one online.
     */
    @Test
    public void keepsWhatCannotBeSentYet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears earlier hits, so a record left by another test cannot satisfy the checks below.
        StatisticsServers.clear();
        PingbackInitHelper.initPingbackManager(app);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network info, so it can be restored once the offline part is done.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the pingback code treat the device as offline.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        PingbackManagerWrapper.addPingback(Pingback.obtainNoBatch("http://pingback-msg.example/v5/alt/act?t=21&rpage=offline"));
        Uri table = Uri.parse("content://" + app.getPackageName() + ".pingback/pingback_storage");
        // The row is written in the background, so this polls every 50 ms for up to 10 s; on
        // timeout the assertEquals below fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (count(app, table) == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(1, count(app, table));
        assertTrue(records("rpage", "offline").isEmpty());
        // A stored row that no longer decodes (e.g. left by an older build) goes at the next read.
        ContentValues stale = new ContentValues();
        // The type column holds the ordinal of IMMEDIATELY and the object column holds bytes that
        // do not decode as a pingback.
        stale.put("type", PbSendPolicy.IMMEDIATELY.ordinal());
        stale.put("target_timestamp", 0);
        stale.put("object", "not a pingback".getBytes());
        app.getContentResolver().insert(table, stale);

        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        PingbackManagerWrapper.addPingback(Pingback.obtainNoBatch("http://pingback-msg.example/v5/alt/act?t=22&rpage=online"));
        awaitRecord("rpage", "online");
        // The offline pingback (t=21) arrives only after the device is online again.
        assertEquals("21", awaitRecord("rpage", "offline").get("t"));
        // Both the delivered row and the row that failed to decode are gone from the table.
        assertEquals(0, count(app, table));
    }

    /**
     * The cursor is closed in the finally block even if getCount throws.
     */
    private static int count(Context context, Uri table) {
        Cursor c = context.getContentResolver().query(table, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Scans every hit received so far, since one hit can carry several records, and returns the
     * matches in arrival order, or an empty list.
     */
    private static List<Map<String, String>> records(String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (StatisticsServers.Hit hit : StatisticsServers.received()) {
            for (Map<String, String> record : hit.records) {
                if (value.equals(record.get(key))) {
                    out.add(record);
                }
            }
        }
        return out;
    }

    /**
     * Polls records every 50 ms for up to 10 s and returns the first match; on timeout the error
     * lists all received hits to help find the cause.
     */
    private static Map<String, String> awaitRecord(String key, String value) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            List<Map<String, String>> found = records(key, value);
            if (!found.isEmpty()) {
                return found.get(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no record " + key + "=" + value + " in " + StatisticsServers.received());
    }
}
