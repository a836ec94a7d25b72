/*
 * Lists installed non-system apps other than this one, shows a running total while it scans, and
 * on request kills the background processes of the apps left checked. onCreate builds the views,
 * reads the ignored-package string and shows current RAM usage. It then either starts ScanTask or,
 * if a clean ran within the last 30 seconds, opens PhoneBoostDoneActivity at once. ScanTask runs
 * scanApps off the UI thread, which fills the items map and totalSize and reports progress;
 * onPostExecute shows the list, or the done screen when nothing was found. The clean button kills
 * each checked package once, stamps the static lastCleanTime and passes the displayed total to the
 * done screen.
 */
package com.lornerex.booster;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lornerex.activity.MainActivity;
import com.lornerex.datamodel.PhoneBoostItem;
import com.lornerex.e.PrefsManager;
import com.lornerex.g.AdLoader;
import com.lornerex.g.AdManager;
import com.lornerex.g.MemoryUtils;
import com.team.assistivetouch.easytouch.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PhoneBoostActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each screen's own, so a cancelled scan of a closed screen can't reach a new one. onCreate sets
     * items to a new empty map, while the two lists keep entries until they are cleared.
     */
    private LinkedHashMap<String, PhoneBoostItem> items;
    /**
     * Process names already counted by the service-based scan, so a process hosting several
     * running services adds its memory only once.
     */
    private ArrayList<String> scannedProcesses = new ArrayList<>();
    /**
     * Packages already killed in the current clean, so killProcess asks the system at most once
     * per package.
     */
    private ArrayList<String> killedPackages = new ArrayList<>();
    /**
     * Static, so one value is shared by every instance in the process; 0 means no clean has run
     * yet, and isRecentlyCleaned treats that as not recent.
     */
    public static long lastCleanTime;
    ListView listView;
    private PhoneBoostActivity.ScanTask scanTask;

    private ImageView upButton;
    private TextView stopButton;
    private TextView cleanButton;
    private TextView doneButton;

    private TextView totalSizeText;
    private TextView usedRamText;

    private TextView descText;
    private TextView typeText;

    private LinearLayout scanLayout;
    private LinearLayout goodLayout;

    private BoostItemAdapter adapter;

    /**
     * Raw stored string of ignored packages, searched with a substring test during the scan; an
     * empty default leaves every item checked.
     */
    private String ignoredPackages = "";

    TextView loadingText;

    private PrefsManager settings;

    private String className = PhoneBoostActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booster_activity_phone_boost);

        // With ads removed, the banner container is hidden instead of loading ads.
        if(!MainActivity.adsRemoved){ AdLoader.load(PhoneBoostActivity.this);
            AdManager.init(PhoneBoostActivity.this); } else findViewById(R.id.ads_banner_container).setVisibility(View.GONE);

        settings = PrefsManager.getInstance(this);
        ignoredPackages = settings.getString(PrefsManager.KEY_IGNORED_PACKAGES, "");

        ((ImageView) findViewById(R.id.phone_boost_device_in_good_icon)).setColorFilter(getResources().getColor(R.color.dark_icon_color), PorterDuff.Mode.MULTIPLY);

        goodLayout = (LinearLayout) findViewById(R.id.ll_device_in_good);
        scanLayout = (LinearLayout) findViewById(R.id.ll_device_in_scan);

        totalSizeText = (TextView) findViewById(R.id.phone_boost_total_size);
        usedRamText = (TextView) findViewById(R.id.phone_boost_used_ram);

        typeText = (TextView) findViewById(R.id.phone_boost_type);
        descText = (TextView) findViewById(R.id.phone_boost_des);

        upButton = (ImageView) findViewById(R.id.activity_phone_boost_bt_up);
        upButton.setOnClickListener(this);

        stopButton = (TextView) findViewById(R.id.activity_main_button_stop);
        stopButton.setOnClickListener(this);

        cleanButton =findViewById(R.id.activity_main_button_clean);
        cleanButton.setOnClickListener(this);

        doneButton =findViewById(R.id.activity_main_button_done);
        doneButton.setOnClickListener(this);

        // Keyed by package name, so later entries for the same package are merged into one row by
        // summing sizes.
        items = new LinkedHashMap<String, PhoneBoostItem>();

        // totalSize is still 0 at this point, since its field initializer ran at construction.
        if(!MemoryUtils.usePercentDisplay()) totalSizeText.setText(MemoryUtils.formatSize(totalSize));

        adapter = new BoostItemAdapter(PhoneBoostActivity.this, items);

        // The map was created empty just above, so this shows the scan layout.
        if (items.size() < 1) {
            scanLayout.setVisibility(View.VISIBLE);
        } else {
            scanLayout.setVisibility(View.GONE);
        }

        loadingText = (TextView) findViewById(R.id.loading_phone_boost);

        // first is used as the used-RAM text and second as an integer percentage for the animated
        // display.
        final Pair memory = MemoryUtils.getRamUsage(PhoneBoostActivity.this);

        usedRamText.setText((CharSequence) memory.first);

        // In percent mode the big number shows RAM use as a percentage, and the scan's progress
        // updates leave that text alone because they check the same flag.
        if (MemoryUtils.usePercentDisplay()) {
            animateText(totalSizeText, (Integer) memory.second);
            typeText.setText("%");
            descText.setText(getString(R.string.used));
        }

        listView = (ListView) findViewById(R.id.phoneboost_listview);
        listView.setAdapter(adapter);

        // Within 30 seconds of a clean no scan runs; the done screen opens and this screen closes.
        if(!isRecentlyCleaned()) {
            scanLayout.setVisibility(View.VISIBLE);
            goodLayout.setVisibility(View.GONE);
            scanTask = new PhoneBoostActivity.ScanTask();
            scanTask.execute();
        } else {
            startActivity(new Intent(PhoneBoostActivity.this, PhoneBoostDoneActivity.class));
            finish();
        }
    }

    @Override
    public void finish() {
        // scanTask is still null when onCreate took the recently-cleaned path, so the catch
        // absorbs that case as well as a finished task.
        try {
            scanTask.cancel(true);
        } catch (Exception ignored) {}
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Runs the override first so a running scan is cancelled before the default back handling.
        finish();
        super.onBackPressed();
    }

    /**
     * Running sum shown as the total: the sum of foreground times on Android O and later, bytes of
     * memory on the other branches.
     */
    private long totalSize = 0;

    /**
     * Picks a source by platform level: usage statistics on O and later, running app processes on
     * Lollipop and below, and running services on the levels in between. Each found app becomes a
     * checked PhoneBoostItem, or unchecked if its name appears in ignoredPackages, and is merged
     * into items; after each one the new total is published through task.
     */
    private void scanApps(final Context context, final ScanTask task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            Calendar calendar = Calendar.getInstance();
            // Looks back one month from now.
            calendar.add(Calendar.MONTH, -1);
            // Daily buckets can list one package several times; the map merge below sums their
            // foreground times into one item.
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, calendar.getTimeInMillis(),
                    System.currentTimeMillis());
            PackageManager packageManager = context.getPackageManager();
            for (UsageStats usageStats : appList) {
                // On cancel, this screen's collections are emptied.
                if (task.isCancelled()) {
                    // A cancelled AsyncTask does not get onPostExecute, so the emptied collections
                    // are left for nothing to display.
                    items.clear();
                    killedPackages.clear();
                    scannedProcesses.clear();
                    return;
                }

                try {
                    PackageInfo foregroundApp = packageManager.getPackageInfo(usageStats.getPackageName(), PackageManager.GET_ACTIVITIES);

                    // The app's own package and system apps are never listed.
                    if (foregroundApp.packageName.equals(context.getPackageName())) continue;
                    if (MemoryUtils.isSystemApp(foregroundApp)) continue;

                    ApplicationInfo ai = null;
                    try {
                        ai = packageManager.getApplicationInfo(foregroundApp.packageName, PackageManager.GET_META_DATA);
                    }catch (PackageManager.NameNotFoundException e){
                        e.printStackTrace();
                    }
                    String name = packageManager.getApplicationLabel(ai).toString();
                    Drawable icon = packageManager.getApplicationIcon(foregroundApp.packageName);
                    PhoneBoostItem item = new PhoneBoostItem(name, icon, usageStats.getTotalTimeInForeground(), true, foregroundApp.packageName);

                    // A plain substring test on the stored string, so the item is unchecked
                    // whenever its package name occurs anywhere in it.
                    if (ignoredPackages != null && ignoredPackages.contains(foregroundApp.packageName)) item.setCheck(false);

                    if (items.containsKey(item.getPackageName())) {
                        long itemSize = items.get(item.getPackageName()).getSize() + item.getSize();
                        items.get(item.getPackageName()).setSize(itemSize);
                    } else {
                        items.put(item.getPackageName(), item);
                    }

                    totalSize = totalSize + usageStats.getTotalTimeInForeground();

                    task.reportProgress(totalSize);
                } catch (PackageManager.NameNotFoundException ex) {
                    ex.printStackTrace();
                } catch (RuntimeException ignored) {
                    // Any runtime failure ends the whole scan with an empty map, so onPostExecute
                    // goes straight to the done screen.
                    items.clear();
                    return;
                }
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager packageManager = context.getPackageManager();
            List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
            // pids2 holds the current pid as text, and pids maps each pid to the process name just
            // stored, so the check in the inner loop reads back this same entry.
            String[] pids2 = new String[1];
            Map<Integer, String> pids = new TreeMap<>();

            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
                if (task.isCancelled()) {
                    items.clear();
                    killedPackages.clear();
                    scannedProcesses.clear();
                    return;
                }

                // Processes with no package cannot be looked up, so they are skipped.
                if (appProcess.pkgList.length == 0) continue;


                try {
                    PackageInfo foregroundApp = packageManager.getPackageInfo(appProcess.pkgList[0], PackageManager.GET_ACTIVITIES);

                    if (foregroundApp.packageName.equals(context.getPackageName())) continue;
                    if (MemoryUtils.isSystemApp(foregroundApp)) continue;

                    ApplicationInfo ai = null;
                    try {
                        ai = packageManager.getApplicationInfo(foregroundApp.packageName, PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    pids.put(appProcess.pid, appProcess.processName);
                    pids2[0] = String.valueOf(appProcess.pid);
                    // One pid in gives one MemoryInfo back, so the inner loop runs once per
                    // process.
                    Debug.MemoryInfo dm[] = am.getProcessMemoryInfo(new int[]{Integer.valueOf(pids2[0])});

                    for (Debug.MemoryInfo aDm : dm) {
                        if (appProcess.processName.equals(pids.get(Integer.valueOf(pids2[0])))) {
                            String name = packageManager.getApplicationLabel(ai).toString();
                            Drawable icon = packageManager.getApplicationIcon(foregroundApp.packageName);
                            // Total PSS is in kilobytes; multiplying by 1024 gives bytes, so 20480
                            // kB becomes 20,971,520 bytes.
                            long lmemSize = aDm.getTotalPss() * 1024;
                            PhoneBoostItem item = new PhoneBoostItem(name, icon, lmemSize, true, foregroundApp.packageName);

                            if (ignoredPackages != null && ignoredPackages.contains(foregroundApp.packageName)) item.setCheck(false);

                            if (items.containsKey(item.getPackageName())) {
                                long itemSize = items.get(item.getPackageName()).getSize() + item.getSize();
                                items.get(item.getPackageName()).setSize(itemSize);
                            } else {
                                items.put(item.getPackageName(), item);
                            }

                            totalSize = totalSize + (aDm.getTotalPss() * 1024);

                            task.reportProgress(totalSize);
                        }
                    }
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            } catch (RuntimeException ignored) {
                items.clear();
                return;
            }
            }

        } else {
            // Reset so the dedup by process name applies only to this scan.
            scannedProcesses.clear();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager packageManager = context.getPackageManager();
            // Integer.MAX_VALUE asks for every running service with no cap.
            List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
            String[] pids2 = new String[1];
            Map<Integer, String> pids = new TreeMap<>();

            for (ActivityManager.RunningServiceInfo service : serviceList) {
                if (task.isCancelled()) {
                    items.clear();
                    killedPackages.clear();
                    scannedProcesses.clear();
                    return;
                }

                try {
                    PackageInfo foregroundApp = packageManager.getPackageInfo(service.service.getPackageName(), PackageManager.GET_ACTIVITIES);

                    if (foregroundApp.packageName.equals(context.getPackageName())) continue;
                    if (MemoryUtils.isSystemApp(foregroundApp)) continue;

                    ApplicationInfo ai = null;
                    try {
                        ai = packageManager.getApplicationInfo(foregroundApp.packageName, PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    pids.put(service.pid, service.process);
                    pids2[0] = String.valueOf(service.pid);
                    Debug.MemoryInfo dm[] = am.getProcessMemoryInfo(new int[]{Integer.valueOf(pids2[0])});

                    for (Debug.MemoryInfo aDm : dm) {
                        if (!service.process.equals(pids.get(Integer.valueOf(pids2[0])))) continue;
                        // Services whose process reports no memory add no item.
                        if(aDm.getTotalPss() <= 0) continue;

                        String name = packageManager.getApplicationLabel(ai).toString();
                        Drawable icon = packageManager.getApplicationIcon(foregroundApp.packageName);
                        long lmemSize = aDm.getTotalPss() * 1024;
                        PhoneBoostItem item = new PhoneBoostItem(name, icon, lmemSize, true, foregroundApp.packageName);

                        if (ignoredPackages != null && ignoredPackages.contains(foregroundApp.packageName)) item.setCheck(false);

                        // Runs after the item is built but before it is stored, so a second
                        // service in an already counted process is dropped with no change to items
                        // or totalSize.
                        if (scannedProcesses.contains(service.process)) {
                            continue;
                        } else {
                            scannedProcesses.add(service.process);
                        }

                        if (items.containsKey(item.getPackageName())) {
                            long itemSize = items.get(item.getPackageName()).getSize() + item.getSize();
                            items.get(item.getPackageName()).setSize(itemSize);
                        } else {
                            items.put(item.getPackageName(), item);
                        }

                        totalSize = totalSize + (aDm.getTotalPss() * 1024);

                        task.reportProgress(totalSize);
                    }
                } catch (PackageManager.NameNotFoundException ex) {
                    ex.printStackTrace();
                } catch (RuntimeException ignored) {
                    // skip this service and go on with the next one
                }
            }
        }
    }

    /**
     * Publishes the running total after each item so the UI thread can update the size text during
     * the scan; only the scan thread writes totalSize.
     */
    private class ScanTask extends AsyncTask<Void, Long, Void> {
        /**
         * Runs on a background thread; scanApps writes items and totalSize from here.
         */
        protected Void doInBackground(Void ... params) {
            scanApps(PhoneBoostActivity.this, this);
            return null;
        }
        public void reportProgress(long runningTotal) {
            super.publishProgress(runningTotal);
        }
        /**
         * Runs on the UI thread with the latest running total; in percent mode the animated
         * percentage is kept.
         */
        protected void onProgressUpdate(Long ... progress) {
            if(!MemoryUtils.usePercentDisplay()) totalSizeText.setText(MemoryUtils.formatSize(progress[0]));
            super.onProgressUpdate(progress);
        }
        protected void onPostExecute(Void result) {
            scanLayout.setVisibility(View.GONE);
            // An empty result, whether nothing was found or a runtime failure cleared the map,
            // skips the list and opens the done screen.
            if(items.size() < 1){
                startActivity(new Intent(PhoneBoostActivity.this, PhoneBoostDoneActivity.class));
                finish();
            } else {
                // Writes the final total and refreshes the list from the filled map before showing
                // it.
                setTotalSize(totalSize);
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
                goodLayout.setVisibility(View.GONE);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Asks the system to kill the package's background processes, once per package per clean, and
     * logs the name.
     */
    public void killProcess(String pkgName) {
        if (!killedPackages.contains(pkgName)) {
            killedPackages.add(pkgName);
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(pkgName);
            Log.e("KILL", pkgName);
        }
    }

    @Override
    public void onClick(View v) {
        // Up, stop and done all just close the screen, which also cancels a running scan.
        switch (v.getId()) {
            case R.id.activity_phone_boost_bt_up:
                finish();
                break;
            case R.id.activity_main_button_stop:
                finish();
                break;
            case R.id.activity_main_button_done:
                finish();
                break;
            case R.id.activity_main_button_clean:
                // Cleared so every checked package of this clean gets a kill request, even if it
                // was killed before.
                killedPackages.clear();

                // Stamped before killing so reopening this screen within 30 seconds goes straight
                // to the done screen.
                lastCleanTime = System.currentTimeMillis();

                for (String key : items.keySet()) {
                    if(items.get(key).isCheck()) killProcess(key);
                }

                Intent intent = new Intent(PhoneBoostActivity.this, PhoneBoostDoneActivity.class);
                // Passes the size text as currently shown, which is a percentage in percent mode.
                intent.putExtra("size", totalSizeText.getText());
                startActivity(intent);
                finish();
        }
    }

    /**
     * Counts the text from 0 up to size over three seconds, slowing toward the end, and writes
     * each animated value as plain text.
     */
    private void animateText(final TextView textView, final int size) {
        final ValueAnimator va = new ValueAnimator();

        va.setObjectValues(0, size);
        va.setDuration(3000);
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator v) {
                textView.setText("" + v.getAnimatedValue().toString());
            }
        });
        va.start();
    }

    /**
     * True only when a clean was recorded and no more than 30 seconds have passed; a clock set
     * back before lastCleanTime gives a negative gap and false. Example: last clean at 1,000 ms
     * and now 25,000 ms gives a 24,000 ms gap, so true; at 40,000 ms the gap is 39,000 ms, so
     * false.
     */
    public static boolean isRecentlyCleaned() {
        long curTime = System.currentTimeMillis();
        Log.d("TEST", "Cur: " + curTime + " Last: " + lastCleanTime);
        return lastCleanTime != 0 && (curTime - lastCleanTime) <= (30 * 1000) && (curTime - lastCleanTime) >= 0;
    }

    /**
     * Stores the sum and shows it formatted, except in percent mode where the percentage stays on
     * screen.
     */
    public void setTotalSize(long byteSum) {
        this.totalSize = byteSum;
        if(!MemoryUtils.usePercentDisplay()) totalSizeText.setText(MemoryUtils.formatSize(totalSize));
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    /**
     * Sets loadingText to the stored text when run; both fields must be filled before it runs,
     * since run reads activity directly.
     */
    static class LoadingTextUpdater
        implements Runnable
    {

        CharSequence text;
        PhoneBoostActivity activity;

        @Override
        public void run()
        {
            activity.loadingText.setText(text);
        }
    }
}
