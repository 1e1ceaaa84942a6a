package com.valdarex.dealgr;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Loads the app open ad that SplashActivity shows before the main menu.
 */
public class MyApplication extends Application {

    private AppOpenAd appOpenAd;

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, initializationStatus -> loadAd());
    }

    private void loadAd() {
        AppOpenAd.load(this, AppKeys.AD_UNIT_ID, new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }
                });
    }

    /**
     * Shows the ad and calls the listener once it closes. With no ad ready the listener is called
     * at once and a new ad is loaded.
     */
    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener listener) {
        if (appOpenAd == null) {
            listener.onShowAdComplete();
            loadAd();
            return;
        }
        AppOpenAd ad = appOpenAd;
        appOpenAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                listener.onShowAdComplete();
                loadAd();
            }
        });
        ad.show(activity);
    }
}
