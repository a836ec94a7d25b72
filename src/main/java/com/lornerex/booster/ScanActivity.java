/*
 * Runs the scan screen: onCreate binds to CleanerService and loads ads, and when the connection
 * arrives the activity registers itself as the service's callback. It starts a scan only if the
 * service is neither cleaning nor scanning. Progress callbacks update a percentage, and the finish
 * callback caches the results and swaps the Stop button for Done alongside a completion animation.
 * Back is ignored, so the buttons are the only way out, and the binding is released in onDestroy.
 */
package com.lornerex.booster;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.lornerex.LorneRexApplication;
import com.lornerex.activity.MainActivity;
import com.lornerex.booster.junk.AppJunkInfo;
import com.lornerex.g.AdLoader;
import com.lornerex.g.AdManager;
import com.lornerex.g.BannerAdLoader;
import com.lornerex.g.NativeAdHelper;
import com.facebook.ads.NativeAdLayout;
import com.team.assistivetouch.easytouch.R;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds CleanerService, runs a junk scan and shows its percentage. Results are stored in
 * LorneRexApplication.junkCache. Returns RESULT_OK through Done, or RESULT_CANCELED through a
 * confirmed Stop.
 */
public class ScanActivity extends AppCompatActivity implements CleanerService.CacheCallback {
    private TextView percentText;
    private TextView loadingText;
    private LottieAnimationView completeAnimation;
    /**
     * Set when the connection arrives and cleared on disconnect; null before that.
     */
    private CleanerService cleanerService;
    private TextView stopButton , doneButton;
    private BannerAdLoader bannerAds;
    private AdLoader nativeAds;
    private NativeAdHelper nativeAdHelper;

    @Override
    public void onScanStarted(Context context) {
    }

    @Override
    public void onScanProgress(Context context, int progress, int max, long cacheSize) {
        // Integer arithmetic: 3 of 8 items gives 300 / 8, which truncates to 37%.
        this.percentText.setText((progress * 100 / max) + "%");
    }

    @Override
    public void onScanFinished(Context context, List<AppJunkInfo> result) {
        // Each result is stored in the shared cache keyed by its package name.
        for (AppJunkInfo ai : result) {
            LorneRexApplication.junkCache.put(ai.getPackageName(), ai);
        }
        // Swaps Stop for Done, plays the completion animation and hides the percentage and
        // spinner, leaving only the completion text.
        stopButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.VISIBLE);
        completeAnimation.setVisibility(View.VISIBLE);
        completeAnimation.playAnimation();
        loadingText.setText(R.string.stop_complete);
        loadingText.setTextColor(getResources().getColor(R.color.progress_color));
        percentText.setVisibility(View.GONE);
        findViewById(R.id.clean_done_rotate_loading).setVisibility(View.GONE);

    }

    @Override
    public void onCleanStarted(Context context) {

    }

    @Override
    public void onCleanFinished(Context context) {

    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                // Stop asks for confirmation first; only the positive button sets RESULT_CANCELED
                // and finishes, while No just closes the dialog.
                case R.id.activity_main_button_stop:
                    AlertDialog.Builder builder = new AlertDialog.Builder(ScanActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert).setMessage(
                            getString(R.string.stop_notice))
                            .setPositiveButton(R.string.stop,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(final DialogInterface dialog,
                                                            final int which) {
                                            ScanActivity.this.setResult(RESULT_CANCELED);
                                            ScanActivity.this.finish();
                                        }
                                    })
                            .setNegativeButton(android.R.string.no, null)
                            .setIconAttribute(android.R.attr.alertDialogIcon);

                    // show() throws BadTokenException when the activity's window is no longer
                    // valid, for example while it is finishing; the error is printed and no dialog
                    // appears.
                    try {
                        builder.show();
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.activity_main_button_done:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            cleanerService = ((CleanerService.LocalBinder) service).getService();


            cleanerService.setListener(ScanActivity.this);
            // Starting only when idle means that a rebind during a running scan just re-attaches
            // this activity to receive its progress rather than starting over.
            if (!cleanerService.isCleaning()) {
                if (!cleanerService.isScanning()) {
                    cleanerService.startScan();
                }
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // The listener is cleared before the reference is dropped, so the service stops
            // calling into this activity.
            cleanerService.setListener(null);
            cleanerService = null;
        }
    };

    /**
     * Left empty so Back cannot leave mid-scan; the Stop dialog or Done is needed.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        bannerAds = new BannerAdLoader();
        nativeAds = new AdLoader();
        nativeAdHelper = new NativeAdHelper();
        percentText = findViewById(R.id.tv_percent);
        loadingText = findViewById(R.id.loading_phone_boost);
        // Binding is asynchronous and the connection callback is delivered on the main thread
        // after onCreate returns, so the views found below are ready before any scan callback uses
        // them.
        bindService(new Intent(this, CleanerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        stopButton = findViewById(R.id.activity_main_button_stop);
        doneButton = findViewById(R.id.activity_main_button_done);
        stopButton.setOnClickListener(listener);
        doneButton.setOnClickListener(listener);
        completeAnimation = findViewById(R.id.clean_done_iv_tick);
        if(!MainActivity.adsRemoved) {
            NativeAdLayout adsLayout = findViewById(R.id.native_ad_container);
            ViewGroup admobContainer = findViewById(R.id.adView_container);
            ViewGroup applovinContainer = findViewById(R.id.applovin_ads_container);
            ShimmerLayout shimmerFrameLayout = findViewById(R.id.shimmer_ad_container);
            AdLoader.loadNativeAd(this, adsLayout, admobContainer, applovinContainer, shimmerFrameLayout);
            BannerAdLoader.loadBanner(this, admobContainer, applovinContainer, shimmerFrameLayout);
            ArrayList<View> viewList = new ArrayList<>();
            viewList.add(shimmerFrameLayout);
            NativeAdHelper.loadAd(this, applovinContainer, viewList);
            AdManager.preloadAd(this);
        }
        else{
            // With ads removed, the whole ad area is hidden and nothing is loaded.
            findViewById(R.id.root_ads_container).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in onCreate; with BIND_AUTO_CREATE, the service may stop
        // once no client is bound.
        unbindService(this.serviceConnection);
        super.onDestroy();
    }
}
