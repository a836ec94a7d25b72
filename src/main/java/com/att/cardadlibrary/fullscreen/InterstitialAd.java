/*
 * Shows a full-screen house ad, taking the entries of AdStore.ads in turn. InterstitialAd writes
 * the chosen ad, the display time and the close listener into static fields, then starts
 * InterstitialAdActivity, which reads those statics because the Intent carries no data. The
 * activity fills its views from the ad and runs a countdown bar for the display time. It blocks
 * closing until the countdown ends or the user taps the ad, which opens the app's Play Store page.
 * Finishing the activity calls the listener.
 */
package com.att.cardadlibrary.fullscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.att.cardadlibrary.R;
import com.att.cardadlibrary.AdStore;
import com.att.cardadlibrary.viewpager.PagerAdItem;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

public class InterstitialAd {
    private Context context;
    /**
     * Static so InterstitialAdActivity can read it; the most recently constructed InterstitialAd
     * sets it for every later showing.
     */
    private static long displaySeconds;
    /**
     * Static for the same reason; InterstitialAdActivity.finish calls it only when it is not null.
     */
    private static AdCloseListener adCloseListener;

    /**
     * The ad the activity displays; showAd sets it just before starting the activity.
     */
    private static PagerAdItem currentAd;
    /**
     * Round-robin position in AdStore.ads, shared by all instances because it is static.
     */
    private static int currentAdIndex = 0;

    private boolean loaded = false;

    public InterstitialAd(Context context, long displaySeconds){
        this.context = context;
        // Zero or negative values fall back to 5 seconds, which startTimer turns into a 5000 ms
        // countdown.
        if(displaySeconds > 0){
            this.displaySeconds= displaySeconds;
        } else {
            this.displaySeconds = 5;
        }

    }

    public void setAdCloseListener(AdCloseListener adCloseListener) {
        this.adCloseListener = adCloseListener;
    }

    /**
     * Picks the next ad in turn: with three ads, successive calls use indexes 0, 1, 2, then wrap
     * to 0. The index advances even when the entry is null, so that call returns false and the
     * next call moves past it. Also returns false when AdStore has no ads.
     */
    public boolean showAd() {
        if (AdStore.hasAds()) {
            if (currentAdIndex == AdStore.ads.size()) {
                currentAdIndex = 0;
            }
            currentAd = AdStore.ads.get(currentAdIndex++);
            if (currentAd == null ) {
                return false;
            } else {
                context.startActivity(new Intent(context, InterstitialAdActivity.class));
                return true;
            }
        }
        return false;

    }

    public static class InterstitialAdActivity extends Activity {
        private ImageView closeButton;
        private ProgressBar timerBar;
        private ValueAnimator timerAnimator;
        /**
         * Static and reset to false in onCreate; only the end of the countdown or a click on the
         * ad sets it to true, and until then back presses and taps on the close area do nothing.
         */
        private static boolean closeAllowed;

        /**
         * The listener is notified on every finish, including the early exit in onCreate when no
         * ad is set, so the caller hears about a close even if nothing was shown.
         */
        @Override
        public void finish() {
            super.finish();
            if (adCloseListener != null) {
                adCloseListener.onAdClosed();
            }
        }

