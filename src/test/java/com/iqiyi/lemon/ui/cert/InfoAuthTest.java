package com.iqiyi.lemon.ui.cert;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.ui.cert.bean.VerifiedUserInfoDataBean;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthDataManager;
import com.iqiyi.lemon.ui.feed.FeedTestHost;
import com.iqiyi.lemon.utils.SchemeUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AlbumServer;
import standin.FeedServer;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.iqiyi.pushsdk.UniPushMessageReceiverTest.waitFor;

/**
 * Info authentication as the app asks for it: a like by a user without work and name records goes
 * through the role choice, the work form (year from its picker, then the confirmation) and the
 * name form, and then takes effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class InfoAuthTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void aLikeAsksForWorkAndNameFirstThenCounts() throws Exception {
        FeedTestHost host = new FeedTestHost();
        host.signIn("阿明");
        long album = host.album("三年二班", true);
        AlbumServer.user(5301, "小红", "");
        long feed = FeedServer.post(album, 5301, "周末出游", "去了公园");
        host.open(SchemeUtil.getFeedDetailScheme(album, feed, "三年二班", true, false));

        host.click(R.id.feed_detail_item_like);
        assertTrue(host.fragments().get(0).endsWith("RoleSelectionFragment"));
        assertTrue(host.tap("我已工作"));
        assertTrue(host.tap("公司名称=示例科技"));
        assertTrue(host.tap("职位=工程师"));
        host.click(R.id.work_info_year);
        assertTrue(host.tapInPopup("2018"));
        assertTrue(host.tap("确认"));
        assertTrue(host.tapInPopup("确认"));

        assertTrue(host.fragments().get(0).endsWith("EduInfoNameSexFragment"));
        assertTrue(host.tap("请输入你的中文姓名=王阿明"));
        assertTrue(host.tap("男"));
        assertTrue(host.tap("确认"));

        assertTrue(host.fragments().get(0).endsWith("FeedDetailFragment"));
        assertEquals("1", ((TextView) host.view(R.id.feed_detail_item_like_count)).getText().toString());
    }

    /** The student's way: college, department, diploma and year, confirmed; skipping the name then leaves the like undone. */
    @Test
    public void aStudentsEducationIsSavedAndSkippingTheNameLeavesTheLikeUndone() throws Exception {
        FeedTestHost host = new FeedTestHost();
        long me = host.signIn("阿明");
        long album = host.album("三年二班", true);
        AlbumServer.user(5302, "小红", "");
        long feed = FeedServer.post(album, 5302, "周末出游", "去了公园");
        host.open(SchemeUtil.getFeedDetailScheme(album, feed, "三年二班", true, false));

        host.click(R.id.feed_detail_item_like);
        for (String choice : new String[]{"我是学生", "示例大学", "计算机学院", "本科", "2015"}) {
            assertTrue(choice, host.tap(choice));
        }
        List<String> confirmation = Arrays.asList("请确认你的教育信息", "示例大学", "计算机学院", "本科", "2015年入学");
        assertTrue(host.texts().containsAll(confirmation));
        // the phone turned: the confirmation comes back with the same choices
        host.top().recreate();
        host.settle();
        assertTrue(host.texts().containsAll(confirmation));
        assertTrue(host.tap("确认"));
        assertTrue(host.fragments().get(0).endsWith("EduInfoNameSexFragment"));
        assertTrue(host.tap("稍后再说"));

        assertTrue(host.fragments().get(0).endsWith("FeedDetailFragment"));
        assertEquals("", ((TextView) host.view(R.id.feed_detail_item_like_count)).getText().toString());
        host.open(SchemeUtil.getMyCenterScheme(me));
        assertTrue(host.texts().containsAll(Arrays.asList("示例大学", "计算机学院  本科  2015级")));
    }

    /** The info form's diploma picker, turned with the phone, comes back and its pick fills the diploma. */
    @Test
    public void theDiplomaPickerComesBackWhenThePhoneTurns() throws Exception {
        FeedTestHost host = new FeedTestHost();
        host.signIn("阿明");
        host.open(SchemeUtil.getInfoAuthTabScheme(true));
        host.click(R.id.tv_diploma);
        host.top().recreate();
        host.settle();
        assertTrue(host.tap("硕士"));
        assertEquals("硕士", ((TextView) host.view(R.id.tv_diploma)).getText().toString());
    }

    /** The campus mail dialog closed before the server answers the code request: the screen stays. */
    @Test
    public void theMailDialogClosedBeforeTheAnswerLeavesTheScreenAsItWas() throws Exception {
        FeedTestHost host = new FeedTestHost();
        host.signIn("阿明");
        host.open(SchemeUtil.getInfoAuthTabScheme(true));
        host.click(R.id.tv_info_auth);
        // no campus mail: the server answers with the message for that
        assertTrue(host.tap("请输入校园邮箱=aming@example.com"));
        host.view(R.id.btn_send_code).performClick();
        // "稍后再说" and the dialog gone before the server's answer is handed over
        host.view(R.id.tv_temporarily).performClick();
        ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().executePendingTransactions();
        host.settle();

        assertTrue(host.dialogs().isEmpty());
        assertTrue(host.fragments().get(0).endsWith("InfoAuthFragment"));
    }

    /** A backend that no longer knows the device refuses the mail check and the info update; both callers hear of it. */
    @Test
    public void refusedMailCheckAndInfoUpdateReachTheirCallers() throws Exception {
        FeedTestHost host = new FeedTestHost();
        host.signIn("阿明");
        // the backend has lost the device's registration
        LemonApplication.getInstance().getSharedPreferences().edit()
                .putString("PrefKeyDeviceToken" + com.iqiyi.lemon.service.data.Config.lemonServerConfig.name, "forgotten").commit();
        List<Boolean> answers = new CopyOnWriteArrayList<>();
        InfoAuthDataManager.getInstance().authMailCode("123456", (ok, data) -> answers.add(ok));
        InfoAuthDataManager.getInstance().updateUserInfo("device", "phone", new VerifiedUserInfoDataBean(), (ok, data) -> answers.add(ok));
        waitFor(() -> {
            host.settle();
            return answers.size() == 2;
        });
        assertEquals(Arrays.asList(false, false), answers);
    }
}
