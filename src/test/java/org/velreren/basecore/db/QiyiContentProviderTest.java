package org.velreren.basecore.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.iqiyi.lemon.AppHost;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.service.passport.passport.DemoUserCache;
import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.model.UserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIns;

/**
 * The app's own database as the login keeps its user in it: UserRecordOperator's table in
 * QiyiContentProvider, written by the SDK's user cache and read by it at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class QiyiContentProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /** A login writes its user's record; the logout replaces it, and the account stays for the next login. */
    @Test
    public void theLoginsUserRecordIsKeptAndReplacedInTheProvider() throws Exception {
        AppHost host = new AppHost();
        host.start(host.launcher());
        assertTrue(host.tap("同意并继续"));
        assertTrue(host.tap("请输入手机号=13800138000"));
        assertTrue(host.tap("请输入密码=lemon123"));
        assertTrue(host.tap("登录"));
        String uid = PassportService.getInstance().getUserId();
        awaitRecords(uid + " 1");
        UserInfo next = new DemoUserCache(app).load();
        assertEquals(UserInfo.USER_STATUS.LOGIN, next.getUserStatus());
        assertEquals(PassportService.getInstance().getAuthCookie(), next.getAuth());

        Passport.logout();
        awaitRecords(uid + " 0");
        next = new DemoUserCache(app).load();
        assertEquals(UserInfo.USER_STATUS.LOGOUT, next.getUserStatus());
        assertEquals("13800138000", next.getUserAccount());
    }

    /** Waits until the user table holds just these records ("uid is_login"), written in the background. */
    private void awaitRecords(String... expected) throws InterruptedException {
        List<String> records = new ArrayList<>();
        for (long deadline = System.currentTimeMillis() + 10000; System.currentTimeMillis() < deadline; Thread.sleep(50)) {
            records.clear();
            Cursor c = app.getContentResolver().query(QiyiContentProvider.createUri("user_tbl"), new String[]{"uid", "is_login"}, null, null, null);
            while (c.moveToNext()) {
                records.add(c.getString(0) + " " + c.getString(1));
            }
            c.close();
            if (records.equals(Arrays.asList(expected))) {
                return;
            }
        }
        assertEquals(Arrays.asList(expected), records);
    }
}
