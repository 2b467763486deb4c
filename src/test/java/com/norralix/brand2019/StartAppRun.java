/*
 * Builds SplashScreenActivity, then follows up to five screens: for each one it polls for the next
 * started activity and builds that activity from its intent, printing the class of each screen it
 * reaches. It then lays out the last screen's window at 1080x1920, draws it into a bitmap and
 * saves that bitmap as a PNG. NATIVE graphics mode makes Robolectric draw real pixels, so the
 * screenshot is not blank.
 */
package com.norralix.brand2019;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/** Run by StartApp: the app from SplashScreenActivity on, following the screens it opens. */
@RunWith(NorralixTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppRun {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        System.out.println("Screen: " + activity.getClass().getName());
        for (int hop = 0; hop < 5; hop++) {
            Intent next = null;
            // Each of up to 200 polls advances the main looper 50 ms and sleeps 20 ms of real
            // time, which lets work on other threads, such as network calls, finish. That allows
            // about 10 s of looper time per screen.
            for (int i = 0; i < 200 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
                next = shadowOf(activity).getNextStartedActivity();
            }
            // When no screen starts within the polls, the current screen is taken as the last one
            // and is the one drawn.
            if (next == null) {
                break;
            }
            // The next class comes from the intent's component, so only explicit intents can be
            // followed.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // Building with the intent passes its extras to the new screen, as a real start would.
            activity = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("Screen: " + type.getName());
        }
        // Gives the last screen half a second of looper time to settle before it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out at exactly the bitmap's size makes the view tree fill the
        // 1080x1920 bitmap drawn below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Overwrites target/start-screen.png on each run; the target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }
}
