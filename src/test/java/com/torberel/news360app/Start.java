package com.torberel.news360app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberel.news360app.controller.launcher.IntentLauncher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The host's part of a start (mvn -B test -Dtest=Start): starts the stub server, sends the
 * launcher intent, starts each activity the app asks for until the main screen shows, then prints
 * the screen's title and visible texts and writes a picture of its window to target/screens/
 * (surefire runs Robolectric's native graphics).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Activity screen = launch("MainActivity", 30);
        System.out.println("screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        for (String text : visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        System.out.println("picture: " + screenshot(screen, "start").getPath());
    }

    /**
     * Sends the launcher intent and follows every activity start, as the system would, until an
     * activity whose class is named screenClass is resumed.
     */
    public static Activity launch(String screenClass, int seconds) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, IntentLauncher.class.getName());
        return follow(Robolectric.buildActivity(IntentLauncher.class, intent).setup().get(), screenClass, seconds);
    }

    /** Follows the activity starts from the given activity on, until screenClass is resumed. */
    public static Activity follow(Activity activity, String screenClass, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!activity.getClass().getSimpleName().equals(screenClass)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + screenClass + " after " + activity.getClass().getSimpleName()
                        + " showing " + visibleTexts(activity.getWindow().getDecorView()));
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                // the app's clock moves with the host's
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
                continue;
            }
            activity = start(next);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
