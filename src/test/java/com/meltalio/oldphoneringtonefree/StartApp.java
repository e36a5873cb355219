/*
 * Walks the app screen by screen. It resolves the launcher activity from the package manager,
 * builds it, advances the main looper four seconds, and writes that screen. The activity it
 * started next becomes the following screen, up to five in all. Each screen is rendered into a
 * fixed 480 by 800 view tree. That tree is saved as a numbered PNG, and as a text file of its
 * visible text in depth-first order.
 */
package com.meltalio.oldphoneringtonefree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app in Robolectric, its host here, from the manifest's launcher activity, lets each
 * screen run its course, and writes what each screen shows (visible text, and a PNG) to
 * target/screens/. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The shadow player needs each source's length before any screen plays a sound.
        TestSupport.install();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // Reuses the launcher intent, pointed at the first resolved activity; with no launcher
        // activity, get(0) throws.
        Intent next = launcher.setClassName(app, found.get(0).activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        // Stops after five screens, or as soon as no activity was started; a started intent
        // without a component also ends the walk.
        for (int screen = 1; next != null && next.getComponent() != null && screen <= 5; screen++) {
            // Loads the activity class named by the intent; a class that is not an Activity throws
            // a ClassCastException.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // Four seconds outlasts the splash screen's 3000 ms offline delay, so timed moves to
            // the next screen happen before the capture.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            String name = screen + "-" + type.getSimpleName();
            write(activity.getWindow().getDecorView(), new File(dir, name));
            System.out.println("Screen " + name + " written to " + dir.getAbsolutePath());
            // Takes the activity the last screen started; null ends the loop.
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void write(View root, File base) throws Exception {
        // Measures at exactly 480 by 800 so every screen renders at the same size, whatever the
        // host display.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Writes "<n>-<Activity>.png" and "<n>-<Activity>.txt" side by side under target/screens.
        try (FileOutputStream out = new FileOutputStream(base.getPath() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(base.getPath() + ".txt", "UTF-8")) {
            texts(root, out);
        }
    }

    private static void texts(View view, PrintWriter out) {
        // INVISIBLE and GONE views are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; nested groups are visited depth-first, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
