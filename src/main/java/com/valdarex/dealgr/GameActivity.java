/*
 * Runs one round of a box-opening game on Android. The player first picks one of 22 boxes with
 * left and right arrows, then opens the others one at a time, and a banker offer appears after set
 * turn counts until the player accepts an offer or the last box is opened. DealGame supplies box
 * values, banker offers and the game-over state. This activity turns those into timed panels
 * through Handler delays, and adds SoundPool effects, looping music, banner ads and interstitial
 * ads. The static dealTheme comes from the saved "theme" index and decides currency text,
 * drawables and which duplicate set of widgets the TextView fields point at, so the theme must be
 * applied before play starts. The fields turn, round, index and canOpenBox carry state between the
 * delayed callbacks, and reset() sets them back for a new game.
 */
package com.valdarex.dealgr;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zenderia.dealornodeal.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

/**
 * Views are kept in fields rather than looked up when needed because setTheme and
 * setOldClassicTheme replace several fields with duplicate widgets, and every later write must
 * reach whichever set is current.
 */
public class GameActivity extends AppCompatActivity {

    private LinearLayout LL_GO_MyBox, LL_left, LL_right, LL_BoxOpened, LL_BoxClosed;
    private RelativeLayout RL_ChooseTeam, RL_OpenBox, RL_BankerDeal, RL_G_O_ShowMyBox, RL_fade, RL_BankerOfferPanel, RL_AcceptDeal,
            RL_boxShownClosed, RL_boxShownOpened, RL_DisplayChosenBox, RL_MyBoxOpenedGameOver, RL_MyBoxOpenedAcceptDeal, RL_AcceptDealInner;
    private KonfettiView konView;
    private ImageView img_banker, img_banker_2;
    private TextView tv_myBoxNumber, tv_myValue, tv_showEarned, tv_showDeal, tv_g_o_smallTitle, tv_g_o_title, tv_myBoxNumberAcceptDeal,
            tv_imgTelephone, tv_imgTelephone_2, tv_myValueAcceptDeal, tv_prefectureOpened, tv_prefectureClosed, tv_please_wait_go, tv_please_wait_surr,
            tv_box_opened_box_number, tv_box_closed_box_number, tv_choose_box_num;
    /**
     * index is the box currently offered for choosing and stays within 1..22. turn counts opened
     * boxes and round counts banker offers. rIndex counts value labels during the reset animation:
     * it is set to -1 and pre-incremented, so labels 0..10 get one slide direction and labels
     * 11..21 the other.
     */
    private int rIndex = -1, index = 1, round = 0, turn = 0;
    /**
     * canOpenBox is cleared by showPanels while one of the main popup panels is open and set again
     * when one closes, and box clicks are ignored while it is false. The two removal flags come
     * from preferences and suppress ads.
     */
    private boolean hasKonfetti = false, canOpenBox = true, hasRemovePopUps, hasRemoveFullAds;
    private SoundPool soundPool;
    private DealGame dealGame;
    private InterstitialAd mInterstitialAd;
    /**
     * These hold the sample ids returned by SoundPool.load. soundToPlayAfterAdClose holds the
     * applause sample that is held back while an interstitial covers the screen and is played when
     * that ad is dismissed.
     */
    private int ringing_phone_sound, awh_disappointed, applause_win, dramatic, money_out, applause, declineDeal, acceptDeal, click, soundToPlayAfterAdClose;
    /**
     * bigValue is recomputed for every opened box and adds a 600 ms delay before its value label
     * is hidden. isMapped is true for US, OTHER and CLASSIC, whose box values must be translated
     * to label ids through getMappedValueToString.
     */
    private boolean bigValue, isMute, isMapped;
    /**
     * dealBox is the box being opened now. myDealBox is the player's own box; it is set in
     * chooseBox() and read when the game ends.
     */
    private DealGame.DealBox dealBox, myDealBox;
    private MediaPlayer mediaPlayer;
    private AdView mainAdView;
    /**
     * Set once in onCreate from the saved theme index. Because it is static, the value is shared
     * by every instance of this activity.
     */
    public static DealTheme dealTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so the title is removed and
        // the window is made fullscreen first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_game);
        // Any exception from the orientation request is only logged, so the rest of setup still
        // runs.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mainAdView = findViewById(R.id.adView1);
        AdView adView2 = findViewById(R.id.adView2),
                adView4 = findViewById(R.id.adView4);
        AdView adView3 = findViewById(R.id.adView3),
                adView5 = findViewById(R.id.adView5);
        // Both ad removal flags are read before MobileAds.initialize, so its callback can rely on
        // them.
        hasRemovePopUps = getSharedPreferences().getBoolean("RemovedPopUps",false);
        hasRemoveFullAds = getSharedPreferences().getBoolean("RemovedFullAds",false);
        // Ads load only after the SDK reports initialization. The main banner is loaded but left
        // invisible until chooseBox shows it. The interstitial is preloaded only when neither
        // removal flag is set.
        MobileAds.initialize(this, initializationStatus -> {
            if (!hasRemoveFullAds) {
                mainAdView.loadAd(new AdRequest.Builder().build());
                mainAdView.setVisibility(View.INVISIBLE);
                adView2.loadAd(new AdRequest.Builder().build());
                adView3.loadAd(new AdRequest.Builder().build());
                adView4.loadAd(new AdRequest.Builder().build());
                adView5.loadAd(new AdRequest.Builder().build());
            }
            if (!hasRemovePopUps && !hasRemoveFullAds)
                loadInterstitialAd(new AdRequest.Builder().build());
        });
        RL_fade = findViewById(R.id.RL_fade);
        RL_ChooseTeam = findViewById(R.id.RL_ChooseTeam);
        RL_OpenBox = findViewById(R.id.LL_OpenBox);
        RL_G_O_ShowMyBox = findViewById(R.id.RL_G_O_ShowMyBox);
        RL_BankerDeal = findViewById(R.id.RL_BankerDeal);
        RL_BankerOfferPanel = findViewById(R.id.RL_BankerOfferPanel);
        RL_AcceptDeal = findViewById(R.id.RL_AcceptDeal);
        RL_boxShownClosed = findViewById(R.id.RL_boxShowerClosed);
        RL_boxShownOpened = findViewById(R.id.RL_boxShowerOpened);
        RL_DisplayChosenBox = findViewById(R.id.RL_DisplayChosenBox);
        RL_MyBoxOpenedGameOver = findViewById(R.id.RL_MyBoxOpenedGameOver);
        RL_MyBoxOpenedAcceptDeal = findViewById(R.id.RL_MyBoxOpenedAcceptDeal);
        RL_AcceptDealInner = findViewById(R.id.rl_inner);
        LL_left = findViewById(R.id.LL_left);
        LL_right = findViewById(R.id.LL_right);
        LL_GO_MyBox = findViewById(R.id.LL_GO_ShowMyBox);
        LL_BoxClosed = findViewById(R.id.LL_BoxClosed);
        LL_BoxOpened = findViewById(R.id.LL_BoxOpened);
        img_banker = findViewById(R.id.img_banker);
        tv_imgTelephone = findViewById(R.id.tv_imgTelephone);
        img_banker_2 = findViewById(R.id.img_banker_2);
        tv_imgTelephone_2 = findViewById(R.id.tv_imgTelephone_2);
        tv_myBoxNumberAcceptDeal = findViewById(R.id.tv_myBoxNumberSurr);
        tv_myBoxNumber = findViewById(R.id.tv_myBoxNumber);
        tv_myValue = findViewById(R.id.tv_myValue);
        tv_myValueAcceptDeal = findViewById(R.id.tv_myValueSurr);
        tv_box_opened_box_number = findViewById(R.id.tv_box_opened_box_number);
        tv_box_closed_box_number = findViewById(R.id.tv_box_closed_box_number);
        tv_choose_box_num = findViewById(R.id.tv_choose_box_num);
        tv_showEarned = findViewById(R.id.tv_showEarned);
        tv_showDeal = findViewById(R.id.tv_showDeal);
        tv_prefectureOpened = findViewById(R.id.tv_prefectureOpened);
        tv_prefectureClosed = findViewById(R.id.tv_prefectureClosed);
        tv_g_o_smallTitle = findViewById(R.id.tv_g_o_smallTitle);
        tv_g_o_title = findViewById(R.id.tv_g_o_title);
        tv_please_wait_go = findViewById(R.id.tv_please_wait_go);
        tv_please_wait_surr = findViewById(R.id.tv_please_wait_surr);
        TextView playAgainBtnSurr = findViewById(R.id.tv_btnPlayAgainSurr);
        TextView btnChoose = findViewById(R.id.tv_btnChoose);
        TextView playAgainBtn = findViewById(R.id.tv_btnPlayAgain);
        TextView accept = findViewById(R.id.tv_accept);
        TextView decline = findViewById(R.id.tv_decline);
        TextView left = findViewById(R.id.tv_left);
        TextView right = findViewById(R.id.tv_right);
        TextView tv_choose_box_num_uk = findViewById(R.id.tv_choose_box_num_uk_new);
        // The classic theme uses the second banker image and telephone widget. They are swapped
        // into the fields here, before bankOfferManager can show them.
        tv_choose_box_num_uk.setVisibility(View.INVISIBLE);
        // Buttons use touch listeners rather than click listeners, so scaleView can both animate
        // the press and dispatch the action on release.
        left.setOnTouchListener(this::scaleView);
        right.setOnTouchListener(this::scaleView);
        btnChoose.setOnTouchListener(this::scaleView);
        decline.setOnTouchListener(this::scaleView);
        accept.setOnTouchListener(this::scaleView);
        playAgainBtn.setOnTouchListener(this::scaleView);
        playAgainBtnSurr.setOnTouchListener(this::scaleView);
        LL_left.setVisibility(View.INVISIBLE);
        LL_right.setVisibility(View.INVISIBLE);
        isMute = getSharedPreferences().getBoolean("mute",false);
        // The stored index selects from values, whose order matches the DealTheme declaration. An
        // index outside 0..5 throws ArrayIndexOutOfBoundsException.
        int pos = getSharedPreferences().getInt("theme",0);
        DealTheme[] values = new DealTheme[]{DealTheme.US, DealTheme.SA, DealTheme.UK, DealTheme.EUR, DealTheme.OTHER, DealTheme.CLASSIC};
        dealTheme = values[pos];
        isMapped = dealTheme == DealTheme.US || dealTheme == DealTheme.OTHER || dealTheme == DealTheme.CLASSIC;
        if (dealTheme == DealTheme.CLASSIC) {
            img_banker = img_banker_2;
            tv_imgTelephone = tv_imgTelephone_2;
        }
        // The game model is built for the chosen theme. printMap is called once on it right after
        // it is created.
        dealGame = new DealGame(dealTheme);
        dealGame.printMap();
        // This must come after dealTheme and isMapped are set, because setCurrencyToPanels reads
        // both when it relabels the value panels.
        setDealTheme(dealTheme, true);
        hideNavigationBar();
        initSoundPool();
        setClickListener();
        // All 22 boxes stay disabled until the player has chosen a box, which re-enables them in
        // chooseBox().
        setRelativeEnable(false);
        initGame();
        initMediaPlayer();
    }

    /**
     * On ACTION_DOWN the view grows by 3% and true is returned, which is what lets the view
     * receive the matching ACTION_UP. On ACTION_UP the scale returns to 1.0, the click sample
     * plays and action routes the press. Any other action returns false and triggers nothing.
     */
    public boolean scaleView(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Zoom in by 3%, duration 50ms
                v.animate().scaleXBy(0.03f).setDuration(50).start();
                v.animate().scaleYBy(0.03f).setDuration(50).start();

                return true;
            case MotionEvent.ACTION_UP:
                // Cancel the animation and return to the original size
                v.animate().cancel();
                v.animate().scaleX(1.0f).setDuration(50).start();
                v.animate().scaleY(1.0f).setDuration(50).start();
                playSound(click);
                // Call the method to handle the click
                action(v);
                return true;
        }
        return false;
    }
    /**
     * Routes a released button to its handler by view id. The two play-again buttons, one on the
     * game-over panel and one on the accept-deal panel, both lead to reset().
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
            chooseBox("Left");
        } else if (id == R.id.tv_right) {
            chooseBox("Right");
        }
    }
    /**
     * A loaded ad replaces mInterstitialAd and gets its full-screen callbacks attached at once. A
     * failed load clears the field, so showInterstitial will try a fresh load instead of showing.
     * Each call starts an independent load, and whichever finishes last wins.
     */
    private void loadInterstitialAd(AdRequest adRequest) {
        InterstitialAd.load(this, getString(R.string.interstitial), adRequest, new InterstitialAdLoadCallback() {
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
     * When no ad is ready, this call starts a load and shows nothing this time.
     */
    private void showInterstitial() {
        if (hasRemovePopUps || hasRemoveFullAds)
            return;
        if (mInterstitialAd != null) {
            mInterstitialAd.show(GameActivity.this);
        } else {
            loadInterstitialAd(new AdRequest.Builder().build());
        }
    }

    private void initGame() {
        setRelativeEnable(false);
        // The choose-your-box panel appears one second after the board is reset or created.
        new Handler().postDelayed(() ->
                showPanels(RL_ChooseTeam, true, true), 1000);
    }
    /**
     * Puts the activity back into its pre-choice state: chooser at box 1, counters at zero, end
     * panels closed, all 22 boxes and all 22 value labels visible again, and a new DealGame with
     * fresh values. myDealBox still holds the previous box until chooseBox() assigns a new one.
     */
    private void reset() {
        loadInterstitialAd(new AdRequest.Builder().build());
        index = 1;
        if (dealTheme == DealTheme.CLASSIC)
            setClassicClosedBoxByNumber(index, RL_DisplayChosenBox, false);
        tv_choose_box_num.setText(index + "");
        rIndex = -1;
        turn = 0;
        round = 0;
        // The last game's win must not carry over into the title or the confetti.
        hasKonfetti = false;
        tv_g_o_title.setText("");
        tv_g_o_smallTitle.setText("");
        showPanels(RL_AcceptDeal, false, false);
        showPanels(RL_G_O_ShowMyBox, false, false);
        // Boxes are found by their resource names RL_Box1 to RL_Box22, so the layout ids must keep
        // that pattern.
        IntStream.rangeClosed(1, 22).forEach(i -> getViewById("RL_Box" + i).setVisibility(View.VISIBLE));
        Arrays.stream(tvValues).forEach(s -> {
            // The UK theme uses a separate set of labels whose ids carry a "_uk" suffix.
            TextView btn = (TextView) getViewById(dealTheme == DealTheme.UK ? s + "_uk" : s);
            btn.startAnimation(AnimationUtils.loadAnimation(this, ++rIndex > 10 ? R.anim.left_to_right_reset : R.anim.right_to_left_reset));
            btn.setVisibility(View.VISIBLE);
        });
        LL_left.setVisibility(View.INVISIBLE);
        LL_right.setVisibility(View.INVISIBLE);
        dealGame = new DealGame(dealTheme);
        setRelativeEnable(false);
        initGame();
    }
    /**
     * Each call resolves all 22 box ids by name through getIdentifier, then enables or disables
     * every box together.
     */
    private void setRelativeEnable(boolean option) {
        IntStream.rangeClosed(1, 22).forEach(i -> findViewById(getId("RL_Box" + i)).setEnabled(option));
    }
    /**
     * The captured i is the box number passed to DealGame, so RL_BoxN always opens box N. The
     * canOpenBox check drops taps while a popup panel is showing.
     */
    private void setClickListener() {
        IntStream.rangeClosed(1, 22).forEach(i -> {
            RelativeLayout box = findViewById(getId("RL_Box" + i));
            box.setOnClickListener(v -> {
                if (!canOpenBox)
                    return;
                if (dealTheme == DealTheme.UK) {
                    openUKBox(box, i);
                } else {
                    openBox(box, i);
                }
            });
        });
    }
    /**
     * Runs the timed sequence for opening box i. At 0 ms the closed box appears. At 1000 ms it
     * swaps to the opened box and may play the dramatic sound. At 3000 ms the panel closes, the
     * value label is hidden, turn advances, and either a banker offer, re-enabled boxes or the
     * game-over screen follows.
     */
    private void openBox(RelativeLayout box, int i) {
        setRelativeEnable(false);
        // isGameOver is sampled before getDealBoxByNum is called for this box, and that earlier
        // value decides whether the 3000 ms callback runs the end-of-game branch.
        boolean isGameOver = dealGame.isGameOver();
        dealBox = dealGame.getDealBoxByNum(i, true);
        String value = dealBox.getBoxValueToString();
        double val = dealBox.getBoxValue();
        // The 100000 threshold is passed through getMappedValues with isMapped, the same call used
        // for the dramatic sound and the win applause, so all three checks agree.
        bigValue = val >= dealGame.getMappedValues(100000.0, isMapped);
        // Example: value "25000" has length 5, so getFixedValueForBox gives "25,000", and for US
        // getValueWithCurrency gives "25,000 $".
        String text = getValueWithCurrency(getFixedValueForBox(value), dealTheme);
        // CLASSIC has no case in getValueWithCurrency, so the result comes back as "25,000 " with
        // a trailing space, and trim removes it.
        text = dealTheme == DealTheme.CLASSIC ? text.trim() : text;
        tv_showEarned.setText(text);
        tv_prefectureOpened.setText("");
        tv_prefectureClosed.setText("");
        tv_box_opened_box_number.setText(dealBox.getBoxNumber()+"");
        tv_box_closed_box_number.setText(dealBox.getBoxNumber()+"");
        if (dealTheme == DealTheme.CLASSIC)
            setClassicClosedBoxByNumber(i, RL_boxShownClosed, false);
        mainAdView.setVisibility(View.INVISIBLE);
        showPanels(RL_OpenBox, true, true);
        showPanels(LL_BoxClosed, true, false);
        new Handler().postDelayed(() -> {
            // The fade overlay is shared between panels, so the closed box is hidden first, which
            // also hides the fade, and then the opened box is shown, which brings the fade back.
            showPanels(LL_BoxClosed, false, false);
            showPanels(LL_BoxOpened, true, false);
            // turn is only incremented in the 3000 ms callback, so turn + 1 is this opening's
            // count. Because && binds tighter than ||, the top-value check applies only from the
            // 14th opening onward.
            if (dealBox.getBoxValue() >= dealGame.getMappedValues(100000.0, isMapped) || turn + 1 >= 14 && dealGame.isCurrentTopValue(dealBox)) {
                playSound(dramatic);
                new Handler().postDelayed(() -> playSound(awh_disappointed), 1200);
            }
        }, 1000);
        new Handler().postDelayed(() -> {
            mainAdView.setVisibility(View.VISIBLE);
            showPanels(RL_OpenBox, false, false);
            showPanels(LL_BoxOpened, false, false);
            // A big value gets 600 ms extra before its label slides away, so the dramatic sound
            // starts first.
            new Handler().postDelayed(() -> hideValueNumber(value, val, true), bigValue ? 600 : 0);
            turn++;
            boolean isRemoved = hasRemoveFullAds || hasRemovePopUps;
            // On the 20th opening an interstitial load starts early, so an ad can be ready for the
            // end screen.
            if (turn == 20 && !isRemoved)
                loadInterstitialAd(new AdRequest.Builder().build());
            // Banker offers follow openings 5, 8, 11, 14, 17, 19 and 20, which gives rounds 1 to
            // 7. Boxes stay disabled until the offer is declined; after any other opening they are
            // re-enabled at once.
            if (turn == 5 || turn == 8 || turn == 11 || turn == 14 || turn == 17 || turn == 19 || turn == 20) {
                setRelativeEnable(false);
                new Handler().postDelayed(this::bankOfferManager, 0);
            } else {
                setRelativeEnable(true);
            }
            // The end-of-game branch reveals the player's own value label and sets the win title
            // when that box holds one of the two top values. It shows the end panel at 400 ms. If
            // an interstitial is ready, the banner and play-again button are hidden, the ad is
            // shown at 1600 ms, and the play-again button and applause wait until 3000 ms.
            if (isGameOver) {
                new Handler().postDelayed(() ->
                        hideValueNumber(myDealBox.getBoxValueToString(), myDealBox.getBoxValue(), true), bigValue ? 600 : 0);
                double secondTopValue = dealGame.getMappedValues(200000.0, isMapped);
                double topValue = dealGame.getMappedValues(250000.0, isMapped);
                // These are exact double comparisons against the mapped top two values, so the
                // title appears only for those two values.
                if (myDealBox.getBoxValue() == secondTopValue || myDealBox.getBoxValue() == topValue) {
                    String myValue = getValueWithCurrency(getFixedValueForBox(myDealBox.getBoxValueToString()), dealTheme);
                    tv_g_o_title.setText("CONGRATULATIONS");
                    tv_g_o_smallTitle.setText("Your box contained" + "\n" + myValue);
                    hasKonfetti = true;
                }
                int soundDelay = 0;
                // adWillShow is sampled here. If the ad is gone by 1600 ms, showInterstitial
                // starts a load instead.
                boolean adWillShow = mInterstitialAd != null && !isRemoved;
                if (adWillShow)
                    soundDelay = 3000;
                TextView playAgainBtn = findViewById(R.id.tv_btnPlayAgain);
                LL_GO_MyBox.setVisibility(View.VISIBLE);
                if (adWillShow) {
                    mainAdView.setVisibility(View.INVISIBLE);
                    playAgainBtn.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(this::showInterstitial, 1600);
                }
                new Handler().postDelayed(() ->
                        showPanels(RL_G_O_ShowMyBox, true, true), 400);
                new Handler().postDelayed(() -> {
                    playAgainBtn.setVisibility(View.VISIBLE);
                    int soundToPlay = myDealBox.getBoxValue() >= dealGame.getMappedValues(100000.0, isMapped) ? applause_win : applause;
                    soundToPlayAfterAdClose = soundToPlay;
                    // While an ad is held in mInterstitialAd, the applause is left to
                    // onAdDismissedFullScreenContent, which plays soundToPlayAfterAdClose.
                    if (mInterstitialAd == null || isRemoved)
                        playSound(soundToPlay);
                }, soundDelay);
            }
        }, 3000);
        // The tapped box is hidden at once, before any timer fires, so it cannot be opened a
        // second time.
        box.setVisibility(View.GONE);
    }
    /**
     * Follows the same timeline as openBox, but uses fixed pound values instead of mapped ones.
     * Unlike openBox it does not disable the boxes first; extra taps are dropped because
     * showPanels clears canOpenBox when RL_OpenBox opens with its popup animation.
     */
    private void openUKBox(RelativeLayout box, int i) {
        boolean isGameOver = dealGame.isGameOver();
        dealBox = dealGame.getDealBoxByNum(i, true);
        String value = dealBox.getBoxValueToString();
        double val = dealBox.getBoxValue();
        // The big-value threshold is the raw value 50000, not passed through getMappedValues.
        bigValue = val >= 50000;
        String text;
        // The three pence values are shown as text. Any other value is formatted, so "250" becomes
        // "£250" and "5000" becomes "£5,000".
        if (val == 0.01) {
            text = "1p";
        } else if (val == 0.1) {
            text = "10p";
        } else if (val == 0.5) {
            text = "50p";
        } else {
            text = "£" + getFixedValueForBox(value);
        }
        // The UK value background is blue for values up to 750 and red above. The split is the
        // same one hideValueNumberUK uses for the slide direction.
        tv_showEarned.setBackground(val <= 750 ? getResources().getDrawable(R.drawable.box_value_blue_new_uk, null) :
                getResources().getDrawable(R.drawable.box_value_red_new_uk, null));
        tv_showEarned.setText(text);
        tv_prefectureOpened.setText("");
        tv_prefectureClosed.setText("");
        tv_box_opened_box_number.setText(dealBox.getBoxNumber()+"");
        tv_box_closed_box_number.setText(dealBox.getBoxNumber()+"");
        showPanels(RL_OpenBox, true, true);
        showPanels(LL_BoxClosed, true, false);
        mainAdView.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(() -> {
            showPanels(LL_BoxClosed, false, false);
            showPanels(LL_BoxOpened, true, false);
            if (bigValue || turn + 1 >= 14 && dealGame.isCurrentTopValue(dealBox)) {
                playSound(dramatic);
                new Handler().postDelayed(() -> playSound(awh_disappointed), 1200);
            }
        }, 1000);
        new Handler().postDelayed(() -> {
            mainAdView.setVisibility(View.VISIBLE);
            showPanels(RL_OpenBox, false, false);
            showPanels(LL_BoxOpened, false, false);
            new Handler().postDelayed(() -> hideValueNumber(value, val, true), bigValue ? 600 : 0);
            turn++;
            boolean isRemoved = hasRemoveFullAds || hasRemovePopUps;
            if (turn == 20 && !isRemoved)
                loadInterstitialAd(new AdRequest.Builder().build());
            if (turn == 5 || turn == 8 || turn == 11 || turn == 14 || turn == 17 || turn == 19 || turn == 20) {
                setRelativeEnable(false);
                new Handler().postDelayed(this::bankOfferManager, 0);
            } else {
                setRelativeEnable(true);
            }
            if (isGameOver) {
                new Handler().postDelayed(() ->
                        hideValueNumber(myDealBox.getBoxValueToString(), myDealBox.getBoxValue(), true), bigValue ? 600 : 0);
                // The win title is checked against the raw UK top values 75000 and 100000.
                int secondTopValue = 75000, topValue = 100000;
                String pound = "£";
                if (myDealBox.getBoxValue() == secondTopValue || myDealBox.getBoxValue() == topValue) {
                    String myValue = pound + getFixedValueForBox(myDealBox.getBoxValueToString());
                    tv_g_o_title.setText("CONGRATULATIONS");
                    tv_g_o_smallTitle.setText("Your box contained" + "\n" + myValue);
                    hasKonfetti = true;
                }
                int soundDelay = 0;
                boolean adWillShow = mInterstitialAd != null && !isRemoved;
                if (adWillShow)
                    soundDelay = 3000;
                TextView playAgainBtn = findViewById(R.id.tv_btnPlayAgain);
                LL_GO_MyBox.setVisibility(View.VISIBLE);
                if (adWillShow) {
                    mainAdView.setVisibility(View.INVISIBLE);
                    playAgainBtn.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(this::showInterstitial, 1600);
                }
                new Handler().postDelayed(() ->
                        showPanels(RL_G_O_ShowMyBox, true, true), 400);
                new Handler().postDelayed(() -> {
                    playAgainBtn.setVisibility(View.VISIBLE);
                    int soundToPlay = myDealBox.getBoxValue() >= 50000 ? applause_win : applause;
                    soundToPlayAfterAdClose = soundToPlay;
                    if (mInterstitialAd == null || isRemoved)
                        playSound(soundToPlay);
                }, soundDelay);
            }
        }, 3000);
        box.setVisibility(View.GONE);
    }
    /**
     * Configures the confetti emitter as the view's click action and then calls performClick, so
     * streaming starts straight away. The emitter spans from 50 px left of the view to 50 px past
     * its width, at y -50, so the confetti falls in from above the top edge. It streams 450
     * particles per second for 4300 ms.
     */
    private void konViewManager() {
        konView = findViewById(R.id.viewKon);
        konView.setEnabled(false);
        konView.setOnClickListener(view -> konView.build()
                .addColors(getColor(R.color.white))
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 4f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(9, 4f))
                .setPosition(-50f, konView.getWidth() + 50f, -50f, -50f)
                .streamFor(450, 4300L));
        konView.performClick();
    }

    /**
     * The round is advanced and the offer fetched before any delay, so the amount shown belongs to
     * this round. The telephone appears with a ring at 800 ms, the banker image replaces it at
     * 3500 ms, and the offer panel opens at 5600 ms.
     */
    private void bankOfferManager() {
        setRelativeEnable(false);
        round++;
        int offer = dealGame.getBankerOffer(round);
        new Handler().postDelayed(() -> {
            tv_imgTelephone.setVisibility(View.VISIBLE);
            playSound(ringing_phone_sound);
        }, 800);
        new Handler().postDelayed(() -> {
            tv_imgTelephone.setVisibility(View.INVISIBLE);
            img_banker.setVisibility(View.VISIBLE);
            new Handler().postDelayed(() -> {
                img_banker.setVisibility(View.INVISIBLE);
                showPanels(RL_BankerDeal, true, true);
                mainAdView.setVisibility(View.INVISIBLE);
                // Example: offer 12000 becomes "12000", then "12,000" from getFixedValueForBox,
                // which shows as "12,000 $" for US. UK overrides this with the pound prefix,
                // giving "£12,000".
                String value = getValueWithCurrency(getFixedValueForBox(offer + ""), dealTheme);
                value = dealTheme == DealTheme.UK ? "£" + getFixedValueForBox(offer + "") : value;
                tv_showDeal.setText(value);
            }, 2100);
        }, 3500);
    }

    /**
     * With sound on, the decline sample plays and the panel closes 400 ms later. When muted, it
     * closes at once.
     */
    private void decline() {
        if (!isMute) {
            playSound(declineDeal);
            new Handler().postDelayed(this::actionAfterDeclineDeal, 400);
        } else {
            actionAfterDeclineDeal();
        }
    }
    /**
     * With sound on, the accept sample plays and the accept screen follows after 1200 ms. When
     * muted, it follows at once.
     */
    private void accept() {
        if (!hasRemovePopUps && !hasRemoveFullAds)
            loadInterstitialAd(new AdRequest.Builder().build());
        if (!isMute) {
            loadInterstitialAd(new AdRequest.Builder().build());
            playSound(acceptDeal);
            new Handler().postDelayed(this::actionAfterAcceptDeal, 1200);
        } else {
            actionAfterAcceptDeal();
        }
    }

    /**
     * Closing RL_BankerDeal through showPanels sets canOpenBox back to true, and the boxes are
     * then enabled so play continues.
     */
    private void actionAfterDeclineDeal() {
        setRelativeEnable(false);
        showPanels(RL_BankerDeal, false, true);
        mainAdView.setVisibility(View.VISIBLE);
        setRelativeEnable(true);
    }
    /**
     * Swaps the offer panel for the accept-deal panel. hasKonfetti is cleared so no confetti plays
     * after an ad here. When an interstitial is ready, the ad and sound timing match the game-over
     * branch: the ad at 1600 ms, then the play-again button and applause at 3000 ms.
     */
    private void actionAfterAcceptDeal() {
        showPanels(RL_BankerDeal, false, false);
        showPanels(RL_AcceptDeal, true, true);
        boolean isRemoved = hasRemoveFullAds || hasRemovePopUps;
        boolean adWillShow = mInterstitialAd != null && !isRemoved;
        hasKonfetti = false;
        TextView playAgainBtnSurr = findViewById(R.id.tv_btnPlayAgainSurr);
        RL_AcceptDealInner.setVisibility(View.VISIBLE);
        int soundDelay = 0;
        if (adWillShow) {
            soundDelay = 3000;
            mainAdView.setVisibility(View.INVISIBLE);
            playAgainBtnSurr.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(this::showInterstitial, 1600);
        }
        int finalSoundDelay = soundDelay;
        new Handler().postDelayed(() -> {
            playAgainBtnSurr.setVisibility(View.VISIBLE);
            int soundToPlay = applause;
            soundToPlayAfterAdClose = soundToPlay;
            if (mInterstitialAd == null || isRemoved)
                playSound(soundToPlay);
        }, finalSoundDelay);
    }

    /**
     * Finds the value label from the box value string and slides it away. Non-mapped themes use
     * "btn" + value. Mapped themes translate first, so US "300" finds btn250. "0.01" always maps
     * to btn001. Labels above 750 slide left_to_right and the rest right_to_left, and each label
     * becomes GONE after 505 ms.
     */
    private void hideValueNumber(String value, double val, boolean sound) {
        if (dealTheme == DealTheme.UK) {
            hideValueNumberUK(value, val, sound);
            return;
        }
        TextView tv = !isMapped ? (TextView) getViewById("btn" + value) : (TextView) getViewById("btn" + getMappedValueToString(value));
        if (value.equals("0.01"))
            tv = (TextView) getViewById("btn001");
        tv.startAnimation(AnimationUtils.loadAnimation(this, val > 750 ? R.anim.left_to_right : R.anim.right_to_left));
        TextView finalTv = tv;
        new Handler().postDelayed(() -> finalTv.setVisibility(View.GONE), 505);
        if (sound) {
            playSound(money_out);
        }
    }
    /**
     * Pence values go to btn001_uk, btn1_uk and btn2_uk. Other values are translated, so "2000"
     * finds btn5000_uk.
     */
    private void hideValueNumberUK(String value, double val, boolean sound) {
        TextView tv;
        if (val == 0.01) {
            tv = (TextView) getViewById("btn001_uk");
        } else if (val == 0.1) {
            tv = (TextView) getViewById("btn1_uk");
        } else if (val == 0.5) {
            tv = (TextView) getViewById("btn2_uk");
        } else {
            tv = (TextView) getViewById("btn" + getMappedValueUKToString(value) + "_uk");
        }
        tv.startAnimation(AnimationUtils.loadAnimation(this, val > 750 ? R.anim.left_to_right : R.anim.right_to_left));
        TextView finalTv = tv;
        new Handler().postDelayed(() -> finalTv.setVisibility(View.GONE), 505);
        if (sound) {
            playSound(money_out);
        }
    }

    /**
     * Resolves an id by its resource name at runtime. getIdentifier returns 0 when no such id
     * exists.
     */
    private int getId(String id) {
        return getResources().getIdentifier(id, "id", getPackageName());
    }

    /**
     * Shows or hides a panel together with the shared fade overlay. When shown, the fade sits at
     * elevation 7 and the panel at 10, so the panel stays on top.
     */
    private void showPanels(ViewGroup layout, boolean on, boolean popupAnim) {
        RL_fade.setVisibility(on ? View.VISIBLE : View.GONE);
        RL_fade.setElevation(on ? 7 : -7);
        layout.setVisibility(on ? View.VISIBLE : View.GONE);
        layout.setElevation(on ? 10 : -10);
        // For the four main panels, opening with popupAnim clears canOpenBox and animates the
        // panel's inner view. Any other panel animates itself.
        if (on && popupAnim && layout == RL_OpenBox) {
            canOpenBox = false;
            LL_BoxClosed.startAnimation(AnimationUtils.loadAnimation(GameActivity.this, R.anim.popupanim));
        } else if (on && popupAnim && layout == RL_BankerDeal) {
            canOpenBox = false;
            RL_BankerOfferPanel.startAnimation(AnimationUtils.loadAnimation(GameActivity.this, R.anim.popupanim));
        } else if (on && popupAnim && layout == RL_G_O_ShowMyBox) {
            canOpenBox = false;
            LL_GO_MyBox.startAnimation(AnimationUtils.loadAnimation(GameActivity.this, R.anim.popupanim));
        } else if (on && popupAnim && layout == RL_AcceptDeal) {
            canOpenBox = false;
            RL_AcceptDealInner.startAnimation(AnimationUtils.loadAnimation(GameActivity.this, R.anim.popupanim));
        } else if (on && popupAnim) {
            layout.startAnimation(AnimationUtils.loadAnimation(GameActivity.this, R.anim.popupanim));
        }
        // Closing any of the four main panels sets canOpenBox true whatever popupAnim is.
        if (!on && (layout == RL_OpenBox ||layout == RL_BankerDeal
                || layout == RL_G_O_ShowMyBox || layout == RL_AcceptDeal))
            canOpenBox = true;
    }

    private View getViewById(String id) {
        return findViewById(getId(id));
    }
    /**
     * All settings are read from the private "Game_Data" preference file.
     */
    private SharedPreferences getSharedPreferences() {
        return getSharedPreferences("Game_Data", MODE_PRIVATE);
    }

    /**
     * Moves the chooser and wraps around: Right from 22 goes to 1 and Left from 1 goes to 22. The
     * classic theme shows a numbered box image instead of the number text.
     */
    private void chooseBox(String direction) {
        if (direction.equals("Right")) {
            index++;
            if (index > 22)
                index = 1;
        } else if (direction.equals("Left")) {
            index--;
            if (index < 1)
                index = 22;
        }
        if (dealTheme == DealTheme.CLASSIC) {
            setClassicClosedBoxByNumber(index, RL_DisplayChosenBox, false);
            return;
        }
        tv_choose_box_num.setText("" + index);
    }
    /**
     * Makes the box at index the player's own box. Its value and number are written into the
     * game-over and accept-deal panels now, so they are ready whichever way the game ends. The box
     * is then removed from the board.
     */
    private void chooseBox() {
        myDealBox = dealGame.getDealBoxByNum(index, false);
        String value;
        if (dealTheme == DealTheme.CLASSIC) {
            value = getValueWithCurrency(getFixedValueForBox(myDealBox.getBoxValueToString()), dealTheme).trim();
        } else if (dealTheme == DealTheme.UK) {
            double val = myDealBox.getBoxValue();
            if (val == 0.01) {
                value = "1p";
            } else if (val == 0.1) {
                value = "10p";
            } else if (val == 0.5) {
                value = "50p";
            } else {
                value = "£" + getFixedValueForBox(myDealBox.getBoxValueToString());
            }
        } else {
            value = getValueWithCurrency(getFixedValueForBox(myDealBox.getBoxValueToString()), dealTheme);
        }
        tv_myValue.setText(value);
        tv_myValueAcceptDeal.setText(value);
        tv_myBoxNumber.setText(myDealBox.getBoxNumber()+"");
        tv_myBoxNumberAcceptDeal.setText(myDealBox.getBoxNumber()+"");
        getViewById("RL_Box" + index).setVisibility(View.GONE);
        showPanels(RL_ChooseTeam, false, true);
        // Showing the arrow panels through showPanels also turns the fade on. The next two lines
        // hide it again so the board stays visible.
        showPanels(LL_left, true, true);
        showPanels(LL_right, true, true);
        RL_fade.setVisibility(View.INVISIBLE);
        RL_fade.setElevation(-10);
        mainAdView.setVisibility(View.VISIBLE);
        setRelativeEnable(true);
    }
    //-----------------------------------------------------------------------------------     HIDE_NAVIGATION_BAR
    private void hideNavigationBar() {
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } catch (Exception e) {

        }
    }
    //-----------------------------------------------------------------------------------     SOUND FX
    private void initSoundPool() {
        // The pool plays at most four samples at once. Each load returns the sample id that
        // playSound takes.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(4)
                .setAudioAttributes(audioAttributes)
                .build();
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
    /**
     * Plays a sample once at full left and right volume, priority 0, no loop and normal rate.
     * Nothing plays when muted.
     */
    public void playSound(int sound) {
        if (isMute)
            return;
        soundPool.play(sound, 1f, 1f, 0, 0, 1);
    }
    //-----------------------------------------------------------------------------------     MUSIC PLAYER
    public void initMediaPlayer() {
        if (isMute)
            return;
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.in_game_theme_music);
        mediaPlayer.start();
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(0.1f, 0.1f);
    }
    @Override
    protected void onDestroy() {
        // Frees the sound pool and stops and frees the music player. Exceptions from the player
        // are ignored.
        super.onDestroy();
        soundPool.release();
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            } catch (Exception e) {
            }
        }
    }
    @Override
    protected void onPause() {
        // The music pauses when the activity leaves the foreground.
        super.onPause();
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
            }
        }
    }
    @Override
    protected void onResume() {
        // The music starts again only when it is not already playing and sound is not muted.
        super.onResume();
        hideNavigationBar();
        if (mediaPlayer != null) {
            try {
                if (!mediaPlayer.isPlaying() && !isMute) {
                    mediaPlayer.start();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Adds thousands separators based on string length. "7500" becomes "7,500", "25000" becomes
     * "25,000", "100000" becomes "100,000" and "1000000" becomes "1,000,000". Length 3 and shorter
     * strings stay unchanged. "0.01" is excluded because, at length 4, it would otherwise become
     * "0,.01".
     */
    static String getFixedValueForBox(String value) {
        if (value.length() == 3 || value.equals("0.01"))
            return value;
        else if (value.length() == 4)
            return getValueWithComma(value, 0);
        else if (value.length() == 5)
            return getValueWithComma(value, 1);
        else if (value.length() == 6)
            return getValueWithComma(value, 2);
        else if (value.equals("1000000"))
            return "1,000,000";
        return value;
    }
    /**
     * SA puts the symbol first ("R 25,000"), OTHER returns the bare value, and US, UK and EUR
     * append it ("25,000 €"). CLASSIC leaves suffix empty, so its result ends in a space that
     * callers trim.
     */
    static String getValueWithCurrency(String value, DealTheme theme) {
        String suffix = "";
        switch (theme) {
            case US:
                suffix = "$";
                break;
            case UK:
                suffix = "£";
                break;
            case SA:
                suffix = "R";
                break;
            case EUR:
                suffix = "€";
                break;
            case OTHER:
                suffix = " ";
                break;
        }
        if (theme == DealTheme.SA)
            return suffix + " " + value;
        if (suffix.equals(" "))
            return value;
        return value + " " + suffix;
    }
    /**
     * Inserts a comma right after the character at position index. For example, ("1000", 0) gives
     * "1,000".
     */
    static String getValueWithComma(String value, int index) {
        char[] chars = value.toCharArray();
        String newVal = "";
        for (int i = 0; i < value.length(); i++) {
            newVal += chars[i];
            if (i == index)
                newVal += ",";
        }
        return newVal;
    }
    /**
     * Maps each theme to its currency symbol. OTHER and CLASSIC share the blank symbol; CLASSIC
     * also passes true so the classic visuals are applied.
     */
    private void setDealTheme(DealTheme theme, boolean changeText) {
        switch (theme) {
            case US:
                setCurrencyToPanels("$", false, changeText);
                break;
            case UK:
                setCurrencyToPanels("£", false, changeText);
                break;
            case SA:
                setCurrencyToPanels("R", false, changeText);
                break;
            case EUR:
                setCurrencyToPanels("€", false, changeText);
                break;
            case OTHER:
                setCurrencyToPanels(" ", false, changeText);
                break;
            case CLASSIC:
                setCurrencyToPanels(" ", true, changeText);
                break;
        }
    }

    /**
     * The 22 default value label ids, ordered from smallest to largest. Positions 0..10 end at
     * btn750, which matches the > 750 slide split and the EUR colour split at position 10.
     */
    private final String[] tvValues = new String[] {"btn001", "btn1", "btn2", "btn5", "btn10", "btn20", "btn50", "btn100", "btn250", "btn500", "btn750", "btn1000", "btn5000", "btn7500", "btn10000", "btn25000", "btn50000", "btn75000", "btn100000", "btn150000", "btn200000", "btn250000"};
    /**
     * UK goes straight to setTheme without relabeling. Other themes rewrite each label from the
     * first space-separated word of its current text, style it, and then apply either the classic
     * or the normal box theme.
     */
    private void setCurrencyToPanels(String currency, boolean isClassic, boolean setText) {
        if (dealTheme == DealTheme.UK) {
            setTheme(currency);
            return;
        }
        // An AtomicInteger holds the label position because a lambda cannot change a local int.
        AtomicInteger i = new AtomicInteger();
        Arrays.stream(tvValues).forEach(s -> {
            TextView btn = findViewById(getId(s));
            String str = btn.getText().toString();
            String[] split = str.split(" ");
            // Mapped themes translate the word back, so the label "7,500" with "$" becomes "10,000
            // $". Non-mapped themes keep the word, and SA prefixes it as "R 5".
            String val = isMapped ? getReversedMappedValueToString(split[0]) : split[0];
            String newStr = val + " " + currency;
            if (currency.equals("R"))
                newStr = currency + " " + val;
            btn.setBackground(getResources().getDrawable(getDrawableBackground(currency, i.get()), null));
            btn.setTextColor(ContextCompat.getColor(getApplicationContext(), getTextColor(currency)));
            // On EUR the upper eleven labels use the gold panel, and their white text is switched
            // to black.
            if (currency.equals("€") && i.get() > 10)
                btn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_black));
            newStr = currency.equals(" ") ? newStr.trim() : newStr;
            if (setText)
                btn.setText(newStr);
            i.getAndIncrement();
        });
        if (isClassic) {
            setOldClassicTheme();
            return;
        }
        setTheme(currency);
    }
    /**
     * Picks a label background by currency: beige for R, gold for $, red for the lower eleven €
     * labels and a EUR gold for the rest. The blank currency gets the classic gold only when the
     * theme is CLASSIC.
     */
    private int getDrawableBackground(String currency, int i) {
        if (currency.equals("R"))
            return R.drawable.boxes_beige_panel;
        else if (currency.equals("$"))
            return R.drawable.boxes_gold_panel;
        else if (currency.equals("€") && i <= 10)
            return R.drawable.boxes_red_panel;
        else if (currency.equals("€"))
            return R.drawable.boxes_gold_panel_eur;

        return dealTheme == DealTheme.CLASSIC ? R.drawable.boxes_gold_panel_classic : R.drawable.boxes_gold_panel;
    }
    /**
     * R gives brown text, $ and the blank currency give black, and anything else gives white.
     */
    private int getTextColor(String currency) {
        if (currency.equals("R"))
            return R.color.color_brown;
        else if (currency.equals("$") || currency.equals(" "))
            return R.color.color_black;
        return R.color.color_white;
    }
    /**
     * Translates a box value string into the label id suffix for mapped themes. For example, "300"
     * gives "250" and "1000000" gives "250000". It expects input without commas, and unlisted
     * strings pass through unchanged.
     */
    private String getMappedValueToString(String value) {
        if (value.equals("1"))
            return "1";
        else if (value.equals("5"))
            return "2";
        else if (value.equals("10"))
            return "5";
        else if (value.equals("25"))
            return "10";
        else if (value.equals("50"))
            return "20";
        else if (value.equals("75"))
            return "50";
        else if (value.equals("100"))
            return "100";
        else if (value.equals("300"))
            return "250";
        else if (value.equals("500"))
            return "500";
        else if (value.equals("750"))
            return "750";

        else if (value.equals("1000"))
            return "1000";
        else if (value.equals("5000"))
            return "5000";
        else if (value.equals("10000"))
            return "7500";
        else if (value.equals("25000"))
            return "10000";
        else if (value.equals("50000"))
            return "25000";
        else if (value.equals("75000"))
            return "50000";
        else if (value.equals("100000"))
            return "75000";

        else if (value.equals("300000"))
            return "100000";
        else if (value.equals("500000"))
            return "150000";
        else if (value.equals("750000"))
            return "200000";
        else if (value.equals("1000000"))
            return "250000";
        return value;
    }
    /**
     * The UK version of the translation works on raw values, so "4000" gives "10000" and "25000"
     * gives "100000".
     */
    private String getMappedValueUKToString(String value) {
        if (value.equals("1"))
            return "5";
        else if (value.equals("5"))
            return "10";
        else if (value.equals("10"))
            return "20";
        else if (value.equals("50"))
            return "50";
        else if (value.equals("100"))
            return "100";
        else if (value.equals("250"))
            return "250";

        else if (value.equals("500"))
            return "500";
        else if (value.equals("750"))
            return "750";
        else if (value.equals("1000"))
            return "1000";
        else if (value.equals("2000"))
            return "5000";
        else if (value.equals("3000"))
            return "7500";
        else if (value.equals("4000"))
            return "10000";

        else if (value.equals("5000"))
            return "25000";
        else if (value.equals("7500"))
            return "50000";
        else if (value.equals("10000"))
            return "75000";
        else if (value.equals("25000"))
            return "100000";
        else if (value.equals("50000"))
            return "150000";
        else if (value.equals("75000"))
            return "200000";
        else if (value.equals("100000"))
            return "250000";
        return value;
    }
    /**
     * Reverses getMappedValueToString on comma-formatted label text. For example, "150,000" gives
     * "500,000". Label ids keep their names while the visible text shows the mapped amounts.
     */
    private String getReversedMappedValueToString(String value) {
        if (value.equals("1"))
            return "1";
        else if (value.equals("2"))
            return "5";
        else if (value.equals("5"))
            return "10";
        else if (value.equals("10"))
            return "25";
        else if (value.equals("20"))
            return "50";
        else if (value.equals("50"))
            return "75";
        else if (value.equals("100"))
            return "100";
        else if (value.equals("250"))
            return "300";
        else if (value.equals("500"))
            return "500";
        else if (value.equals("750"))
            return "750";

        else if (value.equals("1,000"))
            return "1,000";
        else if (value.equals("5,000"))
            return "5,000";
        else if (value.equals("7,500"))
            return "10,000";
        else if (value.equals("10,000"))
            return "25,000";
        else if (value.equals("25,000"))
            return "50,000";
        else if (value.equals("50,000"))
            return "75,000";
        else if (value.equals("75,000"))
            return "100,000";

        else if (value.equals("100,000"))
            return "300,000";
        else if (value.equals("150,000"))
            return "500,000";
        else if (value.equals("200,000"))
            return "750,000";
        else if (value.equals("250,000"))
            return "1,000,000";
        return value;
    }
    /**
     * Chooses text colour, opened-box image and value background for the currency, and applies the
     * opened-box image to all three opened-box panels.
     */
    private void setTheme(String currency) {
        int txtColor = R.color.color_black;
        if (currency.equals("€"))
            txtColor = R.color.color_red;
        else if (currency.equals(" "))
            txtColor = R.color.color_white;

        int boxShower = R.drawable.box_opened;
        if (currency.equals("R"))
            boxShower = R.drawable.box_opened_sa;
        else if (currency.equals("€"))
            boxShower = R.drawable.box_opened_eur;

        int valueShower = R.drawable.box_value;
        if (currency.equals("R"))
            valueShower = R.drawable.box_value_sa;
        else if (currency.equals("€") || currency.equals("$"))
            valueShower = R.drawable.box_value_eur;
        else if (currency.equals(" "))
            valueShower = R.drawable.box_value_other;

        findViewById(R.id.RL_boxShowerOpened).setBackground(getResources().getDrawable(boxShower, null));
        findViewById(R.id.RL_MyBoxOpenedGameOver).setBackground(getResources().getDrawable(boxShower, null));
        findViewById(R.id.RL_MyBoxOpenedAcceptDeal).setBackground(getResources().getDrawable(boxShower, null));

        // These locals shadow the fields. The UK branch therefore writes through this., while the
        // code after it styles the default-id widgets directly.
        TextView tv_showEarned = findViewById(R.id.tv_showEarned);
        TextView tv_myValue = findViewById(R.id.tv_myValue);
        TextView tv_myValueSurr = findViewById(R.id.tv_myValueSurr);
        // UK replaces each field with its "_uk_new" duplicate, hides the old widget, swaps the 22
        // box labels and the background, and returns before the colours are applied. Later text
        // writes then reach the UK widgets.
        if (dealTheme == DealTheme.UK) {
            this.tv_showEarned.setVisibility(View.INVISIBLE);
            this.tv_showEarned = findViewById(R.id.tv_showEarned_uk_new);
            this.tv_showEarned.setVisibility(View.VISIBLE);
            this.tv_myValue.setVisibility(View.INVISIBLE);
            this.tv_myValue = findViewById(R.id.tv_myValue_uk_new);
            this.tv_myValue.setVisibility(View.VISIBLE);
            this.tv_myValueAcceptDeal.setVisibility(View.INVISIBLE);
            this.tv_myValueAcceptDeal = findViewById(R.id.tv_myValueSurr_uk_new);
            this.tv_myValueAcceptDeal.setVisibility(View.VISIBLE);
            this.tv_box_opened_box_number.setVisibility(View.INVISIBLE);
            this.tv_box_opened_box_number = findViewById(R.id.tv_box_opened_box_number_uk_new);
            this.tv_box_opened_box_number.setVisibility(View.VISIBLE);
            this.tv_box_closed_box_number.setVisibility(View.INVISIBLE);
            this.tv_box_closed_box_number = findViewById(R.id.tv_box_closed_box_number_uk_new);
            this.tv_box_closed_box_number.setVisibility(View.VISIBLE);
            this.tv_myBoxNumber.setVisibility(View.INVISIBLE);
            this.tv_myBoxNumber = findViewById(R.id.tv_myBoxNumber_uk_new);
            this.tv_myBoxNumber.setVisibility(View.VISIBLE);
            this.tv_myBoxNumberAcceptDeal.setVisibility(View.INVISIBLE);
            this.tv_myBoxNumberAcceptDeal = findViewById(R.id.tv_myBoxNumberSurr_uk_new);
            this.tv_myBoxNumberAcceptDeal.setVisibility(View.VISIBLE);
            this.LL_left.setVisibility(View.INVISIBLE);
            this.LL_left = findViewById(R.id.LL_left_uk);
            this.LL_left.setVisibility(View.VISIBLE);
            this.LL_right.setVisibility(View.INVISIBLE);
            this.LL_right = findViewById(R.id.LL_right_uk);
            this.LL_right.setVisibility(View.VISIBLE);
            IntStream.rangeClosed(1, 22).forEach(i -> {
                TextView tv1 = findViewById(getId("tv_boxWhiteLabel"+i));
                tv1.setVisibility(View.INVISIBLE);
                TextView tv2 = findViewById(getId("tv_boxWhiteLabel"+i+"_uk_new"));
                tv2.setVisibility(View.VISIBLE);
            });
            this.tv_choose_box_num.setVisibility(View.INVISIBLE);
            this.tv_choose_box_num = findViewById(R.id.tv_choose_box_num_uk_new);
            this.tv_choose_box_num.setVisibility(View.VISIBLE);
            RelativeLayout RL_Main = findViewById(R.id.RL_Main);
            RL_Main.setBackgroundResource(R.drawable.bg_new_uk);
            return;
        }
        tv_showEarned.setBackground(getResources().getDrawable(valueShower, null));
        tv_myValue.setBackground(getResources().getDrawable(valueShower, null));
        tv_myValueSurr.setBackground(getResources().getDrawable(valueShower, null));

        ((TextView) findViewById(R.id.tv_showEarned)).setTextColor(getResources().getColor(txtColor, null));
        ((TextView) findViewById(R.id.tv_myValue)).setTextColor(getResources().getColor(txtColor, null));
        ((TextView) findViewById(R.id.tv_myValueSurr)).setTextColor(getResources().getColor(txtColor, null));
    }
    /**
     * Builds the drawable name from the box number. Box 7 in mini form gives
     * "box_silver_num7_closed_mini".
     */
    private void setClassicClosedBoxByNumber(int number, RelativeLayout layout, boolean isMini) {
        String s = "box_silver_num"+number+"_closed" + (isMini ? "_mini" : "");
        layout.setBackgroundResource(getResourceId(s, "drawable", getPackageName()));
    }
    /**
     * Classic box images carry their own numbers, so the number texts are hidden and the value
     * widgets are swapped for classic ones. The display panels are then resized in dp, and each
     * board box gets its mini numbered image at 80×58 dp.
     */
    private void setOldClassicTheme() {
        tv_box_closed_box_number.setVisibility(View.INVISIBLE);
        tv_box_opened_box_number.setVisibility(View.INVISIBLE);
        tv_choose_box_num.setVisibility(View.INVISIBLE);
        tv_myBoxNumber.setVisibility(View.INVISIBLE);
        tv_myBoxNumberAcceptDeal.setVisibility(View.INVISIBLE);
        tv_showEarned.setVisibility(View.INVISIBLE);
        tv_showEarned = findViewById(R.id.tv_showEarnedClassic);
        tv_showEarned.setVisibility(View.VISIBLE);
        tv_myValue.setVisibility(View.INVISIBLE);
        tv_myValue = findViewById(R.id.tv_myValueClassic);
        tv_myValue.setVisibility(View.VISIBLE);
        tv_myValueAcceptDeal.setVisibility(View.INVISIBLE);
        tv_myValueAcceptDeal = findViewById(R.id.tv_myValueSurrClassic);
        tv_myValueAcceptDeal.setVisibility(View.VISIBLE);
        RL_DisplayChosenBox.setBackgroundResource(R.drawable.box_silver_num1_closed);
        RL_boxShownOpened.setBackgroundResource(R.drawable.box_opened_classic);
        RL_MyBoxOpenedGameOver.setBackgroundResource(R.drawable.box_opened_classic);
        RL_MyBoxOpenedAcceptDeal.setBackgroundResource(R.drawable.box_opened_classic);
        RelativeLayout RL_Main = findViewById(R.id.RL_Main);
        RL_Main.setBackgroundResource(R.drawable.bg_classic);
        setCustomDimension(220, 190, RL_boxShownOpened);
        setCustomDimension(200, 143, RL_DisplayChosenBox);
        setCustomDimension(178, 150, RL_MyBoxOpenedGameOver);
        setCustomDimension(178, 150, RL_MyBoxOpenedAcceptDeal);
        IntStream.rangeClosed(1, 22).forEach(i -> {
            RelativeLayout box = findViewById(getId("RL_Box" + i));
            setClassicClosedBoxByNumber(i, box, true);
            setCustomDimension(80, 58, box);
        });
        IntStream.rangeClosed(1, 22).forEach(i -> {
            TextView tv = findViewById(getId("tv_boxWhiteLabel"+i));
            tv.setVisibility(View.INVISIBLE);
        });
    }
    /**
     * Converts dp to pixels with the display density and truncates to int. For example, 200 dp at
     * density 2.0 gives 400 px. The layout must already have layout params.
     */
    private void setCustomDimension(int width, int height, RelativeLayout layout) {
        float widthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
        float heightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
        layout.getLayoutParams().height = (int) heightPx;
        layout.getLayoutParams().width = (int) widthPx;
        layout.requestLayout();
    }
    /**
     * Returns -1 only if getIdentifier throws. A missing name returns 0.
     */
    private int getResourceId(String resourceName, String resourceType, String packageName) {
        try {
            return getResources().getIdentifier(resourceName, resourceType, packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Attaches the callbacks that continue the end sequence after the ad.
     */
    private void setFullScreenContentCallback() {
        if (mInterstitialAd == null) {
            return;
        }
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
            }
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                loadInterstitialAd(new AdRequest.Builder().build());
                playSound(soundToPlayAfterAdClose);
                if (hasKonfetti) {
                    konViewManager();
                }
            }
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                mInterstitialAd = null;
            }
            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
            }
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
            }
        });
    }

    private void animateBoxesAndLines() {
        for (int i = 0; i < 5; i++) {
            LinearLayout line = findViewById(getId("line" + (i + 1)));
            final float delay = i * 200; // Adjust delay between lines
            line.setAlpha(0f);
            line.setVisibility(View.VISIBLE);
            line.postDelayed(() -> {
                line.animate()
                        .alpha(1f)
                        .setDuration(400) // Adjust animation duration
                        .setInterpolator(new AccelerateDecelerateInterpolator()) // Use an accelerate-decelerate interpolator
                        .withEndAction(() -> {
                            // After the line animation finishes, animate its children (boxes)
                            animateBoxesInLine(line, 50f);
                        })
                        .start();
            }, (long) delay);
        }
    }
    /**
     * Each child starts at scale 0 and alpha 0 and grows to full size with an overshoot. Child j
     * starts j × stepDelay ms later, so with 50 the fourth child waits 150 ms.
     */
    private void animateBoxesInLine(LinearLayout line, float stepDelay) {
        for (int j = 0; j < line.getChildCount(); j++) {
            View box = line.getChildAt(j);
            final float delay = j * stepDelay; // Adjust delay between boxes in a line
            box.setScaleX(0f);
            box.setScaleY(0f);
            box.setAlpha(0f);
            box.setVisibility(View.VISIBLE);
            box.postDelayed(() -> {
                box.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .alpha(1f)
                        .setDuration(400) // Adjust animation duration
                        .setInterpolator(new OvershootInterpolator()) // Use an overshoot interpolator
                        .start();
            }, (long) delay);
        }
    }

    /**
     * The declaration order matches the values array in onCreate, so saved indices 0..5 select US
     * through CLASSIC.
     */
    public enum DealTheme {
        US, SA, UK, EUR, OTHER, CLASSIC;
    }
}
