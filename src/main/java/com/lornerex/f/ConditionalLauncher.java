package com.lornerex.f;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.lornerex.g.MemoryUtils;
import com.team.assistivetouch.easytouch.R;

/**
 * Two guides before a screen can work. The overlay guide asks the user to let the app draw over
 * other apps and tells the listener the answer. The usage-access form opens the usage-access
 * settings and starts its target once access is allowed.
 */
public class ConditionalLauncher {
    private Activity activity;
    private OverlayPermissionListener listener;

    public interface OverlayPermissionListener {
        void onAccept();

        void onDecline();
    }

    public ConditionalLauncher(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the usage-access settings; target starts once the usage-access app-op turns allowed.
     * Callers pass askAccess true.
     */
    public ConditionalLauncher(final Activity activity, boolean askAccess, final Class<?> target) {
        final AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, activity.getPackageName(),
                new AppOpsManager.OnOpChangedListener() {
                    @Override
                    public void onOpChanged(String op, String packageName) {
                        if (!MemoryUtils.hasAccessPermission(activity)) {
                            return;
                        }
                        appOps.stopWatchingMode(this);
                        activity.startActivity(new Intent(activity, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                });
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    public void setListener(OverlayPermissionListener listener) {
        this.listener = listener;
    }

    /**
     * The overlay guide: Allow is positive, Not now negative.
     */
    public void show() {
        new AlertDialog.Builder(activity, R.style.Theme_AppCompat_DayNight_Dialog_Alert)
                .setTitle(R.string.overlay_guide_title)
                .setMessage(R.string.str_permission_remind)
                .setPositiveButton(R.string.overlay_guide_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAccept();
                    }
                })
                .setNegativeButton(R.string.overlay_guide_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDecline();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
