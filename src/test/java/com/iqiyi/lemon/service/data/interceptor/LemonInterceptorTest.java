/*
 * Tests LemonInterceptor two ways: through LemonApi's Retrofit callback, and through a bare
 * OkHttpClient that carries only the interceptor. The bare client talks to two handlers registered
 * once for the class. A static counter counts every hit on either handler, so each probe resets it
 * before its request and then reads how many attempts the interceptor made.
 */
package com.iqiyi.lemon.service.data.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.ui.cert.bean.CollegesBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Callback;
import standin.StandIns;
import standin.UserServer;

/**
 * Every backend call goes through LemonInterceptor: signed (a GET's query included) with the
 * device token, and tried up to three times while it fails.
 */
@RunWith(RobolectricTestRunner.class)
public class LemonInterceptorTest {

    /**
     * Static because the handlers registered in servers() are static lambdas; it is shared by both
     * probe paths and is never reset between tests.
     */
    private static final AtomicInteger attempts = new AtomicInteger();

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
        // Hits 1 and 2 get 503, and hit 3 counts up to 3, which is not below 3, so it gets "fine";
        // the request succeeds only if a third attempt is made.
        StandIns.handle("lemon-api.example", "GET", "/probe/flaky", req ->
                attempts.incrementAndGet() < 3 ? StandIns.Reply.json(503, "busy") : "fine");
        StandIns.handle("lemon-api.example", "GET", "/probe/down", req -> {
            attempts.incrementAndGet();
            return StandIns.Reply.json(503, "busy");
        });
    }

    @Test
    public void getWithQueryIsSignedAndCarriesTheDeviceToken() throws Exception {
        UserServer.college(10001, "北京大学", 11, "北京");
        final AtomicReference<retrofit2.Response<CollegesBean>> answer = new AtomicReference<>();
        LemonApi.getInstance().getColleges(11, new Callback<CollegesBean>() {
            @Override
            public void onResponse(Call<CollegesBean> call, retrofit2.Response<CollegesBean> response) {
                answer.set(response);
            }

            @Override
            public void onFailure(Call<CollegesBean> call, Throwable t) {
                fail(String.valueOf(t));
            }
        });
        // Polls for up to 100 rounds of 50 ms real sleep, advancing the main looper 100 ms each
        // round so the Retrofit callback posted to it can run.
        for (int i = 0; i < 100 && answer.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(200, answer.get().code());
        assertTrue(answer.get().body().getCollegeNames().contains("北京大学"));
    }

    @Test
    public void failedAttemptsAreRetriedThreeTimesInAll() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new LemonInterceptor()).build();

        // Reset, because the flaky handler's answer depends on the count starting at zero.
        attempts.set(0);
        try (Response response = client.newCall(new Request.Builder().url("https://lemon-api.example/probe/flaky").build()).execute()) {
            assertEquals(200, response.code());
            // Exactly 3: no attempt follows the successful one.
            assertEquals(3, attempts.get());
        }

        attempts.set(0);
        try (Response response = client.newCall(new Request.Builder().url("https://lemon-api.example/probe/down").build()).execute()) {
            // After three 503s the interceptor hands back the last response instead of throwing.
            assertEquals("the last refusal comes back", 503, response.code());
            assertEquals(3, attempts.get());
        }

        try {
            // Nothing listens here, so each attempt fails to connect and the failure must surface
            // as an IOException.
            client.newCall(new Request.Builder().url("https://lemon-api.example:1/probe/flaky").build()).execute();
            fail("no attempt reached a server");
        } catch (IOException expected) {
        }
    }
}
