/*
 * Shows the splash screen and decides when the main menu opens. When a network is connected and
 * "RemovedFullAds" is not set, a five-second countdown runs and then asks MyApplication to show an
 * app open ad; the menu opens one second after that call reports back. Otherwise the menu opens
 * after 6500 ms. Every delayed start goes through one Handler, and onDestroy cancels both the
 * countdown and any pending start.
 */
package com.valdarex.dealgr;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.zenderia.dealornodeal.R;

public class SplashActivity extends AppCompatActivity {

    //-------------------------------- SPLASH CONSTANTS---------------------------------//

    private static final long COUNTER_TIME = 5; // Seconds to wait before the app open ad is shown.
    private long secondsRemaining; // For Timer Construction
    private CountDownTimer countDownTimer;
    /**
     * Shared by every startMainActivity call, so onDestroy can clear all pending starts in one
     * call.
     */
    private final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        hideNavigationBar();

        @SuppressLint("WrongConstant") ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        boolean connected;
        boolean hasRemovedFullAds;

        // Both conditions must hold for the ad path. The preference key is the same one the main
        // menu uses to hide its banner.
        connected = (activeNetwork != null && activeNetwork.isConnected());
        hasRemovedFullAds = getSharedPreferences().getBoolean("RemovedFullAds", false);

        if (connected && !hasRemovedFullAds) {
            createTimer(COUNTER_TIME);
        } else {
            /* No connectivity, or the ads were removed */
            startMainActivity(6500);
        }
    }

    private void hideNavigationBar() {
        try {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        } catch (Exception ignored) {
            /* Nothing To Do */
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideNavigationBar();
    }

    @SuppressLint("DefaultLocale")
    private void createTimer(long seconds) {
        // Ticks once a second, and onTick stores the seconds left rounded up. For example, 3400 ms
        // gives 3 + 1 = 4.
        countDownTimer =
                new CountDownTimer(seconds * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        secondsRemaining = (millisUntilFinished / 1000) + 1;
                    }

                    @Override
                    public void onFinish() {
                        secondsRemaining = 0;

                        Application application = getApplication();

                        // Without MyApplication there is no ad to show, so the menu opens after
                        // 1000 ms.
                        if (!(application instanceof MyApplication)) {
                            startMainActivity(1000);
                            return;
                        }

                        // Show the app open ad if necessary
                        ((MyApplication) application)
                                .showAdIfAvailable(
                                        SplashActivity.this,
                                        () -> startMainActivity(1000));
                    }
                };
        countDownTimer.start();
    }

    /**
     * Finishes the splash after starting the menu, so Back does not return to it.
     */
    public void startMainActivity(long delay) {
        handler.postDelayed(() -> {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }, delay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early stops the countdown and the pending start of the main menu.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Opens the same "Game_Data" file the main menu reads and writes.
     */
    private SharedPreferences getSharedPreferences() {
        return getSharedPreferences("Game_Data", Context.MODE_PRIVATE);
    }
}
