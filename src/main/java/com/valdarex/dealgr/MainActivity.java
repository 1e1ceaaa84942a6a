/*
 * Runs the main menu. It loads saved settings from the "Game_Data" preferences, shows a banner ad,
 * lets the player pick a currency theme and toggle sound, opens the help, settings, share, rate
 * and privacy pages, and then hands off to a game screen. Panels open and close through
 * showPanelWithFadeBg, which also hides the menu buttons and plays the click, so most user actions
 * pass through it. The picker index is held in a field, while the chosen theme, mute flag and
 * ad-removal flags live in preferences and are read again wherever a decision depends on them.
 */
package com.valdarex.dealgr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenderia.dealornodeal.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MainActivity extends AppCompatActivity {

    /**
     * Banner view. Its ad is requested only after the ads SDK finishes initializing, and
     * checkAndHideAds hides it when "RemovedFullAds" is set.
     */
    private AdView mAdView;
    /**
     * Theme index shown in the picker, kept in 0..5 by plusMinus. Play goes by the saved "theme":
     * 5 is the US theme and opens USGameActivity, 0..4 open GameActivity.
     */
    private int index = 0;
    /**
     * hasChooseTheme decides whether Play starts a game at once or first opens the theme picker.
     * The two removal flags mirror the preference keys read in checkAndHideAds.
     */
    private boolean isMute = false, hasChooseTheme = false, hasRemoveFullAds = false, hasRemovePopUps = false;
    private RelativeLayout RL_help, RL_settings, RL_fade, RL_PurchaseSuccessful, RL_RemoveAdsPanel, RL_ChooseTheme;
    private LinearLayout LL_buttons, LL_Rem_Full, LL_Rem_PopUps, LL_share, LL_theme;
    private TextView tv_themeDisplay, btn_remove_ads, main_icon;
    private String productId = null;

    /**
     * Holds the pool created in initSoundPool. onDestroy releases it.
     */
    private SoundPool soundPool;
    /**
     * Sample ID returned by SoundPool.load. It is the only sound played here.
     */
    private int click;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title bar is dropped
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // A failure to lock portrait is only printed, so the menu still opens.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        hideNavigationBar();

        // -------------- MOBILE ADS INITIALIZATION ------------------------- //

        mAdView = findViewById(R.id.adView);

        // The banner request is built inside the completion callback, so loading waits until the
        // SDK is ready.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                //  Loading New Ad

                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);

            }
        });


        // ---------------- XML ID's ----------------------------------------- //

        LinearLayout btnChoose = findViewById(R.id.LL_btnChoose), btnRate = findViewById(R.id.LL_rate);
        LL_Rem_Full = findViewById(R.id.LL_Rem_Full);
        LL_Rem_PopUps = findViewById(R.id.LL_Rem_PopUps);
        RL_PurchaseSuccessful = findViewById(R.id.RL_PurchaseSuccessful);
        RL_RemoveAdsPanel = findViewById(R.id.RL_RemoveAdsPanel);
        RL_ChooseTheme = findViewById(R.id.RL_ChooseTheme);
        RL_settings = findViewById(R.id.RL_settings);
        LL_buttons = findViewById(R.id.LL_buttons);
        LL_share = findViewById(R.id.LL_share);
        LL_theme = findViewById(R.id.LL_theme);
        RL_fade = findViewById(R.id.RL_fade);
        RL_help = findViewById(R.id.RL_help);
        TextView tvPrivacy = findViewById(R.id.tv_privacy), btnPlay = findViewById(R.id.btn_play),
                btnSettings = findViewById(R.id.btn_settings), btnHowToPlay = findViewById(R.id.btn_how_to_play),
                tvHome = findViewById(R.id.tv_home), btnGotIt = findViewById(R.id.btn_got_it),
                tvLeft = findViewById(R.id.tv_left), tvRight = findViewById(R.id.tv_right);
        btn_remove_ads = findViewById(R.id.btn_remove_ads);
        tv_themeDisplay = findViewById(R.id.tv_themeDisplay);
        main_icon = findViewById(R.id.main_icon);
        Switch swtSounds = findViewById(R.id.swt_sounds);

        // ------------------------ CREATING LISTENERS --------------------------- //

        tvHome.setOnClickListener(v -> showPanelWithFadeBg(RL_settings, false));
        LL_share.setOnClickListener(v -> share());
        LL_theme.setOnClickListener(v -> reSelectTheme());
        btnChoose.setOnClickListener(v -> submitThemeSelection());
        btnRate.setOnClickListener(v -> rate());
        tvPrivacy.setOnClickListener(v -> privacyPolicy());
        tvLeft.setOnClickListener(v -> plusMinus("Left"));
        tvRight.setOnClickListener(v -> plusMinus("Right"));
        btn_remove_ads.setOnClickListener(v -> showPanelWithFadeBg(RL_RemoveAdsPanel, true));
        RL_RemoveAdsPanel.setOnClickListener(v -> showPanelWithFadeBg(RL_RemoveAdsPanel, false));
        RL_ChooseTheme.setOnClickListener(v -> showPanelWithFadeBg(RL_ChooseTheme, false));
        // The switch shows sound on when checked, the reverse of isMute. The click plays before
        // the flag flips, so it is heard when muting and silent when unmuting.
        swtSounds.setOnClickListener(v -> {
            playSound(click);
            isMute = !isMute;
            saveToSharedPreferences("mute", isMute);
        });
        // These buttons use touch listeners rather than click listeners. scaleView animates the
        // press and runs the button's action on release.
        btnPlay.setOnTouchListener(this::scaleView);
        btnHowToPlay.setOnTouchListener(this::scaleView);
        btnSettings.setOnTouchListener(this::scaleView);
        btnGotIt.setOnTouchListener(this::scaleView);

        // ---------------- LOADING SAVED DATA ----------------------------------- //

        isMute = getSharedPreferences().getBoolean("mute", false);
        hasChooseTheme = getSharedPreferences().getBoolean("hasChooseTheme", false);
        index = getSharedPreferences().getInt("theme", 0);
        swtSounds.setChecked(!isMute);

        btn_remove_ads.setVisibility(View.GONE);

        themeDisplay(index);

        initSoundPool();

        // Runs last because it needs mAdView and LL_Rem_PopUps to be found already.
        checkAndHideAds();

    }

    /**
     * Fills the picker preview for a theme index in 0..5. The six-entry title arrays cover every
     * index. The five-entry image, background, colour and value arrays are read only after the
     * index 5 early return, so they are indexed 0..4. For example, index 3 shows " EUR - € " and
     * "Europe I", the Europe box image, and "250,000 €" in red.
     */
    private void themeDisplay(int index) {
        int[] boxOpenedImage = new int[]{R.drawable.box_opened, R.drawable.box_opened_sa, R.drawable.box_opened, R.drawable.box_opened_eur, R.drawable.box_opened};
        int[] background = new int[]{R.drawable.box_value_eur, R.drawable.box_value_sa, R.drawable.box_value, R.drawable.box_value_eur, R.drawable.box_value_other};
        int[] textColor = new int[]{R.color.color_black, R.color.color_black, R.color.color_black, R.color.color_red, R.color.color_white};
        String[] titles = new String[]{"CLASSIC", "South Africa", "UK", "Europe I", "Europe II", " US "}, title = new String[]{" CLASSIC - $", " SA - R", " UK - £", " EUR - € ", " EUR - € ", " US - $ "}
                , value = new String[]{"1,000,000 $", "R 250,000", "£100,000", "250,000 €", "1,000,000", ""};
        tv_themeDisplay.setText(title[index]);
        ((TextView) findViewById(R.id.tv_titleTheme)).setText(titles[index]);
        // Index 5 swaps the red-box preview for the classic box and returns, leaving the value
        // views as they were last set.
        findViewById(R.id.RL_RedBoxes).setVisibility(index == 5 ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.RL_ClassicBox).setVisibility(index == 5 ? View.VISIBLE : View.INVISIBLE);

        if (index == 5) {
            return;
        }

        findViewById(R.id.RL_RedBoxes).setBackground(getResources().getDrawable(boxOpenedImage[index], null));
        findViewById(R.id.tv_showValue).setBackground(getResources().getDrawable(background[index], null));
        ((TextView) findViewById(R.id.tv_showValue)).setTextColor(getResources().getColor(textColor[index], null));
        ((TextView) findViewById(R.id.tv_showValue)).setText(value[index]);

        // Index 2 uses its own value and box-number views, so the shared pair is hidden. Every
        // other index restores the shared pair.
        if (index == 2) {
            findViewById(R.id.tv_showValue).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_showValue_uk_new).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_box_opened_box_number).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_box_opened_box_number_uk_new).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_showValue).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_showValue_uk_new).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_box_opened_box_number).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_box_opened_box_number_uk_new).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Closes settings before opening the picker, so only one panel sits over the backdrop.
     */
    private void reSelectTheme() {
        showPanelWithFadeBg(RL_settings, false);
        showPanelWithFadeBg(RL_ChooseTheme, true);
    }

    /**
     * Saves the picker index as the theme. On the very first choice the flag is read back, and
     * apply has already updated the in-memory value to true, so play() starts the game at once.
     * Later choices only close the picker.
     */
    private void submitThemeSelection() {
        playSound(click);
        showPanelWithFadeBg(RL_ChooseTheme, false);
        saveToSharedPreferences("hasChooseTheme", true);
        saveToSharedPreferences("theme", index);
        if (!hasChooseTheme) {
            hasChooseTheme = getSharedPreferences().getBoolean("hasChooseTheme", false);
            play();
        }
    }

    /**
     * Steps the index with wraparound. Right from 5 gives 6, which resets to 0, and Left from 0
     * gives -1, which resets to 5. Any other string leaves the index unchanged but still plays the
     * click and redraws.
     */
    private void plusMinus(String sign) {
        playSound(click);
        if (sign.equals("Right")) {
            index++;
            if (index > 5) {
                index = 0;
            }
        } else if (sign.equals("Left")) {
            index--;
            if (index < 0) {
                index = 5;
            }
        }
        themeDisplay(index);
    }

    /**
     * On down, the view grows by 0.03 of its scale on each axis over 50 ms. On up, the animation
     * is cancelled, the view snaps back to scale 1 and the action runs. Both cases return true so
     * the view keeps receiving the gesture; other actions return false.
     */
    @SuppressLint("ClickableViewAccessibility")
    public boolean scaleView(View viewHead, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float scale = 0.03f;
                viewHead.animate().scaleXBy(scale).setDuration(50).start();
                viewHead.animate().scaleYBy(scale).setDuration(50).start();
                return true;
            }
            case MotionEvent.ACTION_UP:
                viewHead.animate().cancel();
                viewHead.animate().scaleX(1f).setDuration(50).start();
                viewHead.animate().scaleY(1f).setDuration(50).start();
                action(viewHead);
                return true;
        }
        return false;
    }

    /**
     * Dispatches by view ID for the four buttons wired to scaleView. Any other ID does nothing.
     */
    private void action(View viewHead) {
        int id = viewHead.getId();
        if (id == R.id.btn_play) {
            play();
        } else if (id == R.id.btn_how_to_play) {
            showPanelWithFadeBg(RL_help, true);
        } else if (id == R.id.btn_settings) {
            showPanelWithFadeBg(RL_settings, true);
        } else if (id == R.id.btn_got_it) {
            showPanelWithFadeBg(RL_help, false);
        }
    }

    /**
     * Without a chosen theme it opens the picker instead. Otherwise the game starts after 300 ms,
     * which gives the click time to be heard. The theme comes from preferences rather than index,
     * so unsaved picker moves are ignored. A saved value below 5 opens GameActivity and 5 opens
     * USGameActivity, and the menu finishes so Back does not return to it.
     */
    private void play() {
        if (!hasChooseTheme) {
            showPanelWithFadeBg(RL_ChooseTheme, true);
        } else {
            playSound(click);
            new Handler().postDelayed(() -> {
                Intent intent;
                if (getSharedPreferences().getInt("theme", 0) < 5) {
                    intent = new Intent(this, GameActivity.class);
                } else {
                    intent = new Intent(this, USGameActivity.class);
                }
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }, 300);
        }
    }

    /**
     * Shows or hides a panel over a dim backdrop. When shown, the panel's elevation of 16 keeps it
     * above the backdrop at 12. Hiding sets negative values so both sit behind the menu. Only
     * opening plays the pop-up animation.
     */
    private void showPanelWithFadeBg(ViewGroup panel, boolean add) {
        playSound(click);

        // Hide the main screen while a panel is shown
        main_icon.setVisibility(add ? View.INVISIBLE : View.VISIBLE);
        LL_buttons.setVisibility(add ? View.INVISIBLE : View.VISIBLE);

        RL_fade.setVisibility(add ? View.VISIBLE : View.INVISIBLE);
        RL_fade.setElevation(add ? 12 : -12);
        panel.setVisibility(add ? View.VISIBLE : View.INVISIBLE);
        panel.setElevation(add ? 16 : -16);
        if (add) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.popupanim);
            panel.startAnimation(animation);
        }
    }

    /**
     * apply writes to disk in the background but updates the in-memory values at once, so a read
     * straight afterwards sees the new value.
     */
    private void saveToSharedPreferences(String key, boolean value) {
        SharedPreferences sharedPref = getSharedPreferences("Game_Data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private void saveToSharedPreferences(String key, int value) {
        SharedPreferences sharedPref = getSharedPreferences("Game_Data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Sticky immersive mode lets a swipe show the navigation bar briefly before it hides again.
     * Any failure is ignored.
     */
    private void hideNavigationBar() {
        try {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        } catch (Exception e) {
            /* Nothing To Do  */
        }
    }

    /**
     * Tries the store app through the market URI first and falls back to the web page when no app
     * handles it.
     */
    private void rate() {
        playSound(click);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.sampledev.dealornodeal")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.sampledev.dealornodeal")));
        }
    }

    private void share() {
        playSound(click);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "Play Now The Deal Or No Deal Game!\nhttps://play.google.com/store/apps/details?id=com.sampledev.dealornodeal\n";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Play Now The Deal Or No Deal Game!");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Deal Or No Deal"));
    }

    /**
     * If no app can open the link, nothing happens.
     */
    private void privacyPolicy() {
        playSound(click);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://sampledev.example/privacy-policy.html")));
        } catch (ActivityNotFoundException ane) {/* Nothing to Do */}
    }

    /**
     * Plays at volume 1 on both channels, priority 0, with no loop and at normal rate. A sample
     * that is still loading plays nothing.
     */
    public void playSound(int sound) {
        if (this.isMute) {
            return;
        }
        soundPool.play(sound, 1, 1, 0, 0, 1);
    }

    /**
     * Up to 4 streams can play at once. The click loads asynchronously.
     */
    private void initSoundPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
        soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(audioAttributes).build();
        click = soundPool.load(this, R.raw.click, 1);
    }

    private SharedPreferences getSharedPreferences() {
        return getSharedPreferences("Game_Data", Context.MODE_PRIVATE);
    }

    /**
     * Reads the two purchase flags. "RemovedFullAds" hides the banner and "RemovedPopUps" hides
     * the pop-up removal option.
     */
    private void checkAndHideAds() {

        hasRemovePopUps = getSharedPreferences().getBoolean("RemovedPopUps", false);
        hasRemoveFullAds = getSharedPreferences().getBoolean("RemovedFullAds", false);

        if (hasRemovePopUps) {
            LL_Rem_PopUps.setVisibility(View.GONE);
        }

        if (hasRemoveFullAds) {
            mAdView.setVisibility(View.GONE);
        }
    }


    // ------------------------ PURCHASE FEATURES ------------------------- //


    private void showThankYouIcon() {
        // Hides the remove-ads panel directly and leaves the backdrop up. It then shows the
        // success panel through the usual path and closes it after 3000 ms.
        RL_RemoveAdsPanel.setVisibility(View.INVISIBLE);
        RL_RemoveAdsPanel.setElevation(-16);
        showPanelWithFadeBg(RL_PurchaseSuccessful, true);
        new Handler().postDelayed(() -> showPanelWithFadeBg(RL_PurchaseSuccessful, false), 3000);
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    private boolean hasInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the pool's native resources, after which no sound can play.
        soundPool.release();
    }

}
