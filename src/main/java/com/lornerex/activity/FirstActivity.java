package com.lornerex.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.lornerex.e.PrefsManager;
import com.lornerex.g.MemoryUtils;
import com.lornerex.service.LorneRexService;

/**
 * Launcher entry with no UI. It either starts the service in the foreground and closes, or closes
 * and hands over to SplashActivity.
 */
public class FirstActivity extends Activity {

    /*
    *
     * Determine if the service is running.
     * @param serviceClass The class of the Service
     * @return true if the service is running otherwise false
    *
    * */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Checks every running service the system reports against the class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int lastVersion = PrefsManager.getInstance(this).getInt("last_version_code", 0);
        // A stored version below 302 counts as updated, including the 0 default on first run. In
        // that case the splash flow runs instead. The new value is written before the check, so
        // the next launch goes straight to the service.
        boolean wasUpdated = (lastVersion < 302);
        PrefsManager.getInstance(this).putInt("last_version_code",302);
        // start the service directly unless the app was just updated
        if (MemoryUtils.isServiceEnabled() && !wasUpdated && !isServiceRunning(LorneRexService.class) && MemoryUtils.hasRequiredPermissions(this)) {
            Intent serviceIntent = new Intent(this, LorneRexService.class);
            serviceIntent.setAction("com.lornerex.foregroundservice.action.startforeground");
            ContextCompat.startForegroundService(this, serviceIntent);
            finish();
        } else {
            finish();
            startActivity(new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
