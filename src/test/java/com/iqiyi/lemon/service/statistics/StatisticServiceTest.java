package com.iqiyi.lemon.service.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.iqiyi.lemon.AppHost;
import com.iqiyi.lemon.service.mediascanner.db.realm.DBManager;
import com.iqiyi.lemon.service.statistics.realm.StatisticEntry4DB;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import standin.StandIns;
import standin.StatisticsServers;

/**
 * The statistics of a run, as the app sends them through StatisticService and StatisticWorker to
 * the collector (msg.example), and what the collector could not take: kept in the database when
 * the app goes to the background, sent at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticServiceTest {

    private static final Intent ROLES = new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://roleselection"));

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /**
     * The start, the screens and a click reach the collector in the form the code sends, and the
     * login page's pingback goes out through the pingback library. While the collector is down
     * they wait: what waits beyond the sends in flight is stored when the app goes to the
     * background, and at the next start it is restored and sent (the process still holds its own
     * copy too, so each goes out twice).
     */
    @Test
    public void aRunsStatisticsReachTheCollectorOrWaitForTheNextStart() throws Exception {
        StatisticsServers.clear();
        AppHost host = new AppHost();
        host.start(host.launcher());
        host.tap("同意并继续");
        assertTrue(await("b", "t", "1", 1).get(0).containsKey("tm"));
        assertEquals("22", await("v5/alt/act", "rpage", "account_login", 1).get(0).get("t"));

        host.start(ROLES);
        host.tap("稍后再说");
        Map<String, String> click = await("act", "rseat", "withhold", 1).get(0);
        assertEquals("20", click.get("t"));
        assertEquals("documentpage", click.get("rpage"));
        assertEquals("22", await("act", "rpage", "documentpage", 1).get(0).get("t"));

        StatisticsServers.refuse(true);
        host.start(ROLES);
        host.start(ROLES);
        host.tap("稍后再说");
        host.tap("稍后再说");
        List<StatisticEntry4DB> stored = stored();
        assertFalse(stored.isEmpty());

        StatisticsServers.refuse(false);
        host.start(host.launcher());
        assertTrue(stored().isEmpty());
        host.start(ROLES);
        for (StatisticEntry4DB entry : stored) {
            String[] id = entry.entryId.split("_");
            assertEquals(2, await(entry.entryType == 2 || entry.entryType == 3 ? "b" : "act", "rn", id[1], 2).size());
        }
    }

    private static List<StatisticEntry4DB> stored() throws InterruptedException {
        final List<StatisticEntry4DB> rows = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        DBManager.getInstance().addTaskInstant(new DBManager.DBTask() {
            @Override
            public boolean invoke(Realm realm) {
                rows.addAll(realm.where(StatisticEntry4DB.class).findAll());
                done.countDown();
                return true;
            }

            @Override
            public String getMergeKey() {
                return null;
            }

            @Override
            public String getInfo() {
                return "stored statistics";
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return rows;
    }

    /** Waits until the collector has at least count records with key=value at path. */
    private static List<Map<String, String>> await(String path, String key, String value, int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        List<Map<String, String>> found = new ArrayList<>();
        while (System.currentTimeMillis() < deadline) {
            found.clear();
            for (StatisticsServers.Hit hit : StatisticsServers.received()) {
                for (Map<String, String> record : hit.records) {
                    if (hit.path.equals("/" + path) && value.equals(record.get(key))) {
                        found.add(record);
                    }
                }
            }
            if (found.size() >= count) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(count + " x " + key + "=" + value + " at " + path + " not in " + StatisticsServers.received());
    }
}
