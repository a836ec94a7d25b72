package com.lornerex;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import com.lornerex.activity.MainActivity;
import com.lornerex.activity.SplashActivity;
import com.lornerex.billing.PurchaseClient;
import com.lornerex.e.ChargeScreenSettings;
import com.lornerex.e.PrefsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app keeps its stores and flags in statics, which outlive a test: reset() starts them afresh
 * as a new process would. The rest are the steps the tests share.
 */
public final class AppTestState {

    public static void reset() {
        ReflectionHelpers.setStaticField(PrefsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ChargeScreenSettings.class, "instance", null);
        SplashActivity.language = null;
        MainActivity.adsRemoved = false;
        MainActivity.serviceEnabled = false;
        MainActivity.pendingAction = null;
        LorneRexApplication.adsEnabled = true;
        PurchaseClient.setPaid(false);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity any context started, or null. */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** MainActivity with the given tab open and the activities started so far dropped. */
    public static MainActivity main(int tabId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tabId).performClick();
        idle(0);
        while (next() != null) ;
        return main;
    }
}
