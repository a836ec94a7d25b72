/*
 * Preloads an app-open ad and shows it full screen when the app comes back to the foreground. The
 * constructor registers the manager for activity callbacks, which keep currentActivity set to the
 * last activity started or resumed. It also registers for process lifecycle events, where ON_START
 * calls showAdIfAvailable. That method either shows the cached ad over currentActivity or starts a
 * load. A dismissed ad is dropped and a new one is loaded, and a cached ad counts as usable for
 * four hours after it loads.
 */
package com.lornerex.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lornerex.LorneRexApplication;
import com.lornerex.activity.ChargeScreenDialog;
import com.lornerex.activity.CleanDoneDialogActivity;
import com.lornerex.activity.SplashActivity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager
        implements Application.ActivityLifecycleCallbacks,
        LifecycleObserver {

    public final LorneRexApplication application;

    /**
     * Null until a load succeeds, and null again after the ad is dismissed.
     */
    public AppOpenAd appOpenAd = null;

    /**
     * Time of the last successful load in epoch milliseconds; 0 before any load.
     */
    public long loadTime = 0L;

    /**
     * Static, so it is shared by every instance; true from the moment an ad shows until it is
     * dismissed, and it blocks a second show.
     */
    public static boolean isShowingAd = false;

    public AppOpenAd.AppOpenAdLoadCallback loadCallback;


    /**
     * Null after any activity is destroyed, until another activity starts or resumes.
     */
    public Activity currentActivity;


    public AppOpenManager(LorneRexApplication application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        // Process-level ON_START fires once when the app as a whole returns to the foreground, not
        // for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }


    public void loadAd() {
        // Skips the request while a fresh ad is already cached.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    /**
                     * Called when an app open ad has loaded.
                     *
                     * @param ad the loaded app open ad.
                     */
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };
        AdRequest request = createAdRequest();
        // With ads disabled, the method returns before any request is sent, so appOpenAd stays
        // null.
        if (!LorneRexApplication.adsEnabled) {
            return;
        }
        AppOpenAd.load(application, "ca-app-pub-0000000000000000/0000000000",
                request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback);
    }


    public final AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public boolean isAdAvailable() {
        // The ad must exist and be fresh; the null check comes first, so a loadTime of 0 never
        // counts on its own.
        return appOpenAd != null && wasLoadedWithinHours(4);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }


    public void showAdIfAvailable() {
        // No ad is shown over these screens; the call only makes sure an ad is loading for later.
        if (currentActivity instanceof SplashActivity ||
                currentActivity instanceof CleanDoneDialogActivity ||
                currentActivity instanceof ChargeScreenDialog
        ) {
            loadAd();

            return;
        }
        // The else branch also runs while an ad is showing; loadAd then returns early if the
        // cached ad is still fresh.
        if (!isShowingAd && isAdAvailable()) {

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {

                            // Clearing the ad first makes isAdAvailable false, so the loadAd below
                            // really requests a new ad.
                            appOpenAd = null;
                            isShowingAd = false;

                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };

            // The callback is attached before show so the showed and dismissed events are caught.
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);

        } else {
            loadAd();
        }
    }


    public final boolean wasLoadedWithinHours(long numHours) {
        // Example: numHours 4 gives 14,400,000 ms, so an ad loaded 3 hours ago (10,800,000 ms)
        // passes and one loaded 5 hours ago does not.
        return (new Date()).getTime() - loadTime < numHours * 3600000L;
    }


    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
        // Started and resumed both update the target, so the ad shows over whichever activity is
        // in front.
        currentActivity = activity;
    }


    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }


    public void onActivityStopped(Activity activity) {
    }


    public void onActivityDestroyed(Activity activity) {
        // Cleared for any destroyed activity, even one that is not the current one.
        currentActivity = null;
    }


    public void onActivityPaused(Activity activity) {
    }


    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

}
