package f.h.b.b.a.x;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import f.h.b.b.a.f_2;
import f.h.b.b.a.j_2;
import f.h.b.b.a.k_2;

/**
 * Stand-in for the ad SDK's app-open ad, whose network is not rebuilt here: every load reports
 * "no ad" through the callback, so no ad is ever held or shown.
 */
public class a {
    /**
     * Loads an app-open ad for unitId; here it logs the request and always answers with a load
     * error.
     */
    public static void b(Context context, String unitId, f_2 request, int orientation, a_2 callback) {
        Log.i("AppOpenAd", "load " + unitId + ": no ad");
        callback.a(new k_2());
    }

    /**
     * Sets the callback told about the ad's showing. No ad shows here, so it is never told.
     */
    public void c(j_2 callback) {
    }

    /**
     * Shows the ad over activity. No ad is ever loaded here, so there is nothing to show.
     */
    public void d(Activity activity) {
    }

    /**
     * Stand-in for the load callback: b(ad) when an ad loaded, a(error) when none did.
     */
    public abstract static class a_2 {
        public void b(a ad) {
        }

        public void a(k_2 loadAdError) {
        }
    }
}
