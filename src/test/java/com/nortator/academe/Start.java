/*
 * Runs the app as a user starting it would, one screen after another: open builds each started
 * activity and shoots it at once, settle lets it work, and the loop follows the next started
 * intent until an activity starts none, whose settled state is shot again. Every screen is drawn
 * from its window's decor view into target/start, numbered in the order shown.
 */
package com.nortator.academe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.kf5.sdk.system.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): the host's part. Starts the API stand-in server (the help desk's
 * too), opens the app from the manifest's MAIN/LAUNCHER intent, lets it run, follows each screen
 * it starts and writes a PNG of each screen to target/start/. Not a *Test, so `mvn test` leaves it
 * out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    private final File out = new File("target/start");
    /**
     * Counts the shots so file names sort in the order taken, such as 03-HomeActivity.png for the
     * third.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        SPUtils.init(RuntimeEnvironment.getApplication());
        // The help desk SDK reads its address from its own preferences, so it is pointed at the
        // test server's /kf5 path.
        SPUtils.saveHelpAddress(TestServer.start().base() + "/kf5");
        out.mkdirs();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = open(intent);
        while (true) {
            settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                shoot(activity);
                return;
            }
            activity = open(next);
        }
    }

    private Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        shoot(activity);
        return activity;
    }

    /** Two seconds of the app's time, with the server's answers let in. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            // Each of the 20 rounds moves the looper 100 ms and then sleeps 50 ms of real time, so
            // answers from network threads can be posted between steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private void shoot(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The qualifiers, 360 by 640 dp at 2 px per dp, give a 720 by 1280 pixel screen.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(out, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + file.getPath());
    }
}
