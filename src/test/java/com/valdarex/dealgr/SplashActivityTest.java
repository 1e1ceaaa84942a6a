package com.valdarex.dealgr;

import static com.valdarex.dealgr.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Waits until just before the menu is due, then checks the menu comes at that time. */
    private static void assertMenuAfter(long millis) throws ClassNotFoundException {
        Activity splash = Phone.launch();
        assertEquals(SplashActivity.class, splash.getClass());
        idle(millis - 100);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idle(100);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withAdsTheMenuFollowsTheCountdownAndTheAppOpenAd() throws ClassNotFoundException {
        // 5 s countdown, the ad is shown and closed at once, then the menu 1 s later.
        assertMenuAfter(6000);
    }

    @Test
    public void withAdsRemovedTheMenuComesAfterSixAndAHalfSeconds() throws ClassNotFoundException {
        RuntimeEnvironment.getApplication().getSharedPreferences("Game_Data", Context.MODE_PRIVATE)
                .edit().putBoolean("RemovedFullAds", true).commit();
        assertMenuAfter(6500);
    }
}
