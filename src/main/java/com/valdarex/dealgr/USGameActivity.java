/*
 * Runs one 26-box game on screen around a DealGameUS model. onCreate reads the saved mute and
 * ad-removal flags, binds the views, applies the silver look, loads sounds and opens the box
 * chooser. Choose removes your box from the grid, and tapping another box runs openBox, which
 * reveals the amount, slides its label off the value columns and counts the turn. When the count
 * reaches a calls entry, bankOfferManager shows DealGameUS's offer for the round: decline
 * re-enables the boxes, while accept or the last box leads to showEnd. Every delayed step is
 * posted to one main-looper handler, and canOpenBox and the boxes' enabled state gate taps while a
 * panel is up.
 */
package com.valdarex.dealgr;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.zenderia.dealornodeal.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.function.Consumer;
import java.util.stream.IntStream;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

/**
 * The 26-box US game on DealGameUS, in the one US look ($) with the silver boxes. It follows
 * GameActivity's flow: choose your box, open the others, take or turn down the banker's offers.
 */
public class USGameActivity extends AppCompatActivity {

    /**
     * DealGameUS's 26 amounts. Each has its label btn<amount>: up to 750 in the left column, from
     * 1000 in the right one.
     */
    private static final int[] amounts = {1, 5, 10, 15, 25, 50, 75, 100, 200, 300, 400, 500, 750,
            1000, 5000, 10000, 25000, 50000, 75000, 100000, 200000, 300000, 400000, 500000, 750000, 1000000};
    /**
     * The banker calls after these many opened boxes: rounds of 6, 5, 4, 3, 2, 1, 1, 1 and 1 boxes.
     * Opening the 25th box ends the game.
     */
    private static final int[] calls = {6, 11, 15, 18, 20, 21, 22, 23, 24};
    /**
     * The target after the last banker call: 26 boxes minus your own leaves 25 to open.
     */
    private static final int LAST_BOX = 25;

