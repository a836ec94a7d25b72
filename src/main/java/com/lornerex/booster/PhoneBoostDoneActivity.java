/*
 * Shows the result screen after a memory boost: a circular progress bar fills over two seconds,
 * then the rocket icon is swapped for a tick whose animation, when it ends, offers an ad and
 * finally reveals the result and bottom panels. The headline is a freed-memory figure, taken from
 * the "size" extra or computed by MemoryUtils. When MemoryUtils says apps should be killed, the
 * headline is instead the word Optimize while KillAppsTask stops background processes and names
 * each app as it goes. Ad loading and display are skipped whenever MainActivity.adsRemoved is set,
 * and the task is cancelled when the activity is destroyed.
 */
package com.lornerex.booster;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.lornerex.activity.MainActivity;
import com.lornerex.datamodel.OnAdsCloseListener;
import com.lornerex.g.AdLoader;
import com.lornerex.g.AdManager;
import com.lornerex.g.BannerAdLoader;
import com.lornerex.g.MemoryUtils;
import com.lornerex.g.NativeAdHelper;
import com.lornerex.view.HoloCircularProgressBar;
import com.facebook.ads.NativeAdLayout;
import com.team.assistivetouch.easytouch.R;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.List;

public class PhoneBoostDoneActivity extends AppCompatActivity implements View.OnClickListener {

    private HoloCircularProgressBar progressBar;
    private ImageView rocketImage;
    private TextView resultText;
    private TextView resultSubtitle;
    private TextView resultMbText;
    private TextView appNameText;
    private Animation doneAnimation, goneAnimation;
    private ImageView tickImage;

    /**
     * doneContainer is hidden and parentAdsContainer, adsContainer and bottomContainer are shown
     * together by the close listener built in onCreate.
     */
    private ViewGroup doneContainer;
    private ViewGroup adsContainer ;
    private ViewGroup parentAdsContainer;
    private ViewGroup bottomContainer;
    private LottieAnimationView manAnimation;

