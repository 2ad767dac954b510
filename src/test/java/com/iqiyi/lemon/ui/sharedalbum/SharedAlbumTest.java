/*
 * Tests the shared albums end to end. Each test logs in as OWNER through the passport SDK, builds
 * its albums, files and members by calling LemonApi directly, then opens screens by iqiyilemon
 * links in AppHost and checks texts, fragments or counts read back from the servers. Every
 * asynchronous call reports through a callback into an AtomicReference or list holder. settleUntil
 * then runs host.settle() until that holder is filled and asserts it. The logged-in account is
 * global state: login switches it, and tearDown stops uploads so none reaches the next test.
 */
package com.iqiyi.lemon.ui.sharedalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.iqiyi.lemon.AppHost;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.service.data.AlbumUploadService;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.AlbumFilesBean;
import com.iqiyi.lemon.service.data.bean.AlbumInviteDataBean;
import com.iqiyi.lemon.service.data.bean.AlbumListInfoBean;
import com.iqiyi.lemon.service.data.bean.AlbumMemberInfoBean;
import com.iqiyi.lemon.service.data.bean.FeedCommentResultBean;
import com.iqiyi.lemon.service.data.bean.ShareAlbumBean;
import com.iqiyi.lemon.service.data.poi.PoiApi;
import com.iqiyi.lemon.service.data.poi.bean.GpsLocation;
import com.iqiyi.lemon.service.data.poi.bean.PoiResult;
import com.iqiyi.lemon.service.download.DownloadTask;
import com.iqiyi.lemon.service.mediascanner.MediaStoreProvider;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.cert.bean.EduInfoNameSexBean;
import com.iqiyi.lemon.ui.cert.bean.SaveEduInfoBean;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthManager;
import com.iqiyi.lemon.ui.feed.fragment.FeedTabFragment;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.ui.sharedalbum.upload.AlbumUploadManager;
import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.login.PwdLoginCallback;
import com.iqiyi.passportsdk.model.UserInfo;
import com.velreren.share.ShareFromScreensTest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import standin.AlbumServer;
import standin.PassportServer;
import standin.StandIns;