    private LinearLayout LL_GO_MyBox, LL_left, LL_right, LL_BoxOpened, LL_BoxClosed;
    private RelativeLayout RL_ChooseTeam, RL_OpenBox, RL_BankerDeal, RL_G_O_ShowMyBox, RL_fade, RL_BankerOfferPanel, RL_AcceptDeal,
            RL_boxShownClosed, RL_DisplayChosenBox, RL_AcceptDealInner, RL_CaseToOpen;
    private ImageView img_banker;
    private TextView tv_myBoxNumber, tv_myValue, tv_showEarned, tv_showDeal, tv_g_o_smallTitle, tv_g_o_title, tv_myBoxNumberAcceptDeal,
            tv_imgTelephone, tv_myValueAcceptDeal, tv_box_opened_box_number, tv_box_closed_box_number, tv_choose_box_num, tv_CaseToOpen;
    /**
     * index is the box shown in the chooser (1-26); round counts banker calls and is passed to
     * getBankerOffer; turn counts opened boxes and is matched against calls.
     */
    private int index, round, turn;
    /**
     * hasKonfetti tells the ad's dismissal callback whether to start confetti; canOpenBox is
     * cleared by showPanels while a modal panel is up; the two removal flags and isMute come from
     * saved preferences.
     */
    private boolean hasKonfetti, canOpenBox = true, hasRemovePopUps, hasRemoveFullAds, isMute;
    private SoundPool soundPool;
    private DealGameUS dealGame;
    private DealGameUS.DealBox myDealBox;
    private InterstitialAd mInterstitialAd;
    /**
     * Sound IDs returned by SoundPool.load. soundToPlayAfterAdClose is set by showEnd and played
     * by the interstitial's dismissal callback.
     */
    private int ringing_phone_sound, awh_disappointed, applause_win, dramatic, money_out, applause, declineDeal, acceptDeal, click, soundToPlayAfterAdClose;
    private MediaPlayer mediaPlayer;
    private AdView mainAdView;
    /**
     * All timed steps in this class are posted here, so they run in order on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_usgame);
        // A failure to lock landscape is printed and the screen is still built.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mainAdView = findViewById(R.id.adView1);
        // All three flags come from the "Game_Data" preferences and default to off.
        hasRemovePopUps = getSharedPreferences().getBoolean("RemovedPopUps", false);
        hasRemoveFullAds = getSharedPreferences().getBoolean("RemovedFullAds", false);
        isMute = getSharedPreferences().getBoolean("mute", false);
        // Banners load only when full ads were not removed, while the interstitial needs both
        // flags off. The main banner stays hidden until chooseBox shows it.
        MobileAds.initialize(this, initializationStatus -> {
            if (!hasRemoveFullAds) {
                for (int id : new int[]{R.id.adView1, R.id.adView2, R.id.adView3, R.id.adView4, R.id.adView5})
                    ((AdView) findViewById(id)).loadAd(new AdRequest.Builder().build());
                mainAdView.setVisibility(View.INVISIBLE);
            }
            if (!isRemoved())
                loadInterstitialAd();
        });
        RL_fade = findViewById(R.id.RL_fade);
        RL_ChooseTeam = findViewById(R.id.RL_ChooseTeam);
        RL_OpenBox = findViewById(R.id.LL_OpenBox);
        RL_G_O_ShowMyBox = findViewById(R.id.RL_G_O_ShowMyBox);
        RL_BankerDeal = findViewById(R.id.RL_BankerDeal);
        RL_BankerOfferPanel = findViewById(R.id.RL_BankerOfferPanel);
        RL_AcceptDeal = findViewById(R.id.RL_AcceptDeal);
        RL_AcceptDealInner = findViewById(R.id.rl_inner);
        RL_boxShownClosed = findViewById(R.id.RL_boxShowerClosed);
        RL_DisplayChosenBox = findViewById(R.id.RL_DisplayChosenBox);
        RL_CaseToOpen = findViewById(R.id.RL_CaseToOpen);
        LL_left = findViewById(R.id.LL_left);
        LL_right = findViewById(R.id.LL_right);
        LL_GO_MyBox = findViewById(R.id.LL_GO_ShowMyBox);
        LL_BoxClosed = findViewById(R.id.LL_BoxClosed);
        LL_BoxOpened = findViewById(R.id.LL_BoxOpened);
        img_banker = findViewById(R.id.img_banker);
        tv_imgTelephone = findViewById(R.id.tv_imgTelephone);
        tv_myBoxNumber = findViewById(R.id.tv_myBoxNumber);
        tv_myBoxNumberAcceptDeal = findViewById(R.id.tv_myBoxNumberSurr);
        tv_myValue = findViewById(R.id.tv_myValue);
        tv_myValueAcceptDeal = findViewById(R.id.tv_myValueSurr);
        tv_box_opened_box_number = findViewById(R.id.tv_box_opened_box_number);
        tv_box_closed_box_number = findViewById(R.id.tv_box_closed_box_number);
        tv_choose_box_num = findViewById(R.id.tv_choose_box_num);
        tv_showEarned = findViewById(R.id.tv_showEarned);
        tv_showDeal = findViewById(R.id.tv_showDeal);
        tv_g_o_smallTitle = findViewById(R.id.tv_g_o_smallTitle);
        tv_g_o_title = findViewById(R.id.tv_g_o_title);
        tv_CaseToOpen = findViewById(R.id.tv_CaseToOpen);
        // These buttons act through touch rather than click listeners: scaleView grows them on
        // press and runs action on release.
        for (int id : new int[]{R.id.tv_left, R.id.tv_right, R.id.tv_btnChoose, R.id.tv_decline, R.id.tv_accept,
                R.id.tv_btnPlayAgain, R.id.tv_btnPlayAgainSurr})
            findViewById(id).setOnTouchListener(this::scaleView);
        // The value columns appear only once a box has been chosen.
        LL_left.setVisibility(View.INVISIBLE);
        LL_right.setVisibility(View.INVISIBLE);
        dealGame = new DealGameUS();
        dealGame.printMap();
        // Needs the view fields bound above, since it sets their backgrounds and texts.
        setDealTheme();
        hideNavigationBar();
        initSoundPool();
        setClickListener();
        initGame();
        initMediaPlayer();
    }

    /**
     * The US look: silver boxes, the opened-box art, grey value tiles and gold "$" labels on the
     * value columns.
     */
    private void setDealTheme() {
        findViewById(R.id.RL_Main).setBackgroundResource(R.drawable.bg);
        LL_left.setBackgroundResource(R.drawable.left_right_values_us);
        LL_right.setBackgroundResource(R.drawable.left_right_values_us);
        for (int id : new int[]{R.id.RL_boxShowerOpened, R.id.RL_MyBoxOpenedGameOver, R.id.RL_MyBoxOpenedAcceptDeal})
            findViewById(id).setBackgroundResource(R.drawable.box_opened);
        for (TextView tv : new TextView[]{tv_showEarned, tv_myValue, tv_myValueAcceptDeal}) {
            tv.setBackgroundResource(R.drawable.box_us_value_out);
            tv.setTextColor(getColor(R.color.color_white));
        }
        for (int amount : amounts) {
            TextView btn = (TextView) getViewById("btn" + amount);
            btn.setText(dollars(amount + ""));
            btn.setBackgroundResource(R.drawable.boxes_gold_panel);
            btn.setTextColor(getColor(R.color.color_black));
        }
        IntStream.rangeClosed(1, 26).forEach(i -> setClassicClosedBoxByNumber(i, getViewById("RL_Box" + i), true));
    }

