/*
 * Drives GameActivity under Robolectric the way the menu and a player would. start() writes the
 * saved theme and flags, builds the activity and lets its startup run. The helpers then press only
 * views that are shown and enabled, while Phone.idle moves the main looper's clock past each
 * animation. Expected screen text comes from the amount tables, which amounts() picks and formats
 * per theme. The private fields dealGame, mInterstitialAd, soundPool and mediaPlayer are read by
 * reflection to pick boxes by value and to watch ads and sound. choose, open, bankerCalls,
 * playToEnd and playAgain build on each other, so playGame runs a whole round from box choice to
 * the next game's chooser.
 */
package com.valdarex.dealgr;

import static com.valdarex.dealgr.Phone.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.zenderia.dealornodeal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.listeners.OnParticleSystemUpdateListener;

/** Plays GameActivity as the menu starts it and as a user presses it. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Ids of the 22 board labels in rising order of amount, so index k is both an amount's rank
     * and its label. UK games use the same ids with _uk appended (see label).
     */
    static final List<String> LABELS = Arrays.asList("btn001", "btn1", "btn2", "btn5", "btn10", "btn20", "btn50", "btn100", "btn250",
            "btn500", "btn750", "btn1000", "btn5000", "btn7500", "btn10000", "btn25000", "btn50000", "btn75000", "btn100000",
            "btn150000", "btn200000", "btn250000");
    /**
     * Amount texts before currency, one per rank, used by themes 1 and 3. MAPPED serves themes 0
     * and 4. UK serves theme 2 and already carries its symbols, so it is not formatted.
     */
    static final String[] PLAIN = "0.01 1 2 5 10 20 50 100 250 500 750 1,000 5,000 7,500 10,000 25,000 50,000 75,000 100,000 150,000 200,000 250,000".split(" ");
    static final String[] MAPPED = "0.01 1 5 10 25 50 75 100 300 500 750 1,000 5,000 10,000 25,000 50,000 75,000 100,000 300,000 500,000 750,000 1,000,000".split(" ");
    static final String[] UK = "1p 10p 50p £1 £5 £10 £50 £100 £250 £500 £750 £1,000 £2,000 £3,000 £4,000 £5,000 £7,500 £10,000 £25,000 £50,000 £75,000 £100,000".split(" ");
    /** How each menu theme 0-4 writes an amount. */
    static final String[] FORMAT = {"%s $", "R %s", "£%s", "%s €", "%s"};
    /**
     * Counts of opened boxes after which the banker calls. The position in this list plus one is
     * the offer round, so the call after the 11th opened box is round 3.
     */
    static final List<Integer> BANKER_TURNS = Arrays.asList(5, 8, 11, 14, 17, 19, 20);

    /**
     * State of the current game, replaced by each start(). theme picks the tables and the UK view
     * names. adsShown and confetti are counters raised by the ad and confetti callbacks.
     */
    ActivityController<GameActivity> controller;
    GameActivity a;
    int theme;
    int adsShown, confetti;

    @Before
    public void setUp() {
        Phone.setUp();
    }

    void start(int theme, String... flags) {
        this.theme = theme;
        // Clearing first keeps flags from an earlier start() in the same test from carrying over.
        // commit() writes synchronously, so the activity reads the theme and flags when it is
        // created.
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("Game_Data", Context.MODE_PRIVATE)
                .edit().clear().putInt("theme", theme);
        for (String flag : flags) e.putBoolean(flag, true);
        e.commit();
        // setup() takes the activity through create, start and resume. The idle afterwards lets
        // work posted during startup run before the first tap.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        a = controller.get();
        idle(1000);
    }

    /**
     * Reads a private field of the running GameActivity by name, and throws if GameActivity
     * declares no such field.
     */
    Object field(String name) throws Exception {
        java.lang.reflect.Field f = GameActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(a);
    }

    View view(String name) {
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    /** Text of the named view, or in a UK game of the `_uk_new` view it swaps in, where there is one. */
    String text(String name) {
        // For other themes, or when the lookup finds no _uk_new view, v is null and the plain view
        // is read.
        View v = theme == 2 ? view(name + "_uk_new") : null;
        return ((TextView) (v != null ? v : view(name))).getText().toString();
    }

    String label(int k) {
        return LABELS.get(k) + (theme == 2 ? "_uk" : "");
    }

    int visibility(String name) {
        return view(name).getVisibility();
    }

    /** A tap as a user makes it: only on a view that is on screen and enabled. */
    View tap(String name) {
        View v = view(name);
        // Fails with the view's name as message. A press on a hidden or disabled view is caught
        // here instead of firing a click a user could not make.
        assertTrue(name, v.isShown() && v.isEnabled());
        return v;
    }

    void press(String name) {
        Phone.press(tap(name));
    }

    List<String> amounts() {
        // Example: theme 1 maps PLAIN's 250,000 through "R %s" to "R 250,000". Theme 4 passes
        // MAPPED's 1,000,000 through "%s" unchanged. The list index is the amount's rank.
        String[] table = theme == 2 ? UK : theme == 0 || theme == 4 ? MAPPED : PLAIN;
        return Arrays.stream(table).map(s -> theme == 2 ? s : String.format(FORMAT[theme], s)).toList();
    }

    DealGame game() throws Exception {
        return (DealGame) field("dealGame");
    }

    /** The number of the box that holds the rank-th smallest amount. */
    int boxOfRank(int rank) throws Exception {
        DealGame g = game();
        // Sorts box numbers 1 to 22 by the value DealGame placed in each and returns the one at
        // the 0-based rank. Rank 0 is the box with the smallest amount and rank 21 the largest.
        return IntStream.rangeClosed(1, 22).boxed()
                .sorted(Comparator.comparingDouble(n -> g.getDealBoxByNum(n, false).getBoxValue())).toList().get(rank);
    }

    /** Picks box n with ◀ and ▶ (from box 1, ◀ wraps to 22) and presses Choose. */
    void choose(int n) {
        press("tv_left");
        // Checks the wrap from 1 to 22 first. From 22, n % 22 presses of ▶ reach n, so box 5 takes
        // five presses and box 22 none.
        assertEquals("22", text("tv_choose_box_num"));
        for (int i = 0; i < n % 22; i++) press("tv_right");
        assertEquals("" + n, text("tv_choose_box_num"));
        press("tv_btnChoose");
        assertEquals(View.GONE, visibility("RL_Box" + n));
        assertEquals("" + n, text("tv_myBoxNumber"));
        // The chosen box's amount shows in tv_myValue, and the copy on the deal panel must match
        // it.
        assertEquals(text("tv_myValue"), text("tv_myValueSurr"));
    }

    /** Opens box n, checks what it shows and that its label leaves; returns the amount's rank. */
    int open(int n) {
        tap("RL_Box" + n).performClick();
        assertEquals(View.GONE, visibility("RL_Box" + n));
        // The shown amount's position in amounts() is its rank. -1 means the text matches no
        // amount of this theme, which the next assertion reports.
        int k = amounts().indexOf(text("tv_showEarned"));
        assertTrue(text("tv_showEarned"), k >= 0);
        // In UK games the reveal's background marks the lower 11 amounts (ranks 0 to 10) blue and
        // the upper 11 red.
        if (theme == 2)
            assertEquals(k <= 10 ? R.drawable.box_value_blue_new_uk : R.drawable.box_value_red_new_uk,
                    shadowOf(view("tv_showEarned_uk_new").getBackground()).getCreatedFromResId());
        assertTrue(view(label(k)).isShown());
        // The label is still on screen just after the reveal and gone once 4.2 seconds of looper
        // time have passed.
        idle(4200);
        assertEquals(View.GONE, visibility(label(k)));
        return k;
    }

    /** After a banker turn: the call comes, and the offer is DealGame's for this round. */
    void bankerCalls(int round) throws Exception {
        // Waits out the reveal so the banker panel has appeared before it is checked.
        idle(4500);
        assertEquals(View.VISIBLE, visibility("RL_BankerDeal"));
        // The offer is printed with US grouping, so 12345 becomes 12,345. It is then wrapped in
        // the theme's format, giving "12,345 €" for theme 3 or "£12,345" for theme 2.
        String offer = String.format(java.util.Locale.US, "%,d", game().getBankerOffer(round));
        assertEquals(String.format(FORMAT[theme], offer), text("tv_showDeal"));
    }

    /** Counts the interstitials shown from now on (the ad now loaded is the one the game shows next). */
    void watchAd() throws Exception {
        InterstitialAd ad = (InterstitialAd) field("mInterstitialAd");
        // With no ad loaded, for example when a removal flag is set, no callback is attached and
        // adsShown does not change.
        if (ad != null) ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                adsShown++;
            }
        });
    }

    /** Opens every other box, turning the banker down, up to the game over screen. */
    void playToEnd(int mine, boolean watchAd) throws Exception {
        // turn counts opened boxes. With 22 boxes and one kept, there are 21 to open.
        int turn = 0;
        for (int n = 1; n <= 22; n++) {
            if (n == mine) continue;
            // The 21st opening ends the game, so it skips open()'s label checks. The callback is
            // attached 3 s in, on the ad held at that moment, and the last 3.1 s let the game over
            // screen come up.
            if (++turn == 21) {
                tap("RL_Box" + n).performClick();
                idle(3000);
                if (watchAd) watchAd();
                idle(3100);
                break;
            }
            open(n);
            // After the 5th, 8th, 11th, 14th, 17th, 19th and 20th box the banker is turned down,
            // and the panel must close within 400 ms.
            if (BANKER_TURNS.contains(turn)) {
                bankerCalls(BANKER_TURNS.indexOf(turn) + 1);
                press("tv_decline");
                idle(400);
                assertEquals(View.GONE, visibility("RL_BankerDeal"));
            }
        }
        assertEquals(View.VISIBLE, visibility("RL_G_O_ShowMyBox"));
    }

    void playAgain(String button) {
        press(button);
        idle(1000);
        // A fresh game shows all 22 boxes and all 22 amount labels again, with the chooser back at
        // box 1.
        for (int i = 1; i <= 22; i++) assertEquals(View.VISIBLE, visibility("RL_Box" + i));
        for (int k = 0; k < 22; k++) assertEquals(View.VISIBLE, visibility(label(k)));
        assertEquals(View.VISIBLE, visibility("RL_ChooseTeam"));
        assertEquals("1", text("tv_choose_box_num"));
    }

    /** Plays a whole game keeping the box of the given rank, then plays again. */
    void playGame(int rank) throws Exception {
        int mine = boxOfRank(rank);
        // Reset before the game so only particle systems started in this game are counted.
        confetti = 0;
        ((KonfettiView) view("viewKon")).setOnParticleSystemUpdateListener(new OnParticleSystemUpdateListener() {
            @Override
            public void onParticleSystemStarted(KonfettiView v, ParticleSystem s, int active) {
                confetti++;
            }

            @Override
            public void onParticleSystemEnded(KonfettiView v, ParticleSystem s, int active) {
            }
        });
        choose(mine);
        assertEquals(amounts().get(rank), text("tv_myValue"));
        playToEnd(mine, false);
        // At game over every amount label is gone, including the kept box's.
        for (int k = 0; k < 22; k++) assertEquals(label(k), View.GONE, visibility(label(k)));
        assertEquals("" + mine, text("tv_myBoxNumber"));
        // Ranks 20 and 21, the two largest amounts, count as a win. Only then does the title read
        // CONGRATULATIONS, the small title name the kept amount, and exactly one confetti system
        // start.
        boolean win = rank >= 20;
        assertEquals(win ? "CONGRATULATIONS" : "", text("tv_g_o_title"));
        assertEquals(win ? "Your box contained\n" + amounts().get(rank) : "", text("tv_g_o_smallTitle"));
        assertEquals(win ? 1 : 0, confetti);
        playAgain("tv_btnPlayAgain");
    }

    @Test
    public void playsEachDollarStyleTheme() throws Exception {
        // 0 and 1 keep one of the two top amounts and win; 3 keeps the one below them, 4 the least.
        int[] rank = {21, 20, 0, 19, 0};
        for (int t : new int[]{0, 1, 3, 4}) {
            start(t);
            playGame(rank[t]);
            // After a full game and a replay, the non-UK labels still show every amount of the
            // theme in rank order. For example, btn250000 reads "1,000,000 $" in theme 0.
            for (int k = 0; k < 22; k++) assertEquals(amounts().get(k), ((TextView) view(LABELS.get(k))).getText().toString());
        }
    }

    @Test
    public void playsTheUkTheme() throws Exception {
        start(2);
        // A win, then a game that is no win: the fresh game keeps nothing of the last one.
        playGame(20);
        playGame(0);
        // In UK games each of these plain views stays INVISIBLE and its _uk_new twin shows
        // instead, still so after two games.
        for (String n : new String[]{"tv_boxWhiteLabel7", "tv_showEarned", "tv_myValue", "tv_choose_box_num"}) {
            assertEquals(View.INVISIBLE, visibility(n));
            assertEquals(View.VISIBLE, visibility(n + "_uk_new"));
        }
    }

    @Test
    public void dealShowsYourBoxAndValue() throws Exception {
        start(3);
        // Keeping box 9 leaves boxes 1 to 5 free to open before the first banker call.
        choose(9);
        String mine = text("tv_myValue");
        for (int n = 1; n <= 5; n++) open(n);
        bankerCalls(1);
        // Accepting shows the deal panel with the kept box's number and amount. After 3 s more,
        // its play-again button must be shown and enabled.
        press("tv_accept");
        idle(1200);
        assertEquals(View.VISIBLE, visibility("RL_AcceptDeal"));
        assertEquals("9", text("tv_myBoxNumberSurr"));
        assertEquals(mine, text("tv_myValueSurr"));
        idle(3000);
        playAgain("tv_btnPlayAgainSurr");
    }

    @Test
    public void interstitialShowsAfterDealAndAtEndUnlessRemoved() throws Exception {
        // Runs the same two ad points, after an accepted deal and at game over, once without flags
        // and once with each removal flag. start() clears the previous flag.
        for (String flag : new String[]{null, "RemovedPopUps", "RemovedFullAds"}) {
            adsShown = 0;
            if (flag == null) start(1); else start(1, flag);
            // Keeping box 22 frees boxes 1 to 5 for the first banker round.
            choose(22);
            for (int n = 1; n <= 5; n++) open(n);
            bankerCalls(1);
            press("tv_accept");
            idle(1200);
            watchAd();
            idle(3000);
            playAgain("tv_btnPlayAgainSurr");
            // The fresh chooser stands at box 1, so Choose keeps box 1 and playToEnd skips it.
            press("tv_btnChoose");
            playToEnd(1, true);
            // Two interstitials without flags and none with either flag. The flag serves as the
            // failure message.
            assertEquals(flag, flag == null ? 2 : 0, adsShown);
        }
    }

    @Test
    public void soundsAndLoopingMusicPlayUnlessMuted() throws Exception {
        start(4);
        SoundPool pool = (SoundPool) field("soundPool");
        MediaPlayer music = (MediaPlayer) field("mediaPlayer");
        // Music must be playing and looping once the activity starts. Pausing and resuming the
        // activity must stop and restart it.
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());
        // Keeps box 1 and opens box 2. The click and money_out sounds are expected from these
        // steps.
        press("tv_btnChoose");
        open(2);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.click));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.money_out));
        controller.pause();
        assertFalse(music.isPlaying());
        controller.resume();
        assertTrue(music.isPlaying());

        // A new activity with mute set. Its own SoundPool, read again here, must play nothing, and
        // its mediaPlayer field stays null.
        start(4, "mute");
        pool = (SoundPool) field("soundPool");
        press("tv_btnChoose");
        open(2);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.click));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.money_out));
        assertNull(field("mediaPlayer"));
    }
}
