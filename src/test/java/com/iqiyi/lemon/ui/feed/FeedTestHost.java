package com.iqiyi.lemon.ui.feed;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iqiyi.lemon.AppHost;
import com.iqiyi.lemon.common.widget.recyclerview.PullRecyclerViewTest;
import com.iqiyi.lemon.service.data.AlbumUploadService;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.FeedCommentResultBean;
import com.iqiyi.lemon.service.data.bean.ShareAlbumBean;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.cert.bean.EduInfoNameSexBean;
import com.iqiyi.lemon.ui.cert.bean.SaveEduInfoBean;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthManager;
import com.iqiyi.lemon.ui.localalbum.view.UiBaseView;
import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.login.PwdLoginCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import standin.PassportServer;

import static com.iqiyi.pushsdk.UniPushMessageReceiverTest.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

/**
 * The feed tests' host: the device (AppHost) with a user signed in at the sign-in stand-in, the
 * user's shared album made through the app's own backend call, and screens opened by their links.
 */
public class FeedTestHost extends AppHost {

    private static int nextPhone;

    /**
     * Signs a new user in through the login SDK and lets the app settle; the user's uid. The storage
     * permission is allowed, as the start asks for it before anyone signs in, and the user's records
     * are read as the start does after a login (CheckPermissonFragment).
     */
    public long signIn(String nickname) throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settle();
        String phone = "137" + String.format("%08d", ++nextPhone);
        PassportServer.addAccount("86", phone, "lemon123", nickname);
        final AtomicReference<String> result = new AtomicReference<>();
        Passport.loginByPassword(phone, "lemon123", "86", (PwdLoginCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{PwdLoginCallback.class}, (proxy, method, args) -> {
                    result.compareAndSet(null, method.getName());
                    return null;
                }));
        waitFor(() -> result.get() != null);
        settle();
        readRecords();
        return PassportService.getInstance().getUserIdAsLong();
    }

    /** Makes a shared album of the signed-in user (public or not) through the app's backend call; its id. */
    public long album(String name, boolean isPublic) throws Exception {
        final AtomicReference<ShareAlbumBean> album = new AtomicReference<>();
        LemonApi.getInstance().createShareAlbumV2(PassportService.getInstance().getUserIdAsLong(), name, "", 1,
                isPublic ? "0" : "1", "", new Callback<ShareAlbumBean>() {
                    @Override
                    public void onResponse(Call<ShareAlbumBean> call, Response<ShareAlbumBean> response) {
                        album.set(response.body());
                    }

                    @Override
                    public void onFailure(Call<ShareAlbumBean> call, Throwable t) {
                    }
                });
        waitFor(() -> {
            settle();
            return album.get() != null;
        });
        return album.get().data.id;
    }

    /** Removes the comment through the app's backend call, as the signed-in user on another device would. */
    public void removeComment(long commentId) throws Exception {
        final AtomicReference<Boolean> removed = new AtomicReference<>();
        LemonApi.getInstance().deleteFeedComment(commentId, new Callback<FeedCommentResultBean>() {
            @Override
            public void onResponse(Call<FeedCommentResultBean> call, Response<FeedCommentResultBean> response) {
                removed.set(response.body() != null && response.body().data);
            }

            @Override
            public void onFailure(Call<FeedCommentResultBean> call, Throwable t) {
                removed.set(false);
            }
        });
        waitFor(() -> {
            settle();
            return removed.get() != null;
        });
        if (!removed.get()) {
            throw new AssertionError("the comment was not removed");
        }
    }

    /**
     * Gives the signed-in user the work and name records the app asks for before anyone comments,
     * likes or publishes, through the app's own backend calls, and lets the app read them back.
     */
    public void completeInfo(String realName) throws Exception {
        final AtomicInteger saved = new AtomicInteger();
        LemonApi.getInstance().saveWorkInfo("示例科技", "工程师", 2018, new Callback<FeedCommentResultBean>() {
            @Override
            public void onResponse(Call<FeedCommentResultBean> call, Response<FeedCommentResultBean> response) {
                saved.incrementAndGet();
            }

            @Override
            public void onFailure(Call<FeedCommentResultBean> call, Throwable t) {
            }
        });
        EduInfoNameSexBean name = new EduInfoNameSexBean();
        name.userName = realName;
        name.gender = 0;
        name.uid = PassportService.getInstance().getUserIdAsLong();
        LemonApi.getInstance().saveEduInfoName(name, new Callback<SaveEduInfoBean>() {
            @Override
            public void onResponse(Call<SaveEduInfoBean> call, Response<SaveEduInfoBean> response) {
                saved.incrementAndGet();
            }

            @Override
            public void onFailure(Call<SaveEduInfoBean> call, Throwable t) {
            }
        });
        waitFor(() -> {
            settle();
            return saved.get() == 2;
        });
        if (!readRecords()) {
            throw new AssertionError("the user's records are not complete");
        }
    }

    /** Lets the app read the signed-in user's records; whether they are complete. */
    private boolean readRecords() throws Exception {
        final AtomicReference<Boolean> complete = new AtomicReference<>();
        InfoAuthManager.getInstance().updateUserInfo(complete::set);
        waitFor(() -> {
            settle();
            return complete.get() != null;
        });
        return complete.get();
    }

    /**
     * Publishes a post of the signed-in user with one photo into the album through the app's upload
     * service (the photo goes to the media stand-in first).
     */
    public void postWithPhoto(long albumId, String title) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), title + ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(70, 130, 180));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final AtomicReference<Boolean> published = new AtomicReference<>();
        AlbumUploadService.publishFeed(Collections.singletonList(new AlbumUploadService.AlbumItem(
                        AlbumUploadService.AlbumItem.Type.Picture, System.currentTimeMillis(), photo, "")),
                albumId, title, "", UUID.randomUUID().toString(), (failed, success) -> published.set(success));
        waitFor(() -> {
            settle();
            return published.get() != null;
        });
        if (!published.get()) {
            throw new AssertionError("publishing failed");
        }
    }

    /** The shown view of this id, in a dialog in front or the front activity, or null. */
    public View view(int id) {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) {
            roots.add(0, dialog.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        for (View root : roots) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** Clicks the item with this text in the popup shown in front (a PopupWindow) and lets the app settle. */
    public boolean tapInPopup(String text) throws Exception {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View item = popup == null || !popup.isShowing() ? null : find(popup.getContentView(), text);
        if (item == null) {
            return false;
        }
        item.performClick();
        settle();
        return true;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown view of this id and lets the app settle. */
    public void click(int id) throws Exception {
        view(id).performClick();
        settle();
    }

    /** Types the text into the shown field of this id. */
    public void type(int id, String text) throws Exception {
        ((TextView) view(id)).setText(text);
        settle();
    }

    /** Pulls the shown view of this id down (dy > 0) or up by dy pixels with a finger and lets the app settle. */
    public void pull(int id, int dy) throws Exception {
        PullRecyclerViewTest.drag(view(id), dy);
        settle();
    }

    /** Takes the device off the network. */
    public void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /**
     * Makes a view that slides in and out in a plain window and turns it back while it slides, as
     * quick scrolls do: shown again while it slides out, it stays; hidden again while it slides in,
     * then shown while it slides out, it slides in at once. The window is drawn for real (native
     * graphics, real draw traversals), so the slides run as drawn and clearing a running one ends
     * it, as on a device.
     */
    public static <V extends UiBaseView> void turnBackWhileSliding(Function<ViewGroup, V> make, Function<V, View> sliding) {
        ShadowView.setUseRealDrawTraversals(true);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout content = new FrameLayout(activity);
            activity.setContentView(content);
            V view = make.apply(content);
            View slides = sliding.apply(view);
            view.show();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            view.dismissWithAnimation();
            untilDrawn(slides);
            view.showWithAnimation();
            untilDrawn(slides);
            assertNotNull(view.getView().getParent());

            view.dismissWithAnimation();
            untilDrawn(slides);
            Animation slideOut = slides.getAnimation();
            view.showWithAnimation();
            assertNotSame(slideOut, slides.getAnimation());
        } finally {
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    /**
     * Runs the main looper a message at a time, letting time pass when none is due, until the
     * view's animation has drawn its first frame or is gone.
     */
    private static void untilDrawn(View view) {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 100 && view.getAnimation() != null && !view.getAnimation().hasStarted(); i++) {
            if (looper.isIdle()) {
                looper.idleFor(Duration.ofMillis(1));
            } else {
                looper.runOneTask();
            }
        }
    }

    /** Opens the screen of the app link, as a tapped link would, and lets the app settle. */
    public void open(String link) throws Exception {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
