/*
 * Drives a storage and memory dashboard: each onResume starts a background task that measures RAM
 * and storage usage, then animates two circular rings and their percent counters on the main
 * thread. Taps, the three broadcast actions and a one-shot MainActivity.pendingAction all lead to
 * the same three routes: clean-up, phone boost and app manager. Before opening a screen, these
 * routes check the write-storage permission and MemoryUtils' access permission. When
 * LorneRexApplication.junkCache is empty, a scan screen runs first, and its result code picks the
 * follow-up screen. The activity field is set in onCreate and must exist before onCreateView and
 * every route use it, and lastClickedId carries the tapped view across the asynchronous permission
 * dialog.
 */
package com.lornerex.fragment.booster;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lornerex.LorneRexApplication;
import com.lornerex.activity.MainActivity;
import com.lornerex.booster.AppManagerActivity;
import com.lornerex.booster.CleanUpStartActivity;
import com.lornerex.booster.PhoneBoostActivity;
import com.lornerex.booster.ScanActivity;
import com.lornerex.f.ConditionalLauncher;
import com.lornerex.g.AdHider;
import com.lornerex.g.AdLoader;
import com.lornerex.g.BannerAdLoader;
import com.lornerex.g.DeviceUtils;
import com.lornerex.g.MemoryUtils;
import com.lornerex.g.NativeAdHelper;
import com.facebook.ads.NativeAdLayout;
import com.jackandphantom.circularprogressbar.CircleProgressbar;
import com.team.assistivetouch.easytouch.R;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;

/**
 * Hosted only by MainActivity, since onCreate casts the host to that type and several members use
 * MainActivity's static flags and methods.
 */
public class BoosterFragment extends Fragment {

    private MainActivity activity;
    private BoosterReceiver receiver;
    private TextView storagePercent;
    private TextView romPercent;
    private TextView ramPercent;
    private CircleProgressbar ramProgress;
    private CircleProgressbar romProgress;
    private TextView freeSpaceText;
    private TextView freeSpaceText2;
    private TextView percentUsedText;
    private TextView centerText;
    private ImageView centerIcon;
    private View nextScanIcon;
    private TextView centerTextFirst;
    private View centerTextSecond;
    private TextView doneButton;
    private ViewGroup scanLayout;
    private ViewGroup centerContainer;
    private NativeAdLayout nativeAdContainer;
    private ViewGroup adViewContainer;
    private ViewGroup applovinAdsContainer;
    private ShimmerLayout shimmerAdContainer;
    private TextView adStick;
    private ViewGroup rootAdsContainer;
    private View adsBoxContainer;
    /**
     * Holds the id of the last tapped view, or R.id.rom_container after startCleanUp;
     * onRequestPermissionsResult reads it to resume the flow that triggered the storage prompt,
     * and 0 means nothing was tapped yet.
     */
    private int lastClickedId = 0;

