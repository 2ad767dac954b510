package com.iqiyi.lemon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.StandIns;

/**
 * The start: runs the app in its host as a user would.
 *
 *   mvn -q test -Dtest=Start [-Duri=iqiyilemon://host?params] [-Dtap=text,text...]
 *
 * Starts the stand-in servers, lets Robolectric create LemonApplication from the manifest and
 * launches the manifest's launcher, or with -Duri a VIEW intent of that URI (a tapped link). After
 * the app settles it taps each -Dtap text in turn ("hint=value" types the value into the field
 * with that hint), then prints the activity in front, its fragments and the texts on screen, and
 * writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppHost.ShownTextureView.class)
public class Start {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        String uri = System.getProperty("uri", "");
        Intent intent = uri.isEmpty() ? host.launcher() : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        host.start(intent);
        for (String text : System.getProperty("tap", "").split(",")) {
            if (!text.trim().isEmpty()) {
                System.out.println(host.tap(text.trim()) ? "tapped: " + text.trim() : "not on screen: " + text.trim());
            }
        }
        Activity top = host.top();
        System.out.println("activity: " + (top == null ? "none" : top.getClass().getName()));
        for (String fragment : host.fragments()) {
            System.out.println("fragment: " + fragment);
        }
        for (Dialog dialog : host.dialogs()) {
            System.out.println("dialog: " + dialog.getClass().getName());
        }
        for (String text : host.texts()) {
            System.out.println("text: " + text.replace('\n', ' '));
        }
        if (top != null) {
            File file = new File("target/screen.png");
            host.screenshot(file);
            System.out.println("screenshot: " + file.getAbsolutePath());
        }
    }
}
