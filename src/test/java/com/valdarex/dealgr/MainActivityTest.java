/*
 * Checks the main menu under Robolectric. Each test writes Game_Data preferences as needed, builds
 * MainActivity, presses or clicks its views, and then reads visibility, saved preferences, sounds
 * played and the intents the menu started. Buttons that act on release get a touch down and up
 * through Phone.press, and other views a plain performClick. started() idles the looper and takes
 * the next started intent, so each call sees only intents started since the last one. With
 * checkActivities on, Robolectric starts only intents that some activity resolves, and register()
 * supplies that activity.
 */
package com.valdarex.dealgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.zenderia.dealornodeal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same Game_Data store the menu reads and writes; tests set the saved theme and flags and
     * check them through it.
     */
    private SharedPreferences prefs;
    private MainActivity menu;

    @Before
    public void setUp() {
        Phone.setUp();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Game_Data", Context.MODE_PRIVATE);
    }

    private void open() {
        // Builds a new menu on each call, reading the preferences as they stand.
        menu = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Menu buttons act on release, as a finger lifts. */
    private void press(int id) {
        Phone.press(menu.findViewById(id));
    }

    private void click(int id) {
        menu.findViewById(id).performClick();
    }

    private boolean shown(int id) {
        return menu.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    private Intent started() {
        // Gives delayed starts 300 ms of looper time. getNextStartedActivity removes the intent it
        // returns, or gives null if there is none.
        Phone.idle(300);
        return shadowOf(menu).getNextStartedActivity();
    }

    private void register(String uri) {
        // A resolver entry for a stand-alone viewer, so that under checkActivities(true) a VIEW
        // intent for exactly this URI has an activity to go to.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.viewer";
        info.activityInfo.name = "Viewer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void playBeforeAnyThemeOpensThePickerAndTheFirstChoiceStartsTheGame() {
        open();
        press(R.id.btn_play);
        // No theme has been chosen yet, so Play shows the picker and starts nothing.
        assertTrue(shown(R.id.RL_ChooseTheme));
        assertNull(started());

        // ◀ from the starting theme gives US with the classic box look. Two ▶ reach South Africa
        // with red boxes and rand amounts, and one more reaches UK, which uses the _uk_new value
        // view.
        click(R.id.tv_left);
        assertEquals(" US ", text(R.id.tv_titleTheme));
        assertEquals(" US - $ ", text(R.id.tv_themeDisplay));
        assertTrue(shown(R.id.RL_ClassicBox));
        assertFalse(shown(R.id.RL_RedBoxes));
        click(R.id.tv_right);
        click(R.id.tv_right);
        assertEquals("South Africa", text(R.id.tv_titleTheme));
        assertEquals("R 250,000", text(R.id.tv_showValue));
        assertTrue(shown(R.id.RL_RedBoxes));
        click(R.id.tv_right);
        assertEquals("UK", text(R.id.tv_titleTheme));
        assertTrue(shown(R.id.tv_showValue_uk_new));
        assertFalse(shown(R.id.tv_showValue));

        // Choosing saves UK as theme 2 and records that a theme was chosen. Because Play opened
        // the picker, it then starts the game.
        click(R.id.LL_btnChoose);
        assertEquals(2, prefs.getInt("theme", -1));
        assertTrue(prefs.getBoolean("hasChooseTheme", false));
        assertEquals(GameActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void theSixthThemePlaysTheUsGame() {
        // Theme 5 with a choice already made: Play skips the picker and starts the separate US
        // game activity.
        prefs.edit().putBoolean("hasChooseTheme", true).putInt("theme", 5).commit();
        open();
        press(R.id.btn_play);
        assertFalse(shown(R.id.RL_ChooseTheme));
        assertEquals(USGameActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void settingsChooseTheThemeAgainWithoutStartingAGame() {
        prefs.edit().putBoolean("hasChooseTheme", true).putInt("theme", 5).commit();
        open();
        press(R.id.btn_settings);
        assertTrue(shown(R.id.RL_settings));
        // From settings, the theme item swaps the settings panel for the picker.
        click(R.id.LL_theme);
        assertFalse(shown(R.id.RL_settings));
        assertTrue(shown(R.id.RL_ChooseTheme));
        click(R.id.tv_right);
        assertEquals("CLASSIC", text(R.id.tv_titleTheme));
        // Chosen from settings, CLASSIC is saved as theme 0 and the picker closes without starting
        // a game.
        click(R.id.LL_btnChoose);
        assertEquals(0, prefs.getInt("theme", -1));
        assertFalse(shown(R.id.RL_ChooseTheme));
        assertNull(started());

        // A theme stepped to and not chosen is not played.
        click(R.id.LL_theme);
        // ◀ steps away from CLASSIC and a tap on the picker's background closes it without
        // choosing. Play therefore still starts GameActivity for theme 0 rather than the US game.
        click(R.id.tv_left);
        click(R.id.RL_ChooseTheme);
        press(R.id.btn_play);
        assertEquals(GameActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void soundsSwitchSavesMuteAndOnlyTheMutingClickIsHeard() throws ReflectiveOperationException {
        open();
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) field.get(menu));
        press(R.id.btn_settings);
        // Clears the sound from opening settings so only the switch's own click is counted.
        sounds.clearPlayed();
        click(R.id.swt_sounds);
        assertTrue(prefs.getBoolean("mute", false));
        // The muting click is heard. After unmuting no click is heard, and mute is saved as false.
        assertTrue(sounds.wasResourcePlayed(R.raw.click));
        sounds.clearPlayed();
        click(R.id.swt_sounds);
        assertFalse(prefs.getBoolean("mute", true));
        assertFalse(sounds.wasResourcePlayed(R.raw.click));
        // Home closes settings and brings back the menu buttons.
        click(R.id.tv_home);
        assertFalse(shown(R.id.RL_settings));
        assertTrue(shown(R.id.LL_buttons));
    }

    @Test
    public void shareOffersATextToSendThroughAChooser() {
        open();
        click(R.id.LL_share);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent, which carries the text to share.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheStorePage() {
        open();
        click(R.id.LL_rate);
        // Without checkActivities, Robolectric records any started intent, so the first choice, a
        // market: link to the store app, is what starts.
        assertEquals("market", started().getData().getScheme());

        // Now only resolvable intents start. Nothing handles market:, but the registered store
        // page does, so the menu falls back to the https page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        register("https://play.google.com/store/apps/details?id=com.sampledev.dealornodeal");
        click(R.id.LL_rate);
        assertEquals("https", started().getData().getScheme());
    }

    @Test
    public void privacyLinkOpensAndDoesNothingWithoutAnAppForIt() {
        open();
        click(R.id.tv_privacy);
        assertEquals("https://sampledev.example/privacy-policy.html", started().getDataString());

        // With no app registered for the privacy page, nothing starts and the click must not
        // throw.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.tv_privacy);
        assertNull(started());
    }

    @Test
    public void howToPlayOpensTheHelpAndGotItClosesIt() {
        open();
        // Help replaces the menu buttons until Got it is pressed.
        press(R.id.btn_how_to_play);
        assertTrue(shown(R.id.RL_help));
        assertFalse(shown(R.id.LL_buttons));
        press(R.id.btn_got_it);
        assertFalse(shown(R.id.RL_help));
        assertTrue(shown(R.id.LL_buttons));
    }

    @Test
    public void theBannerIsRequestedAndTheRemoveAdsFlagsHideThePanelAndTheBanner() {
        open();
        // With no flags, the ad view has a background, the remove-ads button stays gone and the
        // remove-pop-ups panel shows.
        assertNotNull(menu.findViewById(R.id.adView).getBackground());
        assertEquals(View.GONE, menu.findViewById(R.id.btn_remove_ads).getVisibility());
        assertTrue(shown(R.id.LL_Rem_PopUps));

        // Both removal flags, read by a freshly built menu, must hide that panel and the banner
        // view.
        prefs.edit().putBoolean("RemovedPopUps", true).putBoolean("RemovedFullAds", true).commit();
        open();
        assertEquals(View.GONE, menu.findViewById(R.id.LL_Rem_PopUps).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.adView).getVisibility());
    }
}