    /**
     * Shared by every clickable view in onCreateView; the id is stored before dispatch so a
     * storage prompt opened by any branch can be resumed later.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            lastClickedId = v.getId();
            switch (v.getId()) {
                case R.id.app_container:
                    openAppManager();
                    break;
                case R.id.bt_done:
                    // A false result means the storage dialog is now showing and nothing else
                    // starts here; the later steps in this case still run either way.
                    if (checkStoragePermission()) {
                        // permission granted
                        if (MemoryUtils.hasAccessPermission(activity)) {
                            // permission granted
                            activity.startActivity(new Intent(activity, CleanUpStartActivity.class));
                        } else
                            MemoryUtils.requestAccessPermission(activity, BoosterFragment.this, CleanUpStartActivity.class, 1202);
                    } // permission denied -> wait for user action

                    // Runs on every tap of the done button, whatever the permission state, and the
                    // scan layout is hidden right after, so the layout stays hidden after this
                    // tap.
                    refreshAds();

                    scanLayout.setVisibility(View.GONE);
                    break;

                // Only asks for the access permission when MemoryUtils reports it required and
                // missing; once granted, this tap starts nothing itself.
                case R.id.center_container_1:
                    if (checkStoragePermission()) {
                        // permission granted
                        if (MemoryUtils.isAccessPermissionRequired()) {
                            if (!MemoryUtils.hasAccessPermission(activity)) {
                                // ask for the access permission first
                                MemoryUtils.requestAccessPermission(activity, BoosterFragment.this, CleanUpStartActivity.class, 1202);
                            }
                        }
                    } // permission denied -> wait for user action
                    break;

                case R.id.ram_container:
                    openPhoneBoost();
                    break;

                case R.id.rom_container:
                    startCleanUp();
                    break;

                case R.id.main_iv_ads_box_container:
                    activity.openAdsBox();
                    break;
            }
        }
    };

    /**
     * Counts both percentages up from 0 over one second; the storage value is written both to its
     * ring label and to the scan layout's used-percent text.
     */
    private void animateCounters(int ramTarget, int romTarget) {
        final ValueAnimator valueAnimator = new ValueAnimator();
        // With Integer end points the animated values are Integers, so the text shows whole
        // numbers such as 0, 37, 75 for a target of 75.
        valueAnimator.setObjectValues(0, ramTarget);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ramPercent.setText("" + animation.getAnimatedValue().toString());
            }
        });
        valueAnimator.start();

        final ValueAnimator valueAnimator2 = new ValueAnimator();
        valueAnimator2.setObjectValues(0, romTarget);
        valueAnimator2.setDuration(1000);
        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                romPercent.setText("" + animation.getAnimatedValue().toString());
                percentUsedText.setText("" + animation.getAnimatedValue().toString());
            }
        });
        valueAnimator2.start();
    }

    /**
     * Sweeps the ring from 0 to targetProgress with a decelerating curve over duration
     * milliseconds; the extra listener is optional and may be null.
     */
    private void animateProgress(final CircleProgressbar view, Animator.AnimatorListener listener, final float targetProgress, int duration) {
        // Resets first so each refresh visibly refills the ring instead of moving from the old
        // value.
        view.setProgress(0);
        // create animator
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "progress", targetProgress);
        animator.setDuration(duration);
        animator.setStartDelay(0);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the ring to the exact target when the animation ends, so the last frame's
                // value does not decide the final state.
                view.setProgress(targetProgress);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        if (listener != null)
            animator.addListener(listener);

        animator.reverse();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Each frame pushes the interpolated float into the ring, so the ring follows the
                // animation's value.
                view.setProgress(value);
            }
        });
        animator.start();
    }

    /**
     * Route for storage clean-up: storage permission, then access permission, then scan or
     * clean-up.
     */
    private void startCleanUp() {
        // Set here too because broadcasts and pendingAction reach this method without a tap, and
        // the permission callback only resumes for this id.
        lastClickedId = R.id.rom_container;
        // With an empty junkCache, ScanActivity runs under code 1202, and onActivityResult opens
        // CleanUpStartActivity only on RESULT_OK. When the cache already has entries, the scan is
        // skipped.
        if (checkStoragePermission()) {
            // permission granted
            if (MemoryUtils.hasAccessPermission(activity)) {
                // permission granted
                if (LorneRexApplication.junkCache.isEmpty()) {
                    // nothing scanned yet

                    startActivityForResult(new Intent(activity, ScanActivity.class), 1202);
                } else {
                    activity.startActivity(new Intent(activity, CleanUpStartActivity.class));
                }
            } else
                MemoryUtils.requestAccessPermission(activity, this, CleanUpStartActivity.class, 1202);
        } // permission denied -> wait for user action
    }

    /**
     * Unlike startCleanUp, this route checks only the access permission, not storage; a scan under
     * code 1201 leads to AppManagerActivity on RESULT_OK.
     */
    private void openAppManager() {
        if (MemoryUtils.hasAccessPermission(activity)) {
            // permission granted
            if (LorneRexApplication.junkCache.isEmpty()) {
                // nothing scanned yet
                startActivityForResult(new Intent(activity, ScanActivity.class), 1201);
            } else {
                activity.startActivity(new Intent(activity, AppManagerActivity.class));
            }
        } else
            MemoryUtils.requestAccessPermission(activity, this, ScanActivity.class, 1201);
    }

    private void loadStorageStats() {
        // A fresh task is created per call because an AsyncTask instance can be executed only
        // once.
        new StorageStatsTask().execute();
    }

    private void refreshAds() {
        // With ads allowed, three loaders fill the same containers, with the shimmer container
        // passed as the clickable view. With ads removed, the whole root ad container is hidden
        // instead.
        if (!MainActivity.adsRemoved) {
            AdLoader.loadNativeAd(activity, nativeAdContainer, adViewContainer, applovinAdsContainer, shimmerAdContainer);
            BannerAdLoader.loadBanner(activity, adViewContainer, applovinAdsContainer, shimmerAdContainer);

            final ArrayList<View> clickableViews = new ArrayList<View>();
            clickableViews.add(shimmerAdContainer);
            NativeAdHelper.load(activity, applovinAdsContainer, clickableViews);
        } else {
            rootAdsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Without the access permission, the launch is handed to ConditionalLauncher with
     * PhoneBoostActivity as target; with it, the screen opens directly.
     */
    private void openPhoneBoost() {
        if (!MemoryUtils.hasAccessPermission(activity))
            new ConditionalLauncher(activity, true, PhoneBoostActivity.class);
        else {
            activity.startActivity(new Intent(activity, PhoneBoostActivity.class));
        }
    }

    @Override
    public void onResume() {
        // Stats reload on every resume, so returning from clean-up or boost redraws the rings with
        // current figures.
        super.onResume();

        // refresh storage stats
        loadStorageStats();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregisterReceiver throws if the receiver is
        // not registered, and here that is logged instead of crashing the teardown.
        try {
            activity.unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns (used, total) in bytes for external storage, falling back to the data directory when
     * StatFs rejects the external path with IllegalArgumentException.
     */
    public Pair<Long, Long> getStorageSizes() {
        StatFs stat;
        try {
            stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        } catch (IllegalArgumentException e) {
            stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        }
        // Block counts are widened to long before multiplying so large volumes do not overflow
        // int; e.g. 1000 blocks of 4096 bytes give 4,096,000 total, and 250 available blocks give
        // 1,024,000 free, so 3,072,000 used.
        long totalMem = (long) stat.getBlockCount() * (long) stat.getBlockSize();
        long availMem = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        long usedMem = totalMem - availMem;

        return new Pair<>(usedMem, totalMem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Views are looked up once here and kept in fields for the click listener, the animations
        // and the ad code.
        View view = inflater.inflate(R.layout.booster_main_activity, container, false);

        storagePercent = (TextView) view.findViewById(R.id.booster_storage_percent);

        ramProgress = view.findViewById(R.id.progressbar_ram);
        romProgress = view.findViewById(R.id.progressbar_rom);

        // config storage progressbar
        int strokeWidth = DeviceUtils.dpToPx(activity, 16);
        // The RAM ring uses half the storage ring's stroke; if 16 dp converts to 32 px, the RAM
        // ring draws 16 px and the storage ring 32 px.
        ramProgress.setBackgroundProgressWidth(strokeWidth / 2);
        ramProgress.setForegroundProgressWidth(strokeWidth / 2);
        romProgress.setBackgroundProgressWidth(strokeWidth);
        romProgress.setForegroundProgressWidth(strokeWidth);

        // init storage percent text
        romPercent = (TextView) view.findViewById(R.id.booster_percent_rom);
        ramPercent = (TextView) view.findViewById(R.id.booster_percent_ram);

        // config click listener
        view.findViewById(R.id.ram_container).setOnClickListener(clickListener);
        view.findViewById(R.id.rom_container).setOnClickListener(clickListener);
        view.findViewById(R.id.app_container).setOnClickListener(clickListener);

        // scan layout
        scanLayout = (ViewGroup) view.findViewById(R.id.booster_scan_layout);
        freeSpaceText = (TextView) view.findViewById(R.id.tv_scan_free_space);
        freeSpaceText2 = (TextView) view.findViewById(R.id.tv_scan_free_space_2);
        percentUsedText = (TextView) view.findViewById(R.id.tv_scan_percent_used);

        centerContainer = (ViewGroup) view.findViewById(R.id.center_container_1);
        centerText = view.findViewById(R.id.tv_scan_center_1);
        centerIcon = (ImageView) view.findViewById(R.id.iv_scan_center_1);
        centerTextFirst = view.findViewById(R.id.tv_scan_center_1_first);
        centerTextSecond = view.findViewById(R.id.tv_scan_center_1_second);
        nextScanIcon = view.findViewById(R.id.iv_next_scan_center_1);

        doneButton = (TextView) view.findViewById(R.id.bt_done);

        centerContainer.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);

        nativeAdContainer = view.findViewById(R.id.native_ad_container);
        adViewContainer = view.findViewById(R.id.adView_container);
        applovinAdsContainer = view.findViewById(R.id.applovin_ads_container);
        shimmerAdContainer = view.findViewById(R.id.shimmer_ad_container);

        // ad sticker text
        adStick = view.findViewById(R.id.ad_stick);
        rootAdsContainer = view.findViewById(R.id.root_ads_container);

        // refresh ads
        adsBoxContainer = view.findViewById(R.id.main_iv_ads_box_container);
        adsBoxContainer.setOnClickListener(clickListener);
        // Ads load before the ads box visibility is set, both from the same static
        // MainActivity.adsRemoved flag.
        refreshAds();
        if (!MainActivity.adsRemoved) {
            adsBoxContainer.setVisibility(View.VISIBLE);
        } else {
            adsBoxContainer.setVisibility(View.GONE);
        }

        // set view visibility listener
        activity.setAdVisibilityListener(new MainActivity.AdVisibilityListener() {
            @Override
            public void onAdsRemovedChanged(boolean adsRemoved) {

                // While the listener reports ads removed, all ad slots and the ads box are hidden.
                // When it reports not removed, only the ads box comes back; the ad slots stay as
                // they are.
                if (adsRemoved) {
                    // hide ads
                    AdHider.hideAds(nativeAdContainer, adViewContainer, applovinAdsContainer, shimmerAdContainer, adStick, rootAdsContainer);
                    adsBoxContainer.setVisibility(View.GONE);
                } else {
                    // show the ads box again
                    adsBoxContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("@@@@@@", "onActivityResult " + requestCode + " " + resultCode);

        // 1201 comes from the app-manager scan and 1202 from the clean-up scan. Any other code, or
        // a result other than RESULT_OK, leaves the user on this screen.
        if (requestCode == 1201 && resultCode == Activity.RESULT_OK) {
            activity.startActivity(new Intent(activity, AppManagerActivity.class));
        } else if (requestCode == 1202 && resultCode == Activity.RESULT_OK) {
            activity.startActivity(new Intent(activity, CleanUpStartActivity.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("@@@@@@", "onRequestPermissionsResult " + requestCode);

        // Code 1000 is the storage request from checkStoragePermission; only a granted first
        // result continues, and only a tap on the storage ring is resumed.
        if (requestCode == 1000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // storage permission granted, check the access permission next
            if (!MemoryUtils.hasAccessPermission(activity)) {
                // access permission not granted
                switch (lastClickedId) {
                    // Here ScanActivity is passed as the target class, whereas startCleanUp passes
                    // CleanUpStartActivity with the same code 1202.
                    case R.id.rom_container:
                        MemoryUtils.requestAccessPermission(activity, this, ScanActivity.class, 1202);
                        break;
                }
            } else {
                // access permission granted
                switch (lastClickedId) {
                    // Repeats startCleanUp's scan-or-clean choice, so both paths end at
                    // CleanUpStartActivity.
                    case R.id.rom_container:
                        // scan memory
                        if (LorneRexApplication.junkCache.isEmpty()) {
                            // nothing scanned yet
                            startActivityForResult(new Intent(activity, ScanActivity.class), 1202);
                        } else {
                            activity.startActivity(new Intent(activity, CleanUpStartActivity.class));
                        }
                        break;

                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored once here; onCreateView, the routes and the stats task all use this field, so it
        // must be set before any of them run.
        activity = (MainActivity) requireActivity();

        // register receiver
        receiver = new BoosterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_CLEAN");
        filter.addAction("ACTION_BOOST");
        filter.addAction("ACTION_APP");
        // The receiver stays registered for the fragment's whole life, until onDestroy, including
        // while it is paused.
        activity.registerReceiver(receiver, filter);

        Log.d("@@", "BoosterFragment onCreate");
        // A pending action set on MainActivity is handled once and then cleared, so recreating the
        // fragment does not repeat it; an unrecognised value is left in place.
        if (MainActivity.pendingAction == null)
            return;
        if (MainActivity.pendingAction.equals("ACTION_CLEAN")) {
            startCleanUp();

            MainActivity.pendingAction = null;
        } else if (MainActivity.pendingAction.equals("ACTION_BOOST")) {
            openPhoneBoost();

            MainActivity.pendingAction = null;
        } else if (MainActivity.pendingAction.equals("ACTION_APP")) {
            openAppManager();

            MainActivity.pendingAction = null;
        }
    }

    /**
     * Maps each broadcast action to the same route that pendingAction uses, so an action string
     * has the same effect whether it arrives before or after the fragment exists.
     */
    class BoosterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("@@@@@@", "MyBroadcastReceiver " + intent.getAction());
            if (intent.getAction().equals("ACTION_CLEAN")) {
                startCleanUp();
            } else if (intent.getAction().equals("ACTION_BOOST")) {
                openPhoneBoost();
            } else if (intent.getAction().equals("ACTION_APP")) {
                openAppManager();
            }
        }
    }

    /**
     * Result shape: first is the RAM percent, second is (used, total) storage bytes from
     * getStorageSizes.
     */
    class StorageStatsTask extends AsyncTask<Void, Void, Pair<Integer, Pair<Long, Long>>> {

        /**
         * Called from doInBackground, so the system queries run off the main thread.
         */
        protected Pair<Integer, Pair<Long, Long>> collectStats(Void[] params) {
            // collect data
            int ramUsagePercent = getRamUsagePercent();
            Pair<Long, Long> rom = getStorageSizes();

            return new Pair<>(ramUsagePercent, rom);
        }

        /**
         * Called from onPostExecute on the main thread, which makes it the place where the views
         * may be updated.
         */
        protected void onStatsLoaded(Pair<Integer, Pair<Long, Long>> result) {
            super.onPostExecute(result);

            // publish result
            Pair<Long, Long> rom = result.second;
            long romUsed = rom.first;
            long romTotal = rom.second;
            storagePercent.setText(MemoryUtils.formatSize(activity, romUsed)
                    + " / " + MemoryUtils.formatSize(activity, romTotal));
            // The free byte count is split into two strings shown in two separate text views of
            // the scan layout.
            Pair<String, String> freeSpaceResult = MemoryUtils.splitSize(romTotal - romUsed);
            freeSpaceText.setText(freeSpaceResult.first);
            freeSpaceText2.setText(freeSpaceResult.second);

            // The product is computed in long before the int cast; e.g. 3,072,000 used of
            // 4,096,000 gives 307,200,000 / 4,096,000 = 75.
            int romPercentUsed = (int) (romUsed * 100 / romTotal);
            animateCounters(result.first, romPercentUsed);

            int animationDuration = 1000;
            // The same 1000 ms drives both rings and both counters, so they finish together.
            animateProgress(ramProgress, null, result.first, animationDuration);
            animateProgress(romProgress, null, romPercentUsed, animationDuration);
        }

        @Override
        protected Pair<Integer, Pair<Long, Long>> doInBackground(Void... voids) {
            return collectStats(voids);
        }

        @Override
        protected void onPostExecute(Pair<Integer, Pair<Long, Long>> result) {
            onStatsLoaded(result);
        }
    }

    /**
     * Returns the share of physical memory not reported available, as a whole percent truncated
     * down.
     */
    public int getRamUsagePercent() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        // Multiplying before dividing keeps precision; e.g. 4,000,000,000 total and 1,000,000,000
        // available give 3,000,000,000 × 100 / 4,000,000,000 = 75.
        return (int) ((mi.totalMem-mi.availMem)*100/mi.totalMem);
    }

    //call this method when you wish to check the permission
    public boolean checkStoragePermission() {
        // Returns true when the permission is granted. Otherwise it calls
        // MainActivity.beforePermissionRequest, starts the request and returns false.
        MainActivity mainActivity = activity;
        //if the permission has not been granted, request for permission
        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            //Request for permission
            MainActivity.beforePermissionRequest(mainActivity);
            // Requested through the fragment, so the answer arrives in this fragment's
            // onRequestPermissionsResult with code 1000.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);

            return false;
        } else
            return true;
    }
}