    /**
     * Returning true on ACTION_DOWN is what makes ACTION_UP arrive. The action fires on release.
     */
    public boolean scaleView(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.animate().scaleXBy(0.03f).scaleYBy(0.03f).setDuration(50).start();
                return true;
            case MotionEvent.ACTION_UP:
                v.animate().cancel();
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(50).start();
                playSound(click);
                action(v);
                return true;
        }
        return false;
    }

    /**
     * Maps the released button to a game step; the arrows step the chooser by -1 or +1.
     */
    private void action(View view) {
        int id = view.getId();
        if (id == R.id.tv_btnChoose) {
            chooseBox();
        } else if (id == R.id.tv_decline) {
            decline();
        } else if (id == R.id.tv_accept) {
            accept();
        } else if (id == R.id.tv_btnPlayAgain || id == R.id.tv_btnPlayAgainSurr) {
            reset();
        } else if (id == R.id.tv_left) {
            chooseBox(-1);
        } else if (id == R.id.tv_right) {
            chooseBox(1);
        }
    }

    /**
     * Either purchase stops interstitials; banners depend only on hasRemoveFullAds.
     */
    private boolean isRemoved() {
        return hasRemovePopUps || hasRemoveFullAds;
    }

    /**
     * On failure the reference is cleared, so showInterstitial loads again instead of showing.
     */
    private void loadInterstitialAd() {
        // Each successful load replaces mInterstitialAd and attaches a fresh callback to it.
        InterstitialAd.load(this, getString(R.string.interstitial), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                setFullScreenContentCallback();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });
    }

    /**
     * With no ad loaded, this only starts a load and nothing is shown this time.
     */
    private void showInterstitial() {
        if (isRemoved())
            return;
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        } else {
            loadInterstitialAd();
        }
    }

    /**
     * The held-back sound plays, and confetti starts, once the ad has closed.
     */
    private void setFullScreenContentCallback() {
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The next ad is loaded at once, so later ends in this session can show one too.
                loadInterstitialAd();
                playSound(soundToPlayAfterAdClose);
                if (hasKonfetti)
                    konViewManager();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                mInterstitialAd = null;
            }
        });
    }

    /**
     * The chooser starts at box 1, and its panel appears after 1 s.
     */
    private void initGame() {
        // Boxes stay disabled until Choose enables them. chooseBox(0) with index 1 gives (1 + 0 +
        // 25) % 26 + 1 = 1, so it only draws box 1.
        setRelativeEnable(false);
        index = 1;
        chooseBox(0);
        handler.postDelayed(() -> showPanels(RL_ChooseTeam, true, true), 1000);
    }

    /**
     * Zeroes the counters, hides both end panels, restores every box (including the one you chose)
     * and every value label, then starts over with a new DealGameUS.
     */
    private void reset() {
        if (!isRemoved())
            loadInterstitialAd();
        turn = 0;
        round = 0;
        showPanels(RL_AcceptDeal, false, false);
        showPanels(RL_G_O_ShowMyBox, false, false);
        RL_CaseToOpen.setVisibility(View.INVISIBLE);
        IntStream.rangeClosed(1, 26).forEach(i -> getViewById("RL_Box" + i).setVisibility(View.VISIBLE));
        for (int amount : amounts) {
            View btn = getViewById("btn" + amount);
            // The same 750 split as hideValueNumber, so each label slides back in from the side it
            // left by.
            btn.startAnimation(AnimationUtils.loadAnimation(this, amount > 750 ? R.anim.left_to_right_reset : R.anim.right_to_left_reset));
            btn.setVisibility(View.VISIBLE);
        }
        LL_left.setVisibility(View.INVISIBLE);
        LL_right.setVisibility(View.INVISIBLE);
        dealGame = new DealGameUS();
        initGame();
    }

    /**
     * Applies to all 26 grid boxes, including those already hidden.
     */
    private void setRelativeEnable(boolean option) {
        IntStream.rangeClosed(1, 26).forEach(i -> getViewById("RL_Box" + i).setEnabled(option));
    }

    /**
     * canOpenBox blocks taps while a modal panel is up.
     */
    private void setClickListener() {
        // A tap needs both the box enabled and canOpenBox set; i is the box's own number.
        IntStream.rangeClosed(1, 26).forEach(i -> getViewById("RL_Box" + i).setOnClickListener(box -> {
            if (canOpenBox)
                openBox(box, i);
        }));
    }

    private void openBox(View box, int i) {
        // Disabled at once so no second box can be opened during the 3 s reveal.
        setRelativeEnable(false);
        // Read before the box is taken: two boxes left (yours and this one) makes it the last.
        boolean isGameOver = dealGame.isGameOver();
        // Passing true takes the box out of the game, so it no longer counts toward the boxes
        // left.
        DealGameUS.DealBox dealBox = dealGame.getDealBoxByNum(i, true);
        String value = dealBox.getBoxValueToString();
        double val = dealBox.getBoxValue();
        // Amounts at or above the model's LeastBigValue get the dramatic sound and a 600 ms later
        // label exit.
        boolean bigValue = val >= dealGame.LeastBigValue;
        tv_showEarned.setText(dollars(value));
        tv_box_opened_box_number.setText(i + "");
        tv_box_closed_box_number.setText(i + "");
        setClassicClosedBoxByNumber(i, RL_boxShownClosed, false);
        mainAdView.setVisibility(View.INVISIBLE);
        showPanels(RL_OpenBox, true, true);
        showPanels(LL_BoxClosed, true, false);
        // At 1 s the closed box art gives way to the opened one, holding this box's amount.
        handler.postDelayed(() -> {
            showPanels(LL_BoxClosed, false, false);
            showPanels(LL_BoxOpened, true, false);
            if (bigValue) {
                playSound(dramatic);
                handler.postDelayed(() -> playSound(awh_disappointed), 1200);
            }
        }, 1000);
        // At 3 s the reveal closes and the turn is counted. Example: the 6th box makes turn 6,
        // which matches calls[0], so the banker calls with round 1.
        handler.postDelayed(() -> {
            mainAdView.setVisibility(View.VISIBLE);
            showPanels(RL_OpenBox, false, false);
            showPanels(LL_BoxOpened, false, false);
            handler.postDelayed(() -> hideValueNumber(value, val), bigValue ? 600 : 0);
            // Counted before showCasesToOpen and the calls check, which both read the new turn.
            turn++;
            showCasesToOpen();
            // Preloads the interstitial ahead of the end screen.
            if (turn == calls[calls.length - 1] && !isRemoved())
                loadInterstitialAd();
            if (IntStream.of(calls).anyMatch(c -> c == turn)) {
                bankOfferManager();
            } else {
                setRelativeEnable(true);
            }
            if (isGameOver)
                gameOver(bigValue);
        }, 3000);
        // Hidden at once; value, val and bigValue were read above, so the posted steps do not need
        // the box again.
        box.setVisibility(View.GONE);
    }

    /**
     * How many boxes are left to open before the next call, or before the end after the last.
     */
    private void showCasesToOpen() {
        // The first call still ahead of turn, or LAST_BOX after the last one. Example: turn 7
        // gives 11 - 7 = 4; turn 24 gives 25 - 24 = 1; turn 0 gives 6.
        int next = IntStream.of(calls).filter(c -> c > turn).findFirst().orElse(LAST_BOX);
        tv_CaseToOpen.setText(String.valueOf(next - turn));
    }

    /**
     * Your box is shown. Its holding SecondBigValue or BigValue wins, with confetti after the ad.
     */
    private void gameOver(boolean bigValue) {
        // Your box's label also slides off the value columns, later when the last opened box held
        // a big amount.
        handler.postDelayed(() -> hideValueNumber(myDealBox.getBoxValueToString(), myDealBox.getBoxValue()), bigValue ? 600 : 0);
        double myValue = myDealBox.getBoxValue();
        // Exact comparison against the model's two top amounts.
        hasKonfetti = myValue == dealGame.SecondBigValue || myValue == dealGame.BigValue;
        tv_g_o_title.setText(hasKonfetti ? "CONGRATULATIONS" : "GAME OVER");
        tv_g_o_smallTitle.setText("Your box contained" + "\n" + dollars(myDealBox.getBoxValueToString()));
        LL_GO_MyBox.setVisibility(View.VISIBLE);
        // The panel comes up after 400 ms, with applause_win when your amount is at least
        // LeastBigValue.
        showEnd(RL_G_O_ShowMyBox, findViewById(R.id.tv_btnPlayAgain), myValue >= dealGame.LeastBigValue ? applause_win : applause, 400);
    }

    /**
     * Shows the end panel after panelDelay. When an interstitial will show (at 1.6 s), Play again
     * waits 3 s and the sound waits for the ad to close.
     */
    private void showEnd(ViewGroup panel, View playAgainBtn, int sound, int panelDelay) {
        // The box counter is hidden because no boxes remain to open.
        RL_CaseToOpen.setVisibility(View.INVISIBLE);
        soundToPlayAfterAdClose = sound;
        // Decided now from whether an ad is loaded; the delayed step below checks again.
        boolean adWillShow = mInterstitialAd != null && !isRemoved();
        if (adWillShow) {
            mainAdView.setVisibility(View.INVISIBLE);
            playAgainBtn.setVisibility(View.INVISIBLE);
            handler.postDelayed(this::showInterstitial, 1600);
        }
        handler.postDelayed(() -> showPanels(panel, true, true), panelDelay);
        handler.postDelayed(() -> {
            playAgainBtn.setVisibility(View.VISIBLE);
            // Plays here only when no interstitial reference is left (none loaded, or its showing
            // failed); otherwise the dismissal callback plays it.
            if (mInterstitialAd == null || isRemoved())
                playSound(sound);
        }, adWillShow ? 3000 : 0);
    }

    /**
     * Gold and white rectangles and circles stream from a line just above the top edge, 50 px past
     * each side, for 4.3 s, in all directions, and fade out.
     */
    private void konViewManager() {
        KonfettiView konView = findViewById(R.id.viewKon);
        konView.build()
                .addColors(getColor(R.color.color_gold), getColor(R.color.white))
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 4f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(9, 4f))
                .setPosition(-50f, konView.getWidth() + 50f, -50f, -50f)
                .streamFor(450, 4300L);
    }

    /**
     * The offer is fixed as soon as the round advances. The phone rings at 0.8 s, the banker
     * appears at 3.5 s and the offer panel at 5.6 s.
     */
    private void bankOfferManager() {
        // Keeps the boxes disabled, as openBox leaves them when a call is due; decline enables
        // them again.
        setRelativeEnable(false);
        round++;
        // Asked of the model now, so it reflects the boxes still closed when the call starts.
        int offer = dealGame.getBankerOffer(round);
        handler.postDelayed(() -> {
            tv_imgTelephone.setVisibility(View.VISIBLE);
            playSound(ringing_phone_sound);
        }, 800);
        handler.postDelayed(() -> {
            tv_imgTelephone.setVisibility(View.INVISIBLE);
            img_banker.setVisibility(View.VISIBLE);
        }, 3500);
        handler.postDelayed(() -> {
            img_banker.setVisibility(View.INVISIBLE);
            showPanels(RL_BankerDeal, true, true);
            mainAdView.setVisibility(View.INVISIBLE);
            // The offer is formatted with the same $ helper as the box amounts.
            tv_showDeal.setText(dollars(offer + ""));
        }, 5600);
    }

    /**
     * Unless muted, waits 400 ms so the decline sound is heard before the panel closes.
     */
    private void decline() {
        playSound(declineDeal);
        handler.postDelayed(() -> {
            showPanels(RL_BankerDeal, false, true);
            mainAdView.setVisibility(View.VISIBLE);
            setRelativeEnable(true);
        }, isMute ? 0 : 400);
    }

    /**
     * Unless muted, waits 1200 ms for the accept sound before the accepted-deal panel.
     */
    private void accept() {
        // Starts an interstitial load so one may be ready when showEnd runs.
        if (!isRemoved())
            loadInterstitialAd();
        playSound(acceptDeal);
        handler.postDelayed(() -> {
            showPanels(RL_BankerDeal, false, false);
            // Accepting a deal never ends with confetti after the ad.
            hasKonfetti = false;
            RL_AcceptDealInner.setVisibility(View.VISIBLE);
            showEnd(RL_AcceptDeal, findViewById(R.id.tv_btnPlayAgainSurr), applause, 0);
        }, isMute ? 0 : 1200);
    }

    /**
     * The value's label slides off the board (right column to the right, left to the left) and is
     * hidden after 505 ms.
     */
    private void hideValueNumber(String value, double val) {
        // The box text has to match a label id, e.g. "750" looks up btn750.
        View tv = getViewById("btn" + value);
        // Amounts over 750 sit in the right column and leave to the right; the others leave to the
        // left.
        tv.startAnimation(AnimationUtils.loadAnimation(this, val > 750 ? R.anim.left_to_right : R.anim.right_to_left));
        handler.postDelayed(() -> tv.setVisibility(View.GONE), 505);
        // Plays as soon as the slide starts, before the label is hidden.
        playSound(money_out);
    }

    /**
     * Formatting is delegated to GameActivity's helpers with the US theme.
     */
    private static String dollars(String value) {
        return GameActivity.getValueWithCurrency(GameActivity.getFixedValueForBox(value), GameActivity.DealTheme.US);
    }

    /**
     * The drawable name is built from the number, e.g. 7 with isMini gives
     * box_silver_num7_closed_mini.
     */
    private void setClassicClosedBoxByNumber(int number, View layout, boolean isMini) {
        // getIdentifier returns 0 when no drawable has that name.
        String s = "box_silver_num" + number + "_closed" + (isMini ? "_mini" : "");
        layout.setBackgroundResource(getResources().getIdentifier(s, "drawable", getPackageName()));
    }

    private View getViewById(String id) {
        // Resolves an id by its name, for the boxes and labels that are numbered by amount or box
        // number.
        return findViewById(getResources().getIdentifier(id, "id", getPackageName()));
    }

    /**
     * The fade layer sits at elevation 7 and the panel at 10. Showing one of the four modal panels
     * with popupAnim blocks box taps; hiding it allows them again.
     */
    private void showPanels(ViewGroup layout, boolean on, boolean popupAnim) {
        // A negative elevation drops the fade layer and the panel behind the board when hidden.
        RL_fade.setVisibility(on ? View.VISIBLE : View.GONE);
        RL_fade.setElevation(on ? 7 : -7);
        layout.setVisibility(on ? View.VISIBLE : View.GONE);
        layout.setElevation(on ? 10 : -10);
        // Only these four panels have an inner view that pops up; other layouts animate
        // themselves.
        View inner = layout == RL_OpenBox ? LL_BoxClosed : layout == RL_BankerDeal ? RL_BankerOfferPanel
                : layout == RL_G_O_ShowMyBox ? LL_GO_MyBox : layout == RL_AcceptDeal ? RL_AcceptDealInner : null;
        // For the four modal panels, hiding always re-allows taps, and showing blocks them only
        // when animated. LL_BoxClosed, LL_BoxOpened and the columns never change canOpenBox.
        if (inner != null && (!on || popupAnim))
            canOpenBox = !on;
        if (on && popupAnim)
            (inner != null ? inner : layout).startAnimation(AnimationUtils.loadAnimation(this, R.anim.popupanim));
    }

    private SharedPreferences getSharedPreferences() {
        return getSharedPreferences("Game_Data", MODE_PRIVATE);
    }

    /**
     * Steps the choice by step, wrapping around 1-26, and shows that box's silver art.
     */
    private void chooseBox(int step) {
        // Kept in 1-26 for steps of -1, 0 and +1. Example: 26 with +1 gives (26 + 1 + 25) % 26 + 1
        // = 1; 1 with -1 gives (1 - 1 + 25) % 26 + 1 = 26.
        index = (index + step + 25) % 26 + 1;
        setClassicClosedBoxByNumber(index, RL_DisplayChosenBox, false);
        tv_choose_box_num.setText(index + "");
    }

    private void chooseBox() {
        // false reads your box without taking it, so it still counts as one of the two boxes left
        // at the end.
        myDealBox = dealGame.getDealBoxByNum(index, false);
        String value = dollars(myDealBox.getBoxValueToString());
        tv_myValue.setText(value);
        tv_myValueAcceptDeal.setText(value);
        tv_myBoxNumber.setText(index + "");
        tv_myBoxNumberAcceptDeal.setText(index + "");
        // Your chosen box leaves the grid so it cannot be opened as an ordinary box.
        getViewById("RL_Box" + index).setVisibility(View.GONE);
        showPanels(RL_ChooseTeam, false, true);
        // Both columns pop up, but their visible fade layer is undone below.
        showPanels(LL_left, true, true);
        showPanels(LL_right, true, true);
        // The side columns are not modal, so the fade is hidden again by hand.
        RL_fade.setVisibility(View.INVISIBLE);
        RL_fade.setElevation(-10);
        RL_CaseToOpen.setVisibility(View.VISIBLE);
        showCasesToOpen();
        mainAdView.setVisibility(View.VISIBLE);
        // From here taps open boxes until the first banker call.
        setRelativeEnable(true);
    }

    private void hideNavigationBar() {
        try {
            // The navigation bar is hidden in sticky immersive mode; failures are ignored, and
            // onResume applies it again.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } catch (Exception e) {
        }
    }

    private void initSoundPool() {
        // At most four sounds at once; each load returns the ID playSound uses.
        soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
        ringing_phone_sound = soundPool.load(this, R.raw.ringing_phone_sound, 1);
        awh_disappointed = soundPool.load(this, R.raw.awh_disappointed, 1);
        applause_win = soundPool.load(this, R.raw.applause_win, 1);
        applause = soundPool.load(this, R.raw.apllause, 1);
        money_out = soundPool.load(this, R.raw.money_out, 1);
        dramatic = soundPool.load(this, R.raw.dramatic, 1);
        acceptDeal = soundPool.load(this, R.raw.accept_deal, 1);
        declineDeal = soundPool.load(this, R.raw.decline_deal, 1);
        click = soundPool.load(this, R.raw.click, 1);
    }

    public void playSound(int sound) {
        if (!isMute)
            soundPool.play(sound, 1f, 1f, 0, 0, 1);
    }

    /**
     * When muted no player is created, so the lifecycle methods check for null.
     */
    public void initMediaPlayer() {
        if (isMute)
            return;
        // Looping theme music at 10% volume so the effect sounds stay on top.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.in_game_theme_music);
        mediaPlayer.start();
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(0.1f, 0.1f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the sound pool, then stops and releases the music player if there is one.
        soundPool.release();
        music(player -> {
            if (player.isPlaying())
                player.stop();
            player.release();
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Music pauses while the screen is away and resumes in onResume.
        music(player -> {
            if (player.isPlaying())
                player.pause();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideNavigationBar();
        // The navigation bar is hidden again, since returning can bring it back.
        music(player -> {
            if (!player.isPlaying())
                player.start();
        });
    }

    /**
     * Runs the action on the music player, if there is one; failures are ignored.
     */
    private void music(Consumer<MediaPlayer> action) {
        if (mediaPlayer == null)
            return;
        try {
            // Only the action's exceptions are swallowed; the activity goes on without music.
            action.accept(mediaPlayer);
        } catch (Exception e) {
        }
    }
}
