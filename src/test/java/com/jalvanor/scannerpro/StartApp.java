package com.jalvanor.scannerpro;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The start harness (README, Run), not a test: starts the app from the manifest's launcher intent
 * (and over it the activity named by -Dstart.activity, under the same intent with the extras
 * -Dstart.extra.NAME=VALUE, a whole number as an int), grants the permissions the manifest asks
 * for, drives the activity to resumed, writes its window to target/start-NAME.png and prints the
 * activity and the texts on screen. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // With no matching activity this returns null, and the assert below stops the run with a
        // message.
        ResolveInfo launcher = pm.resolveActivity(intent, 0);
        assertNotNull("no launcher activity in the manifest", launcher);

        // requestedPermissions is null when the manifest asks for none.
        String[] permissions = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) {
            shadowOf(app).grantPermissions(permissions);
        }

        // a phone's external storage is mounted; screen frames run only as the clock moves here, since
        // an endlessly repeating animation would keep the looper from ever going idle
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowChoreographer.setPaused(true);
        // the launcher activity first, so the app is set up as once opened; a named one over it
        Activity activity = start(new Intent(intent).setComponent(new ComponentName(app, launcher.activityInfo.name)));
        // The empty default means only the launcher activity is started.
        String name = System.getProperty("start.activity", "");
        if (!name.isEmpty()) {
            // Reuses the launcher intent, keeping its action, category and package; the component
            // decides which activity opens.
            intent.setComponent(new ComponentName(app, name));
            for (String key : System.getProperties().stringPropertyNames()) {
                // Every system property with this prefix becomes an extra.
                if (key.startsWith("start.extra.")) {
                    String value = System.getProperty(key);
                    // An optional minus sign then digits counts as a whole number. A value past
                    // int range, such as 3000000000, makes parseInt throw.
                    if (value.matches("-?[0-9]+")) {
                        // 12 is the length of "start.extra.", so the rest of the key is the extra
                        // name.
                        intent.putExtra(key.substring(12), Integer.parseInt(value));
                    } else {
                        intent.putExtra(key.substring(12), value);
                    }
                }
            }
            // Started as a second activity; the launcher activity is not finished.
            activity = start(intent);
        }

        View window = activity.getWindow().getDecorView();
        // Robolectric's window never draws, so its drawing clock stays at 0 and view animations
        // would be drawn at their first frame: set it to now.
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(window);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(info, SystemClock.uptimeMillis());
        // createBitmap throws when the window has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist.
        File png = new File("target/start-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        StringBuilder texts = new StringBuilder();
        collectTexts(window, texts);
        System.out.println("activity: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : " (resumed)"));
        System.out.println("window:   " + png.getPath());
        System.out.print("texts on screen:\n" + texts);
    }

    /** Drives the activity of the intent to resumed and lets 3 seconds of posted work and frames run. */
    private static Activity start(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // 30 steps of 100 ms give 3 seconds. Real sleeping gives background threads time;
        // advancing the clock lets delayed posts and frames become due.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
