/*
 * Runs the junk scan on the start screen by combining two sources. A bound CleanerService reports
 * app cache entries through the CacheCallback methods, and a ScanTask walks storage through the
 * host CleanUpStartActivity's lists. Cache results are stored in LorneRexApplication.junkCache;
 * when that map already holds entries, onCreate skips binding and ScanTask rebuilds the list from
 * it instead. Either way the data ends in buildResultList, which merges cache, APK, download and
 * large-file entries into the CleanerAdapter and swaps the loading view for the results. The clean
 * button asks the service to clean, or starts it with an action when unbound, then opens
 * CleanUpDoneActivity and finishes the host.
 */
package com.lornerex.booster;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lornerex.LorneRexApplication;
import com.lornerex.booster.junk.AppJunkInfo;
import com.lornerex.booster.junk.CleanerAdapter;
import com.lornerex.booster.widget.MyRecyclerView;
import com.team.assistivetouch.easytouch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CleanerFragment extends Fragment implements CleanerService.CacheCallback {

    private MyRecyclerView recyclerView;

    /**
     * Byte totals per category, reset and recomputed from the host's lists in buildResultList and
     * ScanTask.onPostExecute.
     */
    private long apkTotal;
    private long largeTotal;
    private long downloadTotal;
    /**
     * Sum of cache entries of at least 1 MiB. It is only ever added to, in onScanFinished and in
     * the cached branch of onPostExecute, and it is shown as the cache slice in
     * updateStorageUsage.
     */
    private long cacheEntriesTotal;

    private ProgressDialog progressDialog;
    private View loadingView;
    private View resultView;
    private TextView emptyView;

    private CleanerAdapter adapter;
    private LinearLayoutManager layoutManager;
    private SharedPreferences prefs;
    private CleanerService cleanerService;

    private String sortKey;
    private String cleanOnStartupKey;
    private String exitAfterCleanKey;
    private String sortValue;

    private Menu menu;

    /**
     * False until the first run of either buildResultList or ScanTask.onPostExecute; every later
     * run of either calls resetRamBackground instead.
     */
    private boolean hasScanned;

    private RotateLoading systemCacheLoading;
    private ImageView systemCacheCheck;
    private RotateLoading obsoleteApksLoading;
    private ImageView obsoleteApksCheck;
    private RotateLoading largeFilesLoading;
    private ImageView largeFilesCheck;
    private RotateLoading downloadFilesLoading;
    private ImageView downloadFilesCheck;

    private View.OnClickListener buttonListener;
    private TextView cleanUpButton;
    private TextView stopButton;

    private CleanUpStartActivity activity;
    private ScanTask scanTask;

    /**
     * Set once buildResultList has filled the adapter, so a later service connection does not
     * start another scan.
     */
    private boolean listLoaded = false;

    /**
     * True while the current clean was started by the clean-on-startup preference. It keeps
     * onCleanFinished from applying exit-after-clean, and the clean button resets it to false.
     */
    private boolean startupCleanStarted = false;
    /**
     * Set in onCreate when junkCache already had entries. The service is then never bound, and
     * ScanTask builds the cache list from the map.
     */
    private boolean useCache;

    /**
     * Computes storage sizes for the adapter header and does nothing until the adapter exists.
     * External storage is measured if StatFs accepts its path, otherwise the data directory. The
     * int block count is widened to long before multiplying, because 15,000,000 blocks of 4096
     * bytes is 61,440,000,000 bytes, past the int range. The remainder becomes other: 64 GB total,
     * 20 GB free and 1 GB cache give 43 GB.
     */
    private void updateStorageUsage() {
        if (adapter != null) {
            StatFs statFs;
            try {
                statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            } catch (IllegalArgumentException e) {
                statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            }

            long totalMemory = (long) statFs.getBlockCount() * statFs.getBlockSize();
            long medMemory = cacheEntriesTotal;
            long freeMemory = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
            long otherMemory = totalMemory - medMemory - freeMemory;
            Log.d("@@", "updateStorageUsage: medMemory = "+medMemory);
            adapter.setStorageInfo(totalMemory, freeMemory, medMemory, otherMemory);
        }
    }


    /**
     * Merges the given cache entries with the host's file lists and hands them to the adapter with
     * per-category counts and totals. cacheTotal is taken before merging, so it counts cache
     * entries only. Each APK is inserted at index 0, so APKs come first in reverse order: apkItems
     * [A, B] with cache [c1, c2] gives [B, A, c1, c2], then downloads, then large files. The
     * passed list is modified in place.
     */
    private void buildResultList(List<AppJunkInfo> cache) {
        int cacheTotal = cache.size();

        apkTotal = 0;
        largeTotal = 0;
        downloadTotal = 0;
        for (AppJunkInfo cacheInfo : activity.apkItems()) {
            cache.add(0, cacheInfo);
            apkTotal += cacheInfo.getSize();
        }
        for (AppJunkInfo cacheInfo : activity.downloadFilesItems()) {
            cache.add(cacheInfo);
            downloadTotal += cacheInfo.getSize();
        }
        for (AppJunkInfo cacheInfo : activity.largeFileItems()) {
            cache.add(cacheInfo);
            largeTotal += cacheInfo.getSize();
        }
        Log.d("@@", "cache = " + cacheTotal + " apk = " + apkTotal + " large = " + largeTotal + " download = " + downloadTotal);
        adapter.setItems(getActivity(), cache,
                getSortMode(), sortValue,
                activity.apkItems().size(), apkTotal,
                activity.downloadFilesItems().size(), downloadTotal,
                activity.largeFileItems().size(), largeTotal,
                cacheTotal);

        // View updates are skipped once the fragment is detached, but listLoaded and hasScanned
        // still change.
        if (isAdded()) {
            updateStorageUsage();
            setLoadingVisible(false);
        }

        listLoaded = true;

        if (hasScanned) {
            activity.resetRamBackground();
        } else {
            hasScanned = true;
        }
    }

    /**
     * Showing is immediate. Hiding ticks the system-cache row at once and, 500 ms later, slides
     * the loading view out and the result view in. The clean button appears, and the loading view
     * becomes GONE, only when the in-animation ends. Any exception in that step is printed and the
     * swap is skipped.
     */
    private void setLoadingVisible(final boolean visible) {
        if (!visible) {
            systemCacheCheck.setVisibility(View.VISIBLE);
            systemCacheLoading.setVisibility(View.GONE);

            final Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (CleanerFragment.this.loadingView != null) {
                        try {
                            CleanerFragment.this.loadingView.startAnimation(AnimationUtils.loadAnimation(CleanerFragment.this.getActivity(), R.anim.translate_out));
                            Animation anim = AnimationUtils.loadAnimation(CleanerFragment.this.getActivity(), R.anim.translate_in);
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationStart(Animation animation) {
                                }

                                public void onAnimationRepeat(Animation animation) {

                                }

                                public void onAnimationEnd(Animation animation) {

                                    CleanerFragment.this.cleanUpButton.setVisibility(View.VISIBLE);
                                    CleanerFragment.this.loadingView.setVisibility(View.GONE);
                                }
                            });
                            CleanerFragment.this.resultView.startAnimation(anim);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            }, 500);

            return;
        }

        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the sort preference as an enum name, defaulting to CACHE_SIZE when it is unset or when
     * the stored value is not a string (ClassCastException).
     */
    private CleanerAdapter.SortMode getSortMode() {
        CleanerAdapter.SortMode sortMode;
        try {
            sortMode = CleanerAdapter.SortMode.valueOf(prefs.getString(sortKey, CleanerAdapter.SortMode.CACHE_SIZE.toString()));
        } catch (ClassCastException e) {
            sortMode = CleanerAdapter.SortMode.CACHE_SIZE;
        }
        return sortMode;
    }

    private boolean isLoadingVisible() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onScanStarted(Context c) {
        // Acts only while attached: closes a leftover cleaning dialog and shows the loading view.
        if (isAdded()) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            setLoadingVisible(true);
        }
    }

    /**
     * Cleanable ("cache") is APK sizes plus cacheSize. The total found ("other") also
     * adds the large-file and download sizes.
     */
    @Override
    public void onScanProgress(Context c, int progress, int total, long cacheSize) {
        // Example: APKs of 10 MB, large files of 200 MB, downloads of 5 MB and a cacheSize of 30
        // MB show 245 MB found and 40 MB cleanable.
        long cache = 0;
        long other = 0;
        for (AppJunkInfo item : activity.apkItems()) {
            cache += item.getSize();
            other += item.getSize();
        }
        for (AppJunkInfo item : activity.largeFileItems()) {
            other += item.getSize();
        }
        for (AppJunkInfo item : activity.downloadFilesItems()) {
            other += item.getSize();
        }
        other += cacheSize;
        cache += cacheSize;
        activity.showTotalFound(other);
        activity.showCleanableSize(cache);
    }

    @Override
    public void onScanFinished(Context c, List<AppJunkInfo> cacheList) {
        Log.d(CleanerService.class.getSimpleName(), "onScanCompleted " + cacheList.size());

        // Every entry is stored by package name, so a later entry with the same name replaces an
        // earlier one. Only entries of at least 1024 * 1024 = 1,048,576 bytes reach the list and
        // cacheEntriesTotal; a 900 KB entry is cached but not shown.
        List<AppJunkInfo> medium = new ArrayList<>();
        for (AppJunkInfo item : cacheList) {
            LorneRexApplication.junkCache.put(item.getPackageName(), item);
            if (item.getSize() >= 1024 * 1024) {
                medium.add(item);
                cacheEntriesTotal += item.getSize();
            }
        }

        // The service's list is emptied after copying; the fragment keeps only medium and the
        // junkCache map.
        cacheList.clear();

        buildResultList(medium);
    }

    /**
     * Hides the loading view if it is still shown, opens the dialog unless the host is finishing,
     * and marks the list as cleaned.
     */
    @Override
    public void onCleanStarted(Context c) {
        if (isAdded()) {
            if (isLoadingVisible()) {
                setLoadingVisible(false);
            }
            if (!getActivity().isFinishing()) {
                progressDialog.show();
            }
            recyclerView.setCleaned();
        }
    }

    @Override
    public void onCleanFinished(Context c) {
        // Clears the adapter's cleaned state even when detached; the storage refresh and dialog
        // dismissal happen only while attached.
        adapter.clearCleaned();
        if (isAdded()) {
            updateStorageUsage();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        // Finishes the host only when it is present, the clean was not the startup clean, and the
        // exit-after-clean preference is on.
        if (!(getActivity() == null || startupCleanStarted || !prefs.getBoolean(exitAfterCleanKey, false))) {
            getActivity().finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Not kept across configuration changes: the activity, the lists it owns and the dialog
        // belong to one activity, so a recreated activity gets a new fragment that scans again.
        setRetainInstance(false);

        sortKey = getString(R.string.sort_by_key);
        cleanOnStartupKey = getString(R.string.clean_on_app_startup_key);
        exitAfterCleanKey = getString(R.string.exit_after_clean_key);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        activity = (CleanUpStartActivity) getActivity();
        adapter = new CleanerAdapter(activity);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(R.string.cleaning_cache);
        progressDialog.setMessage(getString(R.string.cleaning_in_progress));
        // Consuming every key, Back included, together with setCanceledOnTouchOutside(false),
        // keeps the user from dismissing the dialog while a clean runs.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });

        // Scan with the service only when no cached results are available
        if (LorneRexApplication.junkCache.isEmpty()) {
            // Bound through the application context so that the matching unbindService in
            // onDestroy, which also goes through getApplication, uses the same context.
            getActivity().getApplication().bindService(new Intent(getActivity(), CleanerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            useCache = true;
        }

        buttonListener = new View.OnClickListener() {
            public void onClick(View v) {
                int id = v.getId();
                if (id != R.id.clean_fragment_bt_clean_up) {
                    // Stop goes through the host's onBackPressed, which finishes it.
                    if (id == R.id.clean_fragment_bt_stop) {
                        getActivity().onBackPressed();
                    }
                } else {
                    // A connected service cleans only when idle and holding something to clean;
                    // unbound (results from junkCache), the service is started to clean and exit.
                    // The done screen opens either way.
                    adapter.markCleaning();
                    if (!(cleanerService == null || cleanerService.isScanning() || cleanerService.isCleaning() || cleanerService.getTotalCacheSize() <= 0)) {
                        startupCleanStarted = false;
                        cleanerService.startClean();
                    } else if (cleanerService == null) {
                        getActivity().startService(new Intent(getActivity(), CleanerService.class).setAction("com.cache.cleaner.CLEAN_AND_EXIT"));
                    }


                    // The done screen receives the floating flag and, through getSummary, the last
                    // cleanable size shown.
                    Intent intent = new Intent(getActivity(), CleanUpDoneActivity.class);
                    intent.putExtra(CleanUpStartActivity.FLOATING_EXTRA, ((CleanUpStartActivity) getActivity()).isFromFloating());
                    intent.putExtra("size", activity.getSummary());
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        };

        // Starts the file walk at once, alongside the service scan or the cached path chosen
        // above.
        scanTask = new ScanTask();
        scanTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.booster_cleaner_fragment, container, false);
        emptyView = (TextView) v.findViewById(R.id.cleaner_fragment_tv_empty);


        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (MyRecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);
        loadingView = v.findViewById(R.id.cleaner_fragment_loading);
        resultView = v.findViewById(R.id.cleaner_fragment_result);

        this.systemCacheCheck = (ImageView) v.findViewById(R.id.clean_fragment_cbBox_system_cache);
        this.obsoleteApksCheck = (ImageView) v.findViewById(R.id.clean_fragment_cbBox_obsolete_APKs);
        this.largeFilesCheck = (ImageView) v.findViewById(R.id.clean_fragment_cbBox_large_files);
        this.downloadFilesCheck = (ImageView) v.findViewById(R.id.clean_fragment_cbBox_download_files);
        // MULTIPLY tints each check icon with the junk-clean color; the icons are made visible as
        // each scan stage finishes.
        this.systemCacheCheck.getDrawable().setColorFilter(getResources().getColor(R.color.bg_junk_clean), PorterDuff.Mode.MULTIPLY);
        this.obsoleteApksCheck.getDrawable().setColorFilter(getResources().getColor(R.color.bg_junk_clean), PorterDuff.Mode.MULTIPLY);
        this.largeFilesCheck.getDrawable().setColorFilter(getResources().getColor(R.color.bg_junk_clean), PorterDuff.Mode.MULTIPLY);
        this.downloadFilesCheck.getDrawable().setColorFilter(getResources().getColor(R.color.bg_junk_clean), PorterDuff.Mode.MULTIPLY);
        this.systemCacheLoading = (RotateLoading) v.findViewById(R.id.clean_fragment_progressbar_system_cache);
        this.obsoleteApksLoading = (RotateLoading) v.findViewById(R.id.clean_fragment_progressbar_obsolete_APKs);
        this.downloadFilesLoading = (RotateLoading) v.findViewById(R.id.clean_fragment_progressbar_download_files);
        this.largeFilesLoading = (RotateLoading) v.findViewById(R.id.clean_fragment_progressbar_large_files);
        this.cleanUpButton = (TextView) v.findViewById(R.id.clean_fragment_bt_clean_up);
        this.cleanUpButton.setOnClickListener(this.buttonListener);
        this.stopButton = (TextView) v.findViewById(R.id.clean_fragment_bt_stop);
        this.stopButton.setOnClickListener(this.buttonListener);

        return v;
    }

    @Override
    public void onDestroy() {
        try {
            // Throws IllegalArgumentException when nothing was bound, as on the cached path; the
            // exception is caught here.
            getActivity().getApplication().unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (scanTask != null) {
            // cancel(true) interrupts the worker, but doInBackground checks isCancelled only
            // between the storage walk and the Downloads scan. Once cancelled, AsyncTask skips
            // onPostExecute.
            scanTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyOptionsMenu() {
        this.menu = null;
    }

    @Override
    public void onPause() {
        // The dialog is closed while paused; onResume reopens it if the service is still cleaning.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Brings the loading view and dialog back in line with the service's state. On the cached
        // path cleanerService is null, so only the storage header refreshes.
        updateStorageUsage();
        if (cleanerService != null) {
            if (cleanerService.isScanning() && !isLoadingVisible()) {
                setLoadingVisible(true);
            } else if (!cleanerService.isScanning() && isLoadingVisible()) {
                setLoadingVisible(false);
            }
            if (cleanerService.isCleaning() && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        super.onResume();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers this fragment for scan and clean callbacks. An idle service either runs
            // the single startup clean, when that preference is on, or scans if no list has been
            // built yet. A busy service is left to report through the listener.
            cleanerService = ((CleanerService.LocalBinder) service).getService();
            cleanerService.setListener(CleanerFragment.this);
            updateStorageUsage();
            Log.d(CleanerService.class.getSimpleName(), "onServiceConnected " + (!cleanerService.isCleaning() && !cleanerService.isScanning()));
            if (!cleanerService.isCleaning() && !cleanerService.isScanning()) {
                if (prefs.getBoolean(cleanOnStartupKey, false) && !startupCleanStarted) {
                    startupCleanStarted = true;
                    cleanerService.startClean();
                } else if (!listLoaded) {
                    cleanerService.startScan();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Drops the listener and the reference, which switches the clean button to its
            // start-service branch.
            cleanerService.setListener(null);
            cleanerService = null;
        }
    };

    /**
     * Publishes Boolean progress: false after each matched APK or large file, true once the
     * storage walk is over. Totals count large files and downloads only in the total found, while
     * the cleanable size holds APKs and cache.
     */
    public class ScanTask extends AsyncTask<Void, Boolean, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            // Walks all of external storage first, then Downloads; the cancel check sits only
            // between the two steps.
            File root = Environment.getExternalStorageDirectory();
            Log.d("@@","findAPK 1 "+(root != null));
            activity.scanLargeDirectory(this, root);
            publishProgress(new Boolean[]{true});
            if (isCancelled()) {
                return null;
            }
            activity.scanDownloads();
            return null;
        }

        /**
         * Called from CleanUpStartActivity.scanLargeDirectory on the worker thread after each
         * match.
         */
        public void reportProgress() {
            Log.d("@@","doProgress");
            publishProgress(new Boolean[]{false});
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The Downloads scan runs last, so its row is ticked here, and the totals are
            // recomputed from the final lists.
            downloadFilesLoading.setVisibility(View.GONE);
            downloadFilesCheck.setVisibility(View.VISIBLE);
            apkTotal = 0;
            largeTotal = 0;
            downloadTotal = 0;
            for (AppJunkInfo cacheInfo : activity.apkItems()) {
                apkTotal += cacheInfo.getSize();
            }
            for (AppJunkInfo cacheInfo : activity.largeFileItems()) {
                largeTotal += cacheInfo.getSize();
            }
            for (AppJunkInfo cacheInfo : activity.downloadFilesItems()) {
                downloadTotal += cacheInfo.getSize();
            }

            if (hasScanned) {
                activity.resetRamBackground();
            } else {
                hasScanned = true;
            }

            // Cached path: no service scan ran, so the list is built from junkCache, keeping
            // entries of at least 1 MiB as onScanFinished does.
            if (useCache) {
                List<AppJunkInfo> result = new ArrayList<>();
                for (AppJunkInfo info : LorneRexApplication.junkCache.values()) {
                    if (info.getSize() >= 1024 * 1024) {
                        result.add(info);
                        cacheEntriesTotal += info.getSize();
                    }
                }
                buildResultList(result);
            }

            // Example: APKs of 10 MB, large files of 200 MB, downloads of 5 MB and a cache of 30
            // MB show 245 MB found and 40 MB cleanable. On the service path, cacheEntriesTotal
            // holds only what onScanFinished has added so far.
            activity.showTotalFound(apkTotal + largeTotal + downloadTotal + cacheEntriesTotal);
            activity.showCleanableSize(apkTotal + cacheEntriesTotal);
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            // true marks the end of the storage walk, so the APK and large-file rows stop spinning
            // and show their checks.
            if (values[0]) {
                obsoleteApksLoading.setVisibility(View.GONE);
                largeFilesLoading.setVisibility(View.GONE);
                obsoleteApksCheck.setVisibility(View.VISIBLE);
                largeFilesCheck.setVisibility(View.VISIBLE);
            }

            // The lists are copied before summing because the worker thread may still be appending
            // to them. Downloads and cache are left out here: APKs of 10 MB and large files of 200
            // MB show 210 MB found and 10 MB cleanable.
            ArrayList<AppJunkInfo> apk = new ArrayList<>(activity.apkItems());
            ArrayList<AppJunkInfo> large = new ArrayList<>(activity.largeFileItems());
            long cache = 0;
            long other = 0;
            for (AppJunkInfo item : apk) {
                cache += item.getSize();
                other += item.getSize();
            }
            for (AppJunkInfo item : large) {
                other += item.getSize();
            }
            activity.showTotalFound(other);
            activity.showCleanableSize(cache);
            super.onProgressUpdate(values);
        }
    }
}
