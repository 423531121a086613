/*
 * Starts one activity under Robolectric, lets it run for about two seconds, then saves a PNG of
 * its window and prints every visible text. The activity class is read from the intent's
 * component, whether that intent is the launch intent or one built from the launch.activity
 * property. printTexts walks the view tree only after the screenshot has been drawn.
 */
package com.android.aluaide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric: the launcher activity, or the one named by -Dlaunch.activity.
 * Writes target/screenshots/CLASS.png (the full class name, so each start keeps its own file) and
 * prints the texts on screen. Not a *Test class, so
 * `mvn test` skips it; run it with `mvn test -Dtest=LaunchApp [-Dlaunch.activity=CLASS]`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String cls = System.getProperty("launch.activity", "");
        // An empty launch.activity means the app's launcher entry. Any other value must be a full
        // class name inside the app's package.
        Intent intent = cls.isEmpty()
                ? ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())
                : new Intent().setComponent(new ComponentName(ctx, cls));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Two seconds of wall time spent in rounds. Each round advances the paused main looper by
        // 50 ms and then sleeps 20 ms, so work posted back from real background threads can land
        // before the screenshot.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        View decor = activity.getWindow().getDecorView();
        // With the w360dp-h640dp-xhdpi qualifier the decor lays out at 720×1280 pixels. A zero
        // width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots", type.getName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("LAUNCHED " + type.getName() + " -> " + out.getAbsolutePath());
        printTexts(decor);
    }

    private static void printTexts(View view) {
        // INVISIBLE and GONE views are skipped together with their whole subtree. The others print
        // depth-first, in child order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) System.out.println("TEXT " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