        @Override
        public void onBackPressed() {
            if (closeAllowed)
                super.onBackPressed();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if (currentAd == null) {
                finish();
                return;
            }

            // A square banner URL selects the square layout; the same null test later decides
            // which banner URL Glide loads.
            if (currentAd.getSquareBannerUrl() == null) {
                setContentView(R.layout.activity_interstitial);
            } else {
                setContentView(R.layout.activity_interstitial_square);
            }

            FirebaseAnalytics.getInstance(this).logEvent("show_house_ad_interstitial", null);
            closeAllowed = false;

            closeButton = findViewById(R.id.close);
            findViewById(R.id.close_container).setOnClickListener(clickListener);
            // Setup timer
            timerBar = findViewById(R.id.barTimer);

            ImageView icon = findViewById(R.id.icon);
            ImageView banner = findViewById(R.id.banner);
            TextView title = findViewById(R.id.title);
            TextView des = findViewById(R.id.des);
            TextView bt = findViewById(R.id.bt_cta);
            TextView tvDownload = findViewById(R.id.tvDownload);
            TextView tvStar = findViewById(R.id.tvStar);

            icon.setOnClickListener(clickListener);
            banner.setOnClickListener(clickListener);
            title.setOnClickListener(clickListener);
            des.setOnClickListener(clickListener);
            bt.setOnClickListener(clickListener);

            // When either lookup returns null, the download, rating and store-logo views are left
            // without listeners or text.
            if (tvDownload != null && tvStar != null) {
                tvDownload.setOnClickListener(clickListener);
                tvStar.setOnClickListener(clickListener);
                tvDownload.setText(formatCount(currentAd.getDownloadCount()));
                // The rating is divided by ten, so 45 shows as "4.5", formatted with the default
                // locale.
                tvStar.setText(String.format("%.1f", currentAd.getRating() / 10f));
                findViewById(R.id.gp_logo).setOnClickListener(clickListener);
                findViewById(R.id.ivStar).setOnClickListener(clickListener);
                findViewById(R.id.ivDownload).setOnClickListener(clickListener);
            }

            title.setText(currentAd.getTitle());
            des.setText(currentAd.getDescription());
            Glide.with(this).load(currentAd.getIconUrl()).into(icon);
            if (currentAd.getSquareBannerUrl() == null) {
                Glide.with(this).load(currentAd.getBannerUrl()).into(banner);
            } else {
                Glide.with(this).load(currentAd.getSquareBannerUrl()).into(banner);
            }

            // Setup start animation
            startTimer(displaySeconds);
            // The slide-in animation runs only if the inflated layout has a bottom container.
            View bottomContainer = findViewById(R.id.bottom_container);
            if(bottomContainer != null){
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
                bottomContainer.startAnimation(animation);
            }
        }

        /**
         * Integer division truncates: 2500 gives "2" plus the R.string.million text and "+",
         * 1500000 gives "1" with R.string.billion, and 999 keeps the whole number with
         * R.string.thousand.
         */
        private String formatCount(long count) {
            if (count >= 1000000)
                return (count / 1000000) + " " + getString(R.string.billion) + "+";
            else if (count >= 1000)
                return (count / 1000) + " " + getString(R.string.million) + "+";
            else
                return count + " " + getString(R.string.thousand) + "+";
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Taps on the close area before closeAllowed is set are consumed with no effect.
                if (id == R.id.close_container) {
                    if (closeAllowed)
                        finish();
                    return;
                }
                if (id == R.id.icon || id == R.id.banner
                        || id == R.id.title || id == R.id.des
                         || id == R.id.bt_cta
                        || id == R.id.tvDownload
                        || id == R.id.tvStar
                        || id == R.id.gp_logo
                        || id == R.id.ivDownload
                        || id == R.id.ivStar) {
                    // If no app can handle the store URL, the exception is only printed, and the
                    // click is still logged and the close is still unlocked.
                    try {
                        InterstitialAdActivity.this.startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + currentAd.getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        anfe.printStackTrace();
                    }
                    // Firebase event
                    FirebaseAnalytics.getInstance(InterstitialAdActivity.this).logEvent("click_house_ad_interstitial", null);
                    // Ending the animator jumps the bar to its end and runs its end listener,
                    // which shows the close button; closeAllowed is also set directly, which
                    // covers the case where timerAnimator is null.
                    if (timerAnimator != null)
                        timerAnimator.end();
                    closeAllowed = true;
                    return;
                }

            }
        };

        /**
         * The countdown lasts seconds * 1000 ms: the bar starts full and the close button stays
         * hidden until the animator ends.
         */
        private void startTimer(long seconds) {

            timerBar.setMax(100);
            timerBar.setProgress(100);

            timerBar.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            timerAnimator = ValueAnimator.ofInt(0, 100);
            timerAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            timerAnimator.setDuration(seconds * 1000);
            timerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Inverts the 0 to 100 animated value so the bar drains from 100 to 0; an
                    // animated value of 30 shows 70. The interpolator makes the bar move slowly at
                    // both ends.
                    int delta = 100 - (int) animation.getAnimatedValue();
                    timerBar.setProgress(delta);
                }
            });
            // Runs when the countdown finishes naturally and also when a click calls
            // timerAnimator.end().
            timerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    closeAllowed = true;
                    timerBar.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);

                }
            });
            timerAnimator.start();
        }


    }
}
