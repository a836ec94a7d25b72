package com.lornerex.g;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.lornerex.activity.MainActivity;
import com.lornerex.e.ChargeScreenSettings;
import com.lornerex.e.PrefsManager;
import com.lornerex.service.LorneRexService;

import java.util.Locale;

/**
 * Sizes, permissions, device checks and store links shared by the screens and the service. Sizes
 * use base 1024.
 */
public class MemoryUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private static int unitIndex(long size) {
        int index = 0;
        double value = size;
        while (value >= 1024 && index < UNITS.length - 1) {
            value /= 1024;
            index++;
        }
        return index;
    }

    /**
     * The number part, e.g. 13107200 gives "12.5".
     */
    public static String formatSize(long size) {
        int index = unitIndex(size);
        double value = size / Math.pow(1024, index);
        if (value == Math.floor(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * The unit part, e.g. 13107200 gives "MB".
     */
    public static String getSizeUnit(long size) {
        return UNITS[unitIndex(size)];
    }

    public static String formatSize(Context context, long size) {
        return formatSize(size) + " " + getSizeUnit(size);
    }

    public static Pair<String, String> splitSize(long size) {
        return new Pair<>(formatSize(size), getSizeUnit(size));
    }

    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean hasRequiredPermissions(Context context) {
        return hasOverlayPermission(context);
    }

    /**
     * Usage access, which the booster needs to read usage and storage stats.
     */
    public static boolean hasAccessPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isAccessPermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Opens the usage-access settings; once access turns allowed, the fragment starts target for a
     * result under requestCode.
     */
    public static void requestAccessPermission(final Activity activity, final Fragment fragment,
                                               final Class<?> target, final int requestCode) {
        final AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, activity.getPackageName(),
                new AppOpsManager.OnOpChangedListener() {
                    @Override
                    public void onOpChanged(String op, String packageName) {
                        if (!hasAccessPermission(activity)) {
                            return;
                        }
                        appOps.stopWatchingMode(this);
                        fragment.startActivityForResult(new Intent(activity, target), requestCode);
                    }
                });
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    public static boolean isServiceEnabled() {
        return MainActivity.serviceEnabled;
    }

    public static boolean isServiceRunning(Context context) {
        return isServiceRunning(context, LorneRexService.class);
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSystemApp(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * From Android O, usage stats give no memory figures, so the boost screens show percents.
     */
    public static boolean usePercentDisplay() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean shouldKillApps() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * ("used / total" text, used percent).
     */
    public static Pair<String, Integer> getRamUsage(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        long used = mi.totalMem - mi.availMem;
        int percent = mi.totalMem == 0 ? 0 : (int) (used * 100 / mi.totalMem);
        return new Pair<>(formatSize(context, used) + " / " + formatSize(context, mi.totalMem), percent);
    }

    /**
     * MB of RAM available now less the figure stored by the last recording call.
     */
    public static long getFreedMemory(Context context, boolean record) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        long availMb = mi.availMem / (1024 * 1024);
        PrefsManager prefs = PrefsManager.getInstance(context);
        long freed = availMb - prefs.getInt("last_avail_mem", (int) availMb);
        if (record) {
            prefs.putInt("last_avail_mem", (int) availMb);
        }
        return freed;
    }

    public static boolean isVivoDevice() {
        return Build.BRAND.equalsIgnoreCase("vivo");
    }

    public static boolean needsManualSetup() {
        return isVivoDevice();
    }

    public static boolean isLockDelayAvailable(Context context) {
        return ChargeScreenSettings.getInstance(context).isEnabled();
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void openControlCenterInstall(Context context) {
        openUrl(context, "https://play.google.com/store/apps/details?id=" + MainActivity.promotedPackage);
    }
}