/**
 * The shared albums from their screens and managers, as the app joins them, against the backend
 * and media-platform stand-ins, with albums, files and members that each test makes.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedAlbumTest {

    /**
     * Phone numbers used as account names. OWNER logs in with "lemon123".
     */
    private static final String OWNER = "13800138000";
    /**
     * Registered once in servers() with the password "guest123". Tests switch to it to join an
     * album as a second member.
     */
    private static final String GUEST = "13700137000";

    /**
     * A new host for each test, made in setUp before the login.
     */
    private AppHost host;

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
        // Added once for the whole class, so every test can log in as GUEST without registering it
        // again.
        PassportServer.addAccount("86", GUEST, "guest123", "guest");
    }

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Both storage permissions are granted before any screen opens, so the screens that read
        // or write device files find them allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login(OWNER, "lemon123");
    }

    /**
     * JUnit runs this after every test, including one that failed partway through an upload.
     */
    @After
    public void tearDown() throws Exception {
        // no upload of this test goes on into the next one
        AlbumUploadManager.stopUploadingItems();
    }

    @Test
    public void listShowsTheUsersAlbumsAndDetailItsFiles() throws Exception {
        long trip = createAlbum("春游");
        long graduation = createAlbum("毕业照");
        // Files go to trip only, so the "3" on the list is trip's count and graduation shows none.
        upload(trip, photo("a.jpg"), photo("b.jpg"), photo("c.jpg"));

        host.start(view("iqiyilemon://sharedalbum"));
        assertTrue(host.texts().contains("春游"));
        assertTrue(host.texts().contains("毕业照"));
        assertTrue(host.texts().contains("3"));

        // iv_add opens the invite for one of the two albums. Which one is not fixed, so either
        // album's token is accepted below.
        host.top().findViewById(com.iqiyi.lemon.R.id.iv_add).performClick();
        host.settle();
        List<String> texts = host.texts();
        assertTrue(texts.contains("分享邀请码【" + inviteToken(trip) + "】") || texts.contains("分享邀请码【" + inviteToken(graduation) + "】"));
        assertTrue(host.tap("微信好友"));
        // Before the messaging app is installed, choosing it only brings up this notice.
        assertTrue(host.texts().contains("您还没有安装微信"));

        // with WeChat on the device the invite reaches its SDK as a webpage with a thumbnail of the invite picture
        ShareFromScreensTest.installWeChat();
        host.top().findViewById(com.iqiyi.lemon.R.id.iv_add).performClick();
        settleUntil(() -> host.texts().toString().contains("分享邀请码【"));
        assertTrue(host.tap("微信好友"));
        // host.outside() collects intents that leave the app. The test waits until the share
        // intent has gone out.
        settleUntil(() -> !host.outside().isEmpty());
        Intent invite = host.outside().get(0);
        String title = invite.getStringExtra("_wxobject_title");
        assertTrue(title.matches(".*邀请你加入相册【(春游|毕业照)】一起玩"));
        // The album actually shared is read back from the title, so its own token can be checked
        // in the page URL.
        long shared = title.contains("【春游】") ? trip : graduation;
        assertEquals("https://lemon-api.example/share/" + inviteToken(shared) + "?social_platform=wechat_friend",
                invite.getStringExtra("_wxwebpageobject_webpageUrl"));
        // The thumbnail extra must hold some bytes, meaning the invite picture was encoded.
        assertTrue(invite.getByteArrayExtra("_wxobject_thumbdata").length > 0);

        host.start(view("iqiyilemon://sharedalbumdetail?ablumid=" + trip));
        assertTrue(host.fragments().get(0).endsWith("SharedAlbumDetailFragment"));
        // Opening the detail page fills SharedAlbumDataManager's cache with the three uploaded
        // files.
        assertEquals(3, mediaInCache(trip));

        // a link to an album that is gone (no album was made after graduation): the server refuses it
        host.start(view("iqiyilemon://sharedalbumdetail?ablumid=" + (graduation + 1)));
        assertTrue(host.fragments().get(0).endsWith("SharedAlbumDetailFragment"));
    }

    @Test
    public void membersAreListedAndTheAdminRemovesOne() throws Exception {
        long album = createAlbum("家庭");
        String token = inviteToken(album);
        // The guest logs in and gives a profile name, so the member list shows it under "王小明".
        login(GUEST, "guest123");
        completeProfile();
        final AtomicReference<Integer> joined = new AtomicReference<>();
        // joined receives the HTTP code or -1. The test only waits for it to arrive and checks the
        // effect on the member list.
        LemonApi.getInstance().joinAlbum(token, new Callback<okhttp3.ResponseBody>() {
            public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) { joined.set(response.code()); }
            public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) { joined.set(-1); }
        });
        settleUntil(() -> joined.get() != null);

        // Back to the owner, the album's creator, who may remove members.
        login(OWNER, "lemon123");
        host.start(view("iqiyilemon://albummembermanage?ablumid=" + album));
        assertTrue(host.texts().contains("lemon"));
        assertTrue(host.texts().contains("王小明"));

        // tv_rightBtn puts the list into a choosing mode, where tapping a name chooses that
        // member.
        host.top().findViewById(com.iqiyi.lemon.R.id.tv_rightBtn).performClick();
        assertTrue(host.tap("王小明"));
        assertTrue(host.tap("移除"));
        assertTrue(host.texts().contains("要移除这 1 位成员吗?"));
        // The second "移除" is the confirm dialog's button, pressed after its question is shown.
        assertTrue(host.tap("移除"));
        assertFalse(host.texts().contains("王小明"));
        // The server now counts only the owner.
        assertEquals(1, membersOf(album));
    }

    @Test
    public void createShowsTheCodesMessageForAnEmptyNameThenCreatesTheAlbum() throws Exception {
        host.start(view("iqiyilemon://albumCreateTypeSelect?sub_from_type=1"));
        assertTrue(host.tap("班级相册"));
        ((EditText) host.top().findViewById(com.iqiyi.lemon.R.id.et_name)).setText("");
        // An empty name is refused with the message and no album is created.
        assertTrue(host.tap("创建"));
        assertTrue(host.texts().contains("请输入相册名称"));

        ((EditText) host.top().findViewById(com.iqiyi.lemon.R.id.et_name)).setText("班级春游");
        assertTrue(host.tap("创建"));
        // A class album asks for confirmation because it will be public.
        assertTrue(host.texts().contains("你即将创建公开的班级相册"));
        assertTrue(host.tap("确定"));
        assertFalse(host.fragments().get(0).endsWith("ShareAlbumCreateFragment"));
        // The new album is confirmed on the server, not only on screen.
        assertTrue(albumNames().contains("班级春游"));
    }

    @Test
    public void joinByTokenWhenTheHomeTabResumesOpensTheAlbumAndIgnoresOtherText() throws Exception {
        long album = createAlbum("家庭");
        String token = inviteToken(album);
        login(GUEST, "guest123");
        completeProfile();

        // The count of refused tokens so far, since earlier tests in the class may already have
        // added to it.
        int refused = AlbumServer.unknownTokens();
        clipboard().setPrimaryClip(ClipData.newPlainText("", "今天天气不错"));
        host.start(view("iqiyilemon://hometab"));
        // the backend refuses the text; LemonInterceptor asks twice more, 1 s and 2 s later
        settleUntil(() -> AlbumServer.unknownTokens() == refused + 3);
        // Text that is not a token brings up no dialog and leaves the clipboard unchanged.
        assertTrue(host.dialogs().isEmpty());
        assertEquals("今天天气不错", clipboard().getPrimaryClip().getItemAt(0).getText().toString());

        clipboard().setPrimaryClip(ClipData.newPlainText("", token));
        host.start(view("iqiyilemon://hometab"));
        assertTrue(host.texts().contains("邀请你加入共享相册"));
        assertTrue(host.texts().contains("家庭"));
        assertTrue(host.tap("加入"));
        assertNotNull(front(FeedTabFragment.class));
        // After joining, the clipboard is emptied, so the token is not offered again on the next
        // resume.
        assertEquals("", clipboard().getPrimaryClip().getItemAt(0).getText().toString());

        // Owner plus guest.
        assertEquals(2, membersOf(album));
    }

    @Test
    public void pickedFilesUploadOnMobileDataAfterContinueAndAFailedOneAsksAgainBeforeItsRetry() throws Exception {
        long album = createAlbum("上传");
        // Starts on Wi-Fi. The switch to mobile data just before uploading is what brings up the
        // "继续" prompt.
        network(ConnectivityManager.TYPE_WIFI);
        MediaStoreProvider.install();
        MediaStoreProvider.addPicture("d.jpg", 0x4682b4, MediaStoreProvider.JUNE_2019, null, null);
        // ten days apart: no burst, so the GIF judge (a native library that one class loader holds) stays unloaded
        File gone = MediaStoreProvider.addPicture("e.jpg", 0xff8c00, MediaStoreProvider.JUNE_2019 + 10 * MediaStoreProvider.DAY, null, null);
        host.start(view("iqiyilemon://hometab")); // the home tab scans the device's media
        // the detail page opens the picker by its create_album link (the page has no other add button)
        host.start(view("iqiyilemon://sharedalbumdetail?create_album=true&&ablumid=" + album));
        assertTrue(host.fragments().get(0).endsWith("LocalAlbumSelectFragment"));
        // Chooses both pictures by clicking every shown checkbox in the picker window.
        tickAll(host.top().getWindow().getDecorView());
        host.settle();
        // "2" shows the two chosen pictures.
        assertTrue(host.texts().contains("2"));
        File away = new File(gone.getPath() + ".away");
        // With its file missing, e.jpg fails to upload while d.jpg succeeds.
        assertTrue(gone.renameTo(away)); // moved away in another app before the upload
        network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(host.tap("上传"));
        assertTrue(host.tap("继续")); // the box "always allow" left unticked: this time only
        settleUntil(() -> host.texts().contains("1项内容未上传"));
        // The server holds only the file that could be read.
        assertEquals(1, filesOf(album));

        // Restoring the file lets the retry succeed.
        assertTrue(away.renameTo(gone));
        assertTrue(host.tap("重试"));
        // Because "always allow" was left unticked, the retry on mobile data asks again.
        assertTrue(host.texts().contains("继续上传和下载会使用手机流量，要继续吗？"));
        assertTrue(host.tap("继续"));
        // Waits for both the server count and the screen, since either can lag behind the other.
        settleUntil(() -> filesOf(album) == 2 && !host.texts().contains("1项内容未上传"));
        // No remaining-upload text is left once the retry ends.
        assertFalse(host.texts().toString().contains("剩余上传"));
    }

    @Test
    public void downloadSavesAnUploadedFileAndReportsAMissingOne() throws Exception {
        long album = createAlbum("下载");
        upload(album, photo("e.jpg"));
        // The streamUrl of the album's first file, which is the only file here.
        String url = firstFileUrl(album);
        final File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.jpg");
        final List<String> events = new ArrayList<>();
        DownloadTask.newBuilder(url, saved.getPath())
                .setOnDownloadListener(new DownloadTask.OnDownloadListener() {
                    public void onFinish(DownloadTask task) { events.add("finish"); }
                    public void onError(DownloadTask task) { events.add("error"); }
                })
                .build().start();
        settleUntil(() -> events.contains("finish") || events.contains("error"));
        assertTrue(events.contains("finish"));
        // The saved bytes are exactly what photo() wrote for e.jpg.
        assertEquals("photo e.jpg", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));

        events.clear();
        // The same URL with a suffix names no file on the server.
        DownloadTask.newBuilder(url + ".missing", saved.getPath() + ".2")
                .setOnDownloadListener(new DownloadTask.OnDownloadListener() {
                    public void onFinish(DownloadTask task) { events.add("finish"); }
                    public void onError(DownloadTask task) { events.add("error"); }
                })
                .build().start();
        settleUntil(() -> !events.isEmpty());
        assertEquals("[error]", events.toString());
        // A failed download reports only "error" and leaves no file at its target path.
        assertFalse(new File(saved.getPath() + ".2").exists());
    }

    @Test
    public void placeNamesOfCoordinatesComeBackInOrderWithNullForUnknownPlaces() throws Exception {
        // Registered at coordinates a few ten-thousandths of a degree from the first query point,
        // so that point resolves to this place.
        AlbumServer.place("外滩", 31.2400, 121.4900, "中国", "上海市", "上海市", "黄浦区", "");
        ArrayList<GpsLocation> locations = new ArrayList<>();
        locations.add(new GpsLocation(31.2405, 121.4903));
        // A point far from any registered place.
        locations.add(new GpsLocation(-45.0, 170.0));
        final AtomicReference<ArrayList<PoiResult>> results = new AtomicReference<>();
        final AtomicReference<Integer> status = new AtomicReference<>();
        PoiApi.getInstance().getPoiResults(locations, (code, list) -> { status.set(code); results.set(list); });
        settleUntil(() -> status.get() != null);
        assertEquals(PoiApi.SUCCESS, status.get().intValue());
        assertEquals(2, results.get().size());
        assertEquals("上海市", results.get().get(0).getAddressComponent().getCity());
        assertEquals("外滩", results.get().get(0).getPois().get(0).getName());
        // Results keep the order of the request. The unknown point gets null rather than being
        // dropped, so the list still has 2 entries.
        assertEquals(null, results.get().get(1));
    }

    // ---- helpers: the app's own calls, the host's clipboard and looper

    private void login(String phone, String password) throws Exception {
        // result records which callback ran, but the wait below relies on the session instead.
        final AtomicReference<String> result = new AtomicReference<>();
        Passport.loginByPassword(phone, password, "86", new PwdLoginCallback() {
            public void onNetworkError() { result.set("network"); }
            public void onSuccess(UserInfo.LoginResponse response) { result.set("ok"); }
            public void onFailed(UserInfo.LoginResponse response) { result.set("failed"); }
            // The other callbacks record nothing, so only the session check below tells whether
            // the login went through.
            public void onNewDevice() { }
            public void onProtect(String authToken) { }
            public void onNewDeviceH5() { }
            public void onNeedVcode(UserInfo.LoginResponse response) { }
            public void onMustVerifyPhone() { }
            public void onSlideVerification(String slideToken) { }
            public void onDisAllowALter(String errCode) { }
        });
        // Waits until the current account is this phone, not just any login, so switching from one
        // account to another completes before returning.
        settleUntil(() -> PassportService.getInstance().isLogin() && phone.equals(Passport.getCurrentUser().getUserAccount()));
    }

    private void completeProfile() throws Exception {
        final List<Object> done = new ArrayList<>();
        // Work info and name are saved separately. done gets either a response code or the
        // Throwable from each call.
        LemonApi.getInstance().saveWorkInfo("柠檬科技", "设计师", 2015, new Callback<FeedCommentResultBean>() {
            public void onResponse(Call<FeedCommentResultBean> call, Response<FeedCommentResultBean> response) { done.add(response.code()); }
            public void onFailure(Call<FeedCommentResultBean> call, Throwable t) { done.add(t); }
        });
        EduInfoNameSexBean name = new EduInfoNameSexBean();
        name.userName = "王小明";
        name.gender = 1;
        name.uid = PassportService.getInstance().getUserIdAsLong();
        LemonApi.getInstance().saveEduInfoName(name, new Callback<SaveEduInfoBean>() {
            public void onResponse(Call<SaveEduInfoBean> call, Response<SaveEduInfoBean> response) { done.add(response.code()); }
            public void onFailure(Call<SaveEduInfoBean> call, Throwable t) { done.add(t); }
        });
        // Both saves have answered, whether they succeeded or failed.
        settleUntil(() -> done.size() == 2);
        // Refreshes InfoAuthManager from the server. Its check below needs both the work info and
        // the name.
        InfoAuthManager.getInstance().updateUserInfo(result -> done.add(result));
        settleUntil(() -> done.size() == 3);
        assertTrue(InfoAuthManager.getInstance().hasEduOrWorkInfo() && InfoAuthManager.getInstance().hasNameInfo());
    }

    /**
     * Returns the new album's id, or -1 if the call failed.
     */
    private long createAlbum(String name) throws Exception {
        final AtomicReference<Long> id = new AtomicReference<>();
        LemonApi.getInstance().createShareAlbum(PassportService.getInstance().getUserIdAsLong(), name, "", new Callback<ShareAlbumBean>() {
            public void onResponse(Call<ShareAlbumBean> call, Response<ShareAlbumBean> response) { id.set(response.body().data.id); }
            public void onFailure(Call<ShareAlbumBean> call, Throwable t) { id.set(-1L); }
        });
        settleUntil(() -> id.get() != null);
        return id.get();
    }

    /**
     * Returns "" on failure, so a failed call still ends the wait.
     */
    private String inviteToken(long album) throws Exception {
        final AtomicReference<String> token = new AtomicReference<>();
        LemonApi.getInstance().getAlbumToken(album, new Callback<AlbumInviteDataBean>() {
            public void onResponse(Call<AlbumInviteDataBean> call, Response<AlbumInviteDataBean> response) { token.set(response.body().data.token); }
            public void onFailure(Call<AlbumInviteDataBean> call, Throwable t) { token.set(""); }
        });
        settleUntil(() -> token.get() != null);
        return token.get();
    }

    private void upload(long album, File... files) throws Exception {
        final List<Boolean> done = new ArrayList<>();
        for (File file : files) {
            // Each file becomes a Picture item stamped with the current time.
            AlbumUploadService.AlbumItem item = new AlbumUploadService.AlbumItem(AlbumUploadService.AlbumItem.Type.Picture,
                    System.currentTimeMillis(), file, "");
            item.setAlbumId(album);
            AlbumUploadService.uploadFile(item, (i, success) -> done.add(success));
        }
        // Waits for one callback per file, then requires every upload to have succeeded.
        settleUntil(() -> done.size() == files.length);
        assertFalse(done.contains(false));
    }

    /**
     * Writes the text "photo <name>" rather than image data, which the download test later reads
     * back.
     */
    private File photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("photo " + name).getBytes("UTF-8"));
        }
        return file;
    }

    /**
     * Asks for a first page of 20. totalElements is the total member count, not the page size.
     */
    private int membersOf(long album) throws Exception {
        final AtomicReference<Long> count = new AtomicReference<>();
        LemonApi.getInstance().queryShareAlbumMembers(PassportService.getInstance().getUserIdAsLong(), album, -1, 20, new Callback<AlbumMemberInfoBean>() {
            public void onResponse(Call<AlbumMemberInfoBean> call, Response<AlbumMemberInfoBean> response) { count.set(response.body().data.totalElements); }
            public void onFailure(Call<AlbumMemberInfoBean> call, Throwable t) { count.set(-1L); }
        });
        settleUntil(() -> count.get() != null);
        return count.get().intValue();
    }

    /**
     * Looks the album up in the user's album list and returns its file count, or -1 if the album
     * is not there.
     */
    private int filesOf(long album) throws Exception {
        for (AlbumListInfoBean.DataInfoBean item : albums()) {
            if (item.albumId == album) {
                return item.fileCount;
            }
        }
        return -1;
    }

    private List<String> albumNames() throws Exception {
        List<String> names = new ArrayList<>();
        for (AlbumListInfoBean.DataInfoBean item : albums()) {
            names.add(item.albumName);
        }
        return names;
    }

    /**
     * On failure it returns an empty list, so lookups find nothing instead of waiting forever.
     */
    private List<AlbumListInfoBean.DataInfoBean> albums() throws Exception {
        final AtomicReference<List<AlbumListInfoBean.DataInfoBean>> list = new AtomicReference<>();
        LemonApi.getInstance().getAllAlbums(new Callback<AlbumListInfoBean>() {
            public void onResponse(Call<AlbumListInfoBean> call, Response<AlbumListInfoBean> response) { list.set(response.body().data); }
            public void onFailure(Call<AlbumListInfoBean> call, Throwable t) { list.set(new ArrayList<AlbumListInfoBean.DataInfoBean>()); }
        });
        settleUntil(() -> list.get() != null);
        return list.get();
    }

    /**
     * Returns "" on failure.
     */
    private String firstFileUrl(long album) throws Exception {
        final AtomicReference<String> url = new AtomicReference<>();
        LemonApi.getInstance().getAlbumFiles(album, 0, new Callback<AlbumFilesBean>() {
            public void onResponse(Call<AlbumFilesBean> call, Response<AlbumFilesBean> response) { url.set(response.body().data.content.get(0).streamUrl); }
            public void onFailure(Call<AlbumFilesBean> call, Throwable t) { url.set(""); }
        });
        settleUntil(() -> url.get() != null);
        return url.get();
    }


    /**
     * Reads only the cache that the detail screen filled; no call goes to the server.
     */
    private int mediaInCache(long album) {
        return SharedAlbumDataManager.getInstance()
                .getAlbumByIdFromCache(String.valueOf(album)).getUiMediaInfos().size();
    }

    /**
     * Returns the first fragment of the given type in the top activity's fragment manager, or null
     * if there is none or the top is not a FragmentActivity.
     */
    private <T extends Fragment> T front(Class<T> type) {
        if (!(host.top() instanceof FragmentActivity)) {
            return null;
        }
        for (Fragment fragment : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Walks the view tree depth-first and clicks each shown view with the id checkbox.
     */
    private static void tickAll(View view) {
        if (view.getId() == com.iqiyi.lemon.R.id.checkbox && view.isShown()) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tickAll(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Makes the active network a connected one of the given type, which the app reads to tell
     * Wi-Fi from mobile data.
     */
    private static void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Taken from the application, so the test and the app read the same clipboard.
     */
    private ClipboardManager clipboard() {
        return (ClipboardManager) LemonApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * Checks the condition before each round and settles at most 40 times. The final assert fails
     * the test if the condition was never reached.
     */
    private void settleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 40 && !condition.call(); i++) {
            host.settle();
        }
        assertTrue(condition.call());
    }
}
