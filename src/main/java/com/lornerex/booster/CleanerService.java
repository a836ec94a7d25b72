/*
 * Measures how much cache each installed app holds and asks the system to free cached storage,
 * reporting both to a single CacheCallback. A client binds through LocalBinder, sets a listener,
 * then calls startScan or startClean. Each call runs an AsyncTask: the work runs off the main
 * thread, while the pre, progress and post hooks call the listener on the main thread. On API 26
 * and above the scan queries StorageStatsManager app by app; below that it calls
 * getPackageSizeInfo through reflection and waits on a latch for the binder callbacks. Cleaning
 * calls freeStorageAndNotify reflectively and blocks until its observer fires. The CLEAN_AND_EXIT
 * start action cleans with no client and then stops the service.
 */
package com.lornerex.booster;

import android.app.Service;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.lornerex.booster.junk.AppJunkInfo;
import com.team.assistivetouch.easytouch.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CleanerService extends Service {

    /**
     * Returned from onBind so a client in the same process can cast the binder and call this
     * service's public methods directly.
     */
    public class LocalBinder extends Binder
    {
        public CleanerService getService()
        {
            return CleanerService.this;
        }
    }

    /**
     * Set true when a task starts and cleared when it ends, in onPostExecute or, for a cancelled
     * task, in onCancelled.
     */
    private boolean scanning = false;
    /**
     * Set by startClean and cleared by CleanTask in onPostExecute or onCancelled.
     */
    private boolean cleaning = false;
    /**
     * Single receiver of every scan and clean event; while it is null, events are dropped, and
     * each setListener call replaces the previous receiver.
     */
    private CacheCallback listener;
    private ScanTask scanTask;
    private CleanTask cleanTask;
    // Written by the scan's worker or binder threads and read on the main thread.
    private volatile long totalCacheBytes = 0;
    /** Whether the system reported the last clean done; a refused or failed call leaves it false. */
    private boolean cleaned;
    private LocalBinder binder = new LocalBinder();

    /**
     * Found by reflection in onCreate and used only by the scan path for API levels below 26; it
     * stays null if the lookup fails.
     */
    private Method sizeMethod;
    /**
     * Found by reflection in onCreate and used by every clean.
     */
    private Method freeStorageMethod;


    /**
     * Each call builds and runs a new ScanTask and overwrites the previous reference without
     * cancelling it. AsyncTask.execute must be called on the main thread, and its default serial
     * executor makes a clean started during a scan wait until the scan ends.
     */
    public void startScan()
    {
        Log.d(CleanerService.class.getSimpleName(), "scanCache");
        scanning = true;
        scanTask = new ScanTask();
        scanTask.execute();
    }

    public void setListener(CacheCallback listener)
    {
        this.listener = listener;
    }

    /**
     * Same pattern as startScan: the new CleanTask replaces the reference, and the cleaning flag
     * is raised before the task is queued.
     */
    public void startClean()
    {
        Log.d(CleanerService.class.getSimpleName(), "cleanCache");
        cleaning = true;
        cleanTask = new CleanTask();
        cleanTask.execute();
    }

    public boolean isScanning()
    {
        return scanning;
    }

    public boolean isCleaning()
    {
        return cleaning;
    }

    /**
     * During a scan this is the running sum for the apps measured so far; after a clean the system
     * reports done, it is 0.
     */
    public long getTotalCacheSize()
    {
        return totalCacheBytes;
    }

    public CleanerService()
    {
        super();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onCreate() {
        // getClass() gives the concrete PackageManager implementation, so getMethod can find
        // public methods that the SDK type does not declare.
        try {
            sizeMethod = getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            freeStorageMethod = getPackageManager().getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may deliver a null intent, which is treated the same as a start with no
        // action.
        final String action = (intent != null) ? intent.getAction() : null;

        if (action == null)
            return START_NOT_STICKY;

        if (action.equals("com.cache.cleaner.CLEAN_AND_EXIT"))
        {
            // Clean-and-exit mode replaces any bound listener, shows a toast when the system
            // reports the cache cleaned, and stops the service 5000 ms after cleaning ends.
            CleanerService.this.setListener(new CacheCallback() {
                @Override
                public void onScanStarted(Context context) {}

                @Override
                public void onScanProgress(Context context, int progress, int total, long totalCacheSize) {}

                @Override
                public void onScanFinished(Context context, List<AppJunkInfo> result) {}

                @Override
                public void onCleanStarted(Context context) { }

                @Override
                public void onCleanFinished(Context context) {
                    final String msg = getString(R.string.cleaned);
                    Log.d("CleanerService", msg);
                    // cleaned was written by the observer during doInBackground, and the task has
                    // finished before this callback runs.
                    if (cleaned) Toast.makeText(CleanerService.this, msg, Toast.LENGTH_LONG).show();

                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            CleanerService.this.stopSelf();
                        }
                    }, 5000);
                }
            });

            CleanerService.this.startClean();
            return START_NOT_STICKY;
        }

        return START_NOT_STICKY;
    }

    /**
     * cancel(true) interrupts the worker thread, so a task blocked in latch.await leaves through
     * the caught InterruptedException; a cancelled task then gets onCancelled instead of
     * onPostExecute, and the listener hears no finish event.
     */
    @Override
    public boolean onUnbind(Intent intent)
    {

        if (cleanTask != null)
            cleanTask.cancel(true);

        if (scanTask != null)
            scanTask.cancel(true);

        // The default Service result is false, so a later client bind does not get an onRebind
        // call.
        return super.onUnbind(intent);
    }

    private class CleanTask extends AsyncTask<Void,Void,Void>
    {
        private CleanTask()
        {
        }

        @Override
        protected void onPreExecute()
        {
            if (listener != null)
                listener.onCleanStarted(CleanerService.this);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // A count of one makes the worker wait for the single observer callback, which arrives
            // on a binder thread.
            final CountDownLatch latch = new CountDownLatch(1);
            // Reset before the call, so an exception thrown during the invoke leaves the result
            // false.
            cleaned = false;

            try {
                // Passes Long.MAX_VALUE as the number of bytes to free, so the system frees as
                // much cache as it will. If the method lookup failed, the null field makes this
                // line throw; the catch below absorbs it and cleaned stays false.
                freeStorageMethod.invoke(getPackageManager(), Long.MAX_VALUE, new IPackageDataObserver.Stub() {
                    @Override
                    public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
                        cleaned = succeeded;
                        latch.countDown();
                    }
                });
                // Reached only when invoke returned normally, so the wait always has a registered
                // observer that can count down.
                latch.await();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param)
        {
            // Runs on the main thread after cleaning, so the next progress report starts from
            // zero; a failed clean keeps the total.
            if (cleaned) totalCacheBytes = 0;

            if (listener != null)
                listener.onCleanFinished(CleanerService.this);

            // Cleared after the listener runs, so isCleaning still returns true inside
            // onCleanFinished.
            cleaning = false;
        }

        @Override
        protected void onCancelled()
        {
            cleaning = false;
        }
    }

    /**
     * Publishes progress as pairs of apps measured and total apps, and returns the list of per-app
     * cache entries.
     */
    private class ScanTask extends AsyncTask<Void,Integer,List<AppJunkInfo>>
    {
        /**
         * Raised on the worker thread on API 26 and above, and on binder threads below that under
         * the result lock.
         */
        private int progress = 0;

        private ScanTask()
        {
        }

        @Override
        protected void onPreExecute()
        {
            if (listener != null)
                listener.onScanStarted(CleanerService.this);
        }

        /**
         * Adds internal and external sizes, so a stats report of 4096 cache and 1024 external
         * cache yields 5120. The cache sum is returned even when the package lookup fails and no
         * entry is added, so the total still counts that app.
         */
        private long addPackageStats(List<AppJunkInfo> result, PackageStats stats, boolean succeeded) {
            long totalCacheSize = stats.cacheSize;
            totalCacheSize += stats.externalCacheSize;

            long totalDataSize = stats.dataSize;
            totalDataSize += stats.externalDataSize;

            long codebytes = stats.codeSize;

            try {
                PackageManager pm = getPackageManager();
                ApplicationInfo applicationInfo = pm.getApplicationInfo(stats.packageName,
                        PackageManager.GET_META_DATA);
                Log.d("XXXXXX", stats.toString());
                result.add(new AppJunkInfo(stats.packageName, pm.getApplicationLabel(applicationInfo).toString(),
                        pm.getApplicationIcon(stats.packageName), codebytes, totalDataSize, totalCacheSize, AppJunkInfo.TYPE_CACHE, true, null));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return totalCacheSize;
        }

        @Override
        protected List<AppJunkInfo> doInBackground(Void... params)
        {
            // Reset at the start so that progress reports sum only this scan.
            totalCacheBytes = 0;

            try {
                final List<AppJunkInfo> result = new ArrayList<>();

                // Get a list of all applications
                List<ApplicationInfo> list = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
                // Sends (0, n) first so the listener knows the total before any app is measured.
                publishProgress(progress, list.size());

                // Sized to the app count but awaited only on the older path, where each callback
                // counts down once.
                final CountDownLatch latch = new CountDownLatch(list.size());


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    for (ApplicationInfo appInfo : list) {
                        // Cancellation is checked only between apps. A cancelled task's result
                        // goes to onCancelled rather than to the listener.
                        if (this.isCancelled()) {
                            totalCacheBytes = 0;
                            return new ArrayList<>(result);
                        }

                        StorageStatsManager storageStatsManager = (StorageStatsManager) getSystemService(Context.STORAGE_STATS_SERVICE);
                        try {
                            ApplicationInfo packageInfo = getPackageManager().getApplicationInfo(appInfo.packageName, 0);
                            // Stats are looked up by the app's uid on the storage volume that
                            // holds the app.
                            StorageStats stats = storageStatsManager.queryStatsForUid(packageInfo.storageUuid, appInfo.uid);

                            long cacheSize = stats.getCacheBytes();
                            long dataSize = stats.getDataBytes();
                            long codeSize = stats.getAppBytes();
                            // getDataBytes includes the cache, so subtracting it leaves only the
                            // app's own data; for example 10 MB of data with 3 MB of cache gives 7
                            // MB.
                            dataSize -= cacheSize;

                            // Progress moves only for apps whose query succeeded; an app that
                            // throws is skipped silently, so the final count can end below the
                            // total.
                            publishProgress(++progress, list.size());

                            totalCacheBytes += cacheSize;

                            PackageManager packageManager = getPackageManager();
                            result.add(new AppJunkInfo(appInfo.packageName, packageManager.getApplicationLabel(appInfo).toString(),
                                    packageManager.getApplicationIcon(appInfo.packageName), codeSize, dataSize, cacheSize, AppJunkInfo.TYPE_CACHE, true, null));

                        } catch (Exception e) {
                        }
                    }
                } else {
                    for (ApplicationInfo appInfo : list)
                    {
                        if (this.isCancelled())
                        {
                            totalCacheBytes = 0;
                            return new ArrayList<>(result);
                        }
                        // Get information on how much space is used by the package
                        sizeMethod.invoke(getPackageManager(), appInfo.packageName, new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(PackageStats stats, boolean succeeded) throws RemoteException {
                                // Callbacks can run at the same time on several binder threads.
                                // The lock keeps the list, the progress counter and the non-atomic
                                // += on the volatile total consistent.
                                synchronized(result)
                                {
                                    publishProgress(++progress, list.size());

                                    totalCacheBytes += addPackageStats(result, stats, succeeded);
                                }

                                synchronized(latch)
                                {
                                    latch.countDown();
                                }
                            }
                        });
                    }
                    // Blocks until every package has reported back; interrupting the thread here
                    // ends the scan through the catch with an empty list.
                    latch.await();
                }

                // Hands the listener a copy that is separate from the list the callbacks wrote
                // into.
                return new ArrayList<>(result);
            }
            catch (RuntimeException e)
            {
                // Any failure yields an empty list, so onScanFinished never receives null from
                // this method.
                return new ArrayList<>();
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<AppJunkInfo> results)
        {
            if (listener != null)
                listener.onScanFinished(CleanerService.this, results);

            // Cleared after the listener runs, so isScanning still returns true inside
            // onScanFinished.
            scanning = false;
        }

        @Override
        protected void onCancelled()
        {
            scanning = false;
        }

        @Override
        protected void onProgressUpdate(Integer... update)
        {
            // The total is read when the update is delivered, not when it was published, so it can
            // already include apps beyond the count in update[0].
            if (listener != null)
                listener.onScanProgress(CleanerService.this, update[0], update[1], totalCacheBytes);
        }
    }


    /**
     * Every method is called on the main thread with this service as the context.
     */
    public interface CacheCallback
    {
        void onScanStarted(Context context);

        void onScanProgress(Context context, int progress, int total, long cacheSize);

        void onScanFinished(Context context, List<AppJunkInfo> result);

        void onCleanStarted(Context context);

        void onCleanFinished(Context context);
    }
}
