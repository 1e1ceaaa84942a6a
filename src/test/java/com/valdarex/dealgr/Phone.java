package com.valdarex.dealgr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The host: plays the phone under Robolectric. It starts the app from its launcher activity and
 * lets the main looper run until the main menu is in front, printing each screen it reaches.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    /**
     * The host's part of playing media: tells Robolectric's media player about each sound. An hour
     * long, so that looping music does not pile up replays on the main looper.
     */
    public static void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    }

    /** Starts the screen that the intent names, as the phone does. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("Screen: " + screen.getSimpleName());
        return activity;
    }

    /** Starts the app from the launcher, as a tap on its icon does. */
    public static Activity launch() throws ClassNotFoundException {
        setUp();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        return start(main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
    }

    /** Lets the main looper run for the given time, as the phone's clock moves on. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger's press on the view: down, then up. */
    public static void press(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Lets the main looper run until the activity starts the next screen, then starts it. */
    public static Activity next(Activity activity) throws ClassNotFoundException {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null) {
            idle(100);
        }
        return start(next);
    }

    @Test
    public void run() throws ClassNotFoundException {
        Activity screen = launch();
        while (!(screen instanceof MainActivity)) {
            screen = next(screen);
        }
    }
}
