package com.iqiyi.lemon;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Does the device's part for the app under Robolectric, and no more: starts the activities that
 * the app starts (resolved from the manifest), finishes those that finish, hands results back,
 * creates the services that the app starts and answers later binds with their binders, answers
 * permission requests as a user who allows them, and runs the main looper, letting time pass,
 * until the app settles. As the display and the decoder, it gives a TextureView its surface (in
 * test classes that run with @Config(shadows = AppHost.ShownTextureView.class)) and Robolectric's
 * MediaPlayer the facts of each video it is given.
 */
public class AppHost {

    /**
     * The display's part, which the host has no renderer for: a TextureView gets its surface when
     * it is attached to a shown window.
     */
    @Implements(TextureView.class)
    public static class ShownTextureView extends ShadowView {
        @RealObject
        private TextureView view;
        private SurfaceTexture texture;

        @Implementation
        protected void onAttachedToWindow() {
            reflector(TextureViewReflector.class, view).onAttachedToWindow();
            texture = new SurfaceTexture(0);
            if (view.getSurfaceTextureListener() != null) {
                view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 360);
            }
        }

        @Implementation
        protected SurfaceTexture getSurfaceTexture() {
            return texture;
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onAttachedToWindow();
    }

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity requester;
        final Intent intent;

        Entry(ActivityController<? extends Activity> controller, Activity requester, Intent intent) {
            this.controller = controller;
            this.requester = requester;
            this.intent = intent;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private ShadowActivity.PermissionsRequest answered;
    private final List<Intent> outside = new ArrayList<>();

    /** The decoder's part: each video the app's MediaPlayer is given plays for 10 s. */
    public AppHost() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource video) {
                return new ShadowMediaPlayer.MediaInfo(10000, 0);
            }
        });
    }

    /** The activities of other apps that the app started (not started here), oldest first. */
    public List<Intent> outside() {
        return outside;
    }

    /** The launcher intent of the manifest. */
    public Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the activity of the intent, as the system would, and lets the app settle. */
    public Activity start(Intent intent) throws Exception {
        launch(intent, null);
        settle();
        return top();
    }

    /** The activity in front, or null. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Runs the main looper, 100 ms of the app's time a step, also waiting for the app's network
     * threads, until nothing has changed for 2 s of the app's time (at most 30 s).
     */
    public void settle() throws Exception {
        int quiet = 0;
        for (int step = 0; step < 300 && quiet < 20; step++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = startServices() | finishFinished() | startStarted() | answerPermissions();
            quiet = changed ? 0 : quiet + 1;
            Thread.sleep(15);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Clicks the first shown view, in a shown dialog or the front activity, with this text; with
     * "hint=value", types the value into the first shown field with that hint.
     */
    public boolean tap(String text) throws Exception {
        int eq = text.indexOf('=');
        for (View root : roots()) {
            View view = find(root, eq > 0 ? text.substring(0, eq) : text, eq > 0);
            if (view != null) {
                if (eq > 0) {
                    ((TextView) view).setText(text.substring(eq + 1));
                } else {
                    // The text may sit inside the clickable view.
                    while (!view.isClickable() && view.getParent() instanceof View) {
                        view = (View) view.getParent();
                    }
                    view.performClick();
                }
                settle();
                return true;
            }
        }
        return false;
    }

    /**
     * Touches the middle of the first shown view with this text in the front activity, as a
     * finger would: whatever view lies on top there takes the tap.
     */
    public boolean touch(String text) throws Exception {
        View decor = top().getWindow().getDecorView();
        View view = find(decor, text, false);
        if (view == null) {
            return false;
        }
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f;
        float y = xy[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        return true;
    }

    /** The texts shown now: dialogs in front first, then the front activity, then the last toast. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            collect(root, texts);
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && !shadowOf(toast).isCancelled()) {
            String text = ShadowToast.getTextOfLatestToast();
            if (text != null && !text.isEmpty()) {
                texts.add(text);
            } else if (toast.getView() != null) {
                collect(toast.getView(), texts);
            }
        }
        return texts;
    }

    /** The dialogs shown now. */
    public List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** The fragments of the front activity, nested ones indented. */
    public List<String> fragments() {
        List<String> names = new ArrayList<>();
        if (top() instanceof FragmentActivity) {
            fragments(((FragmentActivity) top()).getSupportFragmentManager(), "", names);
        }
        return names;
    }

    /** Draws the front activity and the dialogs over it into a PNG file. */
    public void screenshot(File file) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : dialogs()) {
            dialog.getWindow().getDecorView().draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void launch(Intent intent, Activity requester) throws Exception {
        Class<? extends Activity> type = resolve(intent);
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // answered by answerPermissions()
        }
        if (type == null) {
            System.out.println("(outside the app, not started: " + intent + ")");
            outside.add(intent);
            return;
        }
        if (!stack.isEmpty() && top().getClass() == type && !top().isFinishing() && singleTop(intent, type)) {
            // A single-top activity in front gets the intent itself.
            stack.get(stack.size() - 1).controller.newIntent(new Intent(intent));
            return;
        }
        Entry below = stack.isEmpty() || top().isFinishing() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.controller.pause().stop();
        }
        // A copy, as the system hands over: Robolectric sets the component on it, and the requester's
        // record of the intent must stay as it was.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, new Intent(intent)).create();
        if (controller.get().isFinishing()) {
            // Finished in its onCreate: destroyed without being started or shown, its result goes
            // back and the activity below comes back.
            controller.destroy();
            if (requester != null) {
                shadowOf(requester).receiveResult(intent, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
            }
            if (below != null) {
                below.controller.start().resume();
            }
            return;
        }
        stack.add(new Entry(controller.start().postCreate(null).resume().visible().topActivityResumed(true), requester, intent));
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> resolve(Intent intent) throws Exception {
        String name = null;
        if (intent.getComponent() != null) {
            if (app.getPackageName().equals(intent.getComponent().getPackageName())) {
                name = intent.getComponent().getClassName();
            }
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null && info.activityInfo != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                name = info.activityInfo.name;
            }
        }
        return name == null ? null : (Class<? extends Activity>) Class.forName(name);
    }

    private boolean singleTop(Intent intent, Class<? extends Activity> type) throws Exception {
        return (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || app.getPackageManager().getActivityInfo(new ComponentName(app, type), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
    }

    private boolean startStarted() throws Exception {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult forResult = shadowOf(app).peekNextStartedActivityForResult();
            Activity requester = null;
            if (forResult != null && forResult.intent == next) {
                shadowOf(app).getNextStartedActivityForResult();
                requester = top();
            }
            launch(next, requester);
            changed = true;
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private boolean startServices() throws Exception {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = next.getComponent();
            if (component == null || !app.getPackageName().equals(component.getPackageName())) {
                System.out.println("(outside the app, not started: " + next + ")");
                continue;
            }
            ServiceController<? extends Service> controller = services.get(component.getClassName());
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(component.getClassName()), next).create();
                services.put(component.getClassName(), controller);
                IBinder binder = controller.get().onBind(next);
                if (binder != null) {
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, binder);
                }
            }
            controller.startCommand(0, ++startId);
            changed = true;
        }
        return changed;
    }

    private boolean finishFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (activity.isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                entry.controller.pause().stop().destroy();
                stack.remove(i);
                if (entry.requester != null) {
                    shadowOf(entry.requester).receiveResult(entry.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).controller.start().resume();
                }
                changed = true;
            }
        }
        return changed;
    }

    private boolean answerPermissions() {
        Activity activity = top();
        if (activity == null) {
            return false;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered || request.requestedPermissions.length == 0) {
            return false;
        }
        answered = request;
        // The system's permission dialog covers the activity while the user answers.
        ActivityController<? extends Activity> controller = stack.get(stack.size() - 1).controller;
        controller.pause();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();
        return true;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = dialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static View find(View view, String text, boolean hint) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(hint ? ((TextView) view).getHint() : ((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void fragments(FragmentManager manager, String indent, List<String> names) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                names.add(indent + fragment.getClass().getName() + (fragment.isVisible() ? "" : " (hidden)"));
                fragments(fragment.getChildFragmentManager(), indent + "  ", names);
            }
        }
    }
}