    private ObjectAnimator progressAnimator;
    /**
     * Held so onDestroy can cancel it; it stays null when MemoryUtils.shouldKillApps() is false.
     */
    private KillAppsTask killAppsTask;
    /**
     * Animates the bar's progress property from 0 to progress over duration ms, then pins the
     * final value and swaps the rocket for the tick. The end callback uses rocketImage, tickImage
     * and doneAnimation, which onCreate assigns only after calling this, so it depends on the
     * animation ending after onCreate has returned.
     */
    private void animateProgress(final HoloCircularProgressBar progressBar,
                                 Animator.AnimatorListener listener, final float progress, int duration) {

        progressAnimator = ObjectAnimator.ofFloat(progressBar, "progress", 0, progress);
        progressAnimator.setDuration(duration);
        progressAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Set again so the bar is left exactly on the target however the last animated
                // frame landed.
                progressBar.setProgress(progress);
                rocketImage.setVisibility(View.GONE);
                tickImage.setVisibility(View.VISIBLE);
                tickImage.startAnimation(doneAnimation);
            }
            @Override
            public void onAnimationRepeat(final Animator animation) {
            }
            @Override
            public void onAnimationStart(final Animator animation) {
            }
        });
        // A caller's listener is added after the internal one, so its end callback runs after the
        // tick swap.
        if (listener != null) progressAnimator.addListener(listener);
        progressAnimator.reverse();
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator animation) {
                progressBar.setProgress((float) animation.getAnimatedValue());
                Log.d("XXXXXXXX",""+(float)animation.getAnimatedValue());
            }
        });
        progressBar.setMarkerProgress(progress);
        progressAnimator.start();
    }
    @Override
    public void onBackPressed() {
        // Back only closes this screen; no ad is offered and no broadcast is sent.
        finish();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the worker thread and makes isCancelled() true, so the kill loop
        // stops at its next app.
        if (killAppsTask != null) killAppsTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each pair of ids is a text label and its surrounding container, so a tap on either does
        // the same thing; the app manager and clean entries close this screen before broadcasting
        // their action.
        switch (v.getId()){
            case R.id.tv_am_3:
            case R.id.more_app_manager_container:
                this.finish();
                sendBroadcast(new Intent("ACTION_APP"));
                break;
            case R.id.tv_share_3:
            case R.id.more_share_container:
                MemoryUtils.shareApp(this);
                break;
            case R.id.tv_jc_3:
            case R.id.more_jc_container:
                this.finish();
                sendBroadcast(new Intent("ACTION_CLEAN"));
                break;
            case R.id.setting_bt_up:
                this.finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booster_phone_boost_done);
        // All ad loading is skipped once ads are removed; the shimmer placeholder is handed to
        // each loader, and AdManager.preloadAd runs here so an ad may be ready for the
        // AdManager.showAd attempt after the tick animation.
        if(!MainActivity.adsRemoved) {
            NativeAdLayout adsLayout = findViewById(R.id.native_ad_container);
            ViewGroup admobContainer = findViewById(R.id.adView_container);
            ViewGroup applovinContainer = findViewById(R.id.applovin_ads_container);
            ShimmerLayout shimmerFrameLayout = findViewById(R.id.shimmer_ad_container);
            AdLoader.loadNativeAd(this, adsLayout , admobContainer , applovinContainer, shimmerFrameLayout);
            BannerAdLoader.loadBanner(this, admobContainer , applovinContainer ,shimmerFrameLayout);
            ArrayList<View> viewList = new ArrayList<>();
            viewList.add(shimmerFrameLayout);
            NativeAdHelper.loadAd(this,applovinContainer, viewList);
            AdManager.preloadAd(this);
        }
        resultText = findViewById(R.id.clean_up_done_tv_result);
        resultMbText = findViewById(R.id.clean_up_done_tv_result_mb);
        appNameText = findViewById(R.id.clean_up_done_tv_app_name);
        resultSubtitle = findViewById(R.id.tv_result_2);
        resultSubtitle.setTextColor(getResources().getColor(R.color.button_blue_normal));
        // When apps should be killed, the figure is replaced by the word Optimize and KillAppsTask
        // fills appNameText with each app it stops; otherwise a freed-memory figure is shown.
        if(MemoryUtils.shouldKillApps()){
            (killAppsTask = new KillAppsTask()).execute();
            resultText.setVisibility(View.GONE);
            resultMbText.setText("Optimize");
        } else {
            // The "size" extra wins when present; otherwise the number from
            // MemoryUtils.getFreedMemory is turned into text. For example, a size of "120" shows
            // 120 and the subtitle Freed 120 MB RAM.
            String currentMemLevel = getIntent().getStringExtra("size") == null ? "" +
                    MemoryUtils.getFreedMemory(this, false) : getIntent().getStringExtra("size");
            resultText.setText(currentMemLevel + "");
            resultSubtitle.setText("Freed " + currentMemLevel + " MB RAM");
        }
        AnimationUtils.loadAnimation(this, R.anim.delay_anim);
        rocketImage = findViewById(R.id.clean_done_iv_rocket);
        progressBar = findViewById(R.id.clean_done_holoCircularProgressBar);
        // Fills the bar to full over 2000 ms; the remaining views are looked up afterwards, which
        // works because the end callback fires only after onCreate has returned.
        animateProgress(progressBar, null, 1f, 2000);
        progressBar.setMarkerProgress(1f);
        doneContainer = findViewById(R.id.phone_boost_done_iv_done_container);
        adsContainer = findViewById(R.id.phone_boost_done_ads_container);
        parentAdsContainer = findViewById(R.id.parent_ads);
        bottomContainer = findViewById(R.id.bottom_container);
        tickImage = findViewById(R.id.clean_done_iv_tick);
        doneAnimation = AnimationUtils.loadAnimation(this, R.anim.ic_done_anim);
        goneAnimation = AnimationUtils.loadAnimation(this, R.anim.ic_gone_anim);
        manAnimation = findViewById(R.id.iv_done_man);

        // Kept hidden until the close listener slides it in from the bottom.
        bottomContainer.setVisibility(View.GONE);
        doneAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reveals the result by hiding the done area, showing the ad panels, starting the
                // figure animation and sliding in the bottom panel. It is handed to the ad calls
                // as their close callback, or else run directly.
                OnAdsCloseListener closeListener = new OnAdsCloseListener() {
                    @Override
                    public void onClose() {
                        doneContainer.setVisibility(View.GONE);
                        parentAdsContainer.setVisibility(View.VISIBLE);
                        // The outer panel is always shown, but the inner ad slot only while ads
                        // are on.
                        if(!MainActivity.adsRemoved) adsContainer.setVisibility(View.VISIBLE);
                        manAnimation.playAnimation();
                        bottomContainer.setVisibility(View.VISIBLE);
                        bottomContainer.startAnimation(AnimationUtils.loadAnimation(PhoneBoostDoneActivity.this,R.anim.slide_in_bottom));
                    }
                };

                // Show the result directly when no ad could be shown
                if(!MainActivity.adsRemoved){
                    // AdLoader.showAd is tried first, and AdManager.showAd only when that returns
                    // false.
                    if(!AdLoader.showAd(closeListener)) if(!AdManager.showAd(closeListener)) closeListener.onClose();
                }else {
                    closeListener.onClose();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

        // Hides the more_mb_container entry and recolours the scan-centre background and the clean
        // label with more_boost; the rocket and tick are tinted by multiplying with
        // button_blue_normal.
        findViewById(R.id.more_mb_container).setVisibility(View.GONE);
        findViewById(R.id.ic_scan_center_1_container).setBackgroundColor(getResources().getColor(R.color.more_boost));
        ((TextView)findViewById(R.id.tv_jc_3)).setTextColor(getResources().getColor(R.color.more_boost));

        ((ImageView)findViewById(R.id.clean_done_iv_rocket)).setColorFilter(getResources().getColor(R.color.button_blue_normal),PorterDuff.Mode.MULTIPLY);
        ((ImageView)findViewById(R.id.clean_done_iv_tick)).setColorFilter(getResources().getColor(R.color.button_blue_normal),PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Stops the background processes of each installed non-system app other than this one, one at
     * a time, and reports each app's label to the main thread. The AsyncTask overrides only
     * delegate to killApps, finishKill and showKilledApp.
     */
    class KillAppsTask extends AsyncTask<Void, String, Void>{
        protected Void killApps(final Void... params){
            final PackageManager pm = getApplicationContext().getPackageManager();
            final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // GET_UNINSTALLED_PACKAGES also lists packages that were removed with their data kept.
            final List<ApplicationInfo> lpackages = pm.getInstalledApplications(PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_UNINSTALLED_PACKAGES);
            for (final ApplicationInfo packageInfo: lpackages){
                // Checked once per app, so cancel(true) from onDestroy ends the loop promptly.
                if (isCancelled()) break;
                final String packageName = packageInfo.packageName;
                // FLAG_SYSTEM equals 1, so comparing the masked flags with 1 skips system apps;
                // this app's own package is skipped so it does not kill itself.
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1 && packageName.equals(getPackageName()) == false) {
                    final String appName = packageInfo.loadLabel(pm).toString();
                    am.killBackgroundProcesses(packageName);
                    // Sent through publishProgress so that appNameText is changed on the main
                    // thread.
                    publishProgress(appName);
                    try {
                        // The 100 ms pause keeps each name on screen long enough to read; 50
                        // eligible apps take at least 5 seconds.
                        Thread.sleep(100);
                    } catch (final InterruptedException e) {
                        // Restoring the flag makes every later sleep throw at once; an interrupt
                        // comes from cancel, which ends the loop at its next app.
                        Thread.currentThread().interrupt();
                    }
                }
            }
            return null;
        }

        /**
         * Only passes through to AsyncTask; nothing changes on screen when killing ends, so the
         * last app name stays visible.
         */
        protected void finishKill(final Void result){
            super.onPostExecute(result);
        }

        /**
         * Runs on the main thread; only the first name of each update is used, since killApps
         * publishes one name at a time.
         */
        protected void showKilledApp(final String... appNames){
            super.onProgressUpdate(appNames);
            appNameText.setVisibility(View.VISIBLE);
            appNameText.setText(appNames[0]);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return killApps(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishKill(aVoid);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            showKilledApp(values);
        }
    }
}
