/*
 * Gets screen-capture consent and, after a countdown drawn on an image view, starts
 * RecorderService with that consent and closes. onCreate picks one of three paths. If
 * ProjectionStore holds consent data and the service is not running, the countdown starts at once
 * with RESULT_OK. If nothing is stored, the system capture dialog is launched with request code
 * 1003. If the service is running, a toast is shown and the activity finishes. onActivityResult
 * saves returned consent in ProjectionStore before counting down, which is what lets later
 * launches take the first path.
 */
package com.lornerex.screenrecording.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lornerex.data.ProjectionStore;
import com.lornerex.screenrecording.PermissionHandler;
import com.lornerex.screenrecording.service.RecorderService;
import com.lornerex.screenrecording.view.CountDownView;
import com.team.assistivetouch.easytouch.R;

import me.drakeet.support.toast.ToastCompat;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecordRequestActivity extends Activity {
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private ImageView countdownImage;
    private PermissionHandler permissionHandler;

    @TargetApi(Build.VERSION_CODES.M)
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                permissionHandler.handlePermissionResult(1002, new String[]{"System Windows Permission"}, new int[]{PackageManager.PERMISSION_GRANTED});
            } else {
                permissionHandler.handlePermissionResult(1002, new String[]{"System Windows Permission"}, new int[]{PackageManager.PERMISSION_DENIED});
            }
        } else {
            permissionHandler.handlePermissionResult(1002, new String[]{"System Windows Permission"}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    /**
     * resultCode and data are final so the countdown listener can capture them and pass them to
     * the service when it ends.
     */
    private void startCountdown(final int resultCode, final Intent data) {
        CountDownView countDownView = new CountDownView(this.countdownImage, 3);
        countDownView.setListener(new CountDownView.CountDownListener() {
            @Override
            public void onCountDownEnd(CountDownView countDownView) {
                ScreenRecordRequestActivity.this.countdownImage.setVisibility(View.GONE);
                startRecordingService(resultCode, data);
                // Finishing comes after startService, so the service intent is sent before the
                // activity goes away.
                finish();
            }
        });
        this.countdownImage.setVisibility(View.VISIBLE);
        countDownView.start();
    }

    private boolean isServiceRunning(Class<?> cls) {
        // Matches by fully qualified class name. From API 26, getRunningServices returns only the
        // caller's own services, which still covers RecorderService.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void startRecordingService(int resultCode, Intent data) {
        // The consent Intent and result code travel to the service as extras under these keys.
        Intent serviceIntent = new Intent(this, RecorderService.class);
        serviceIntent.setAction("com.assistivetouch.screenrecorder.services.action.startrecording");
        serviceIntent.putExtra("recorder_intent_data", data);
        serviceIntent.putExtra("recorder_intent_result", resultCode);
        startService(serviceIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1002 is the return from overlay settings, so its result code is ignored and the
        // status is read again.
        if (requestCode == 1002) {
            requestOverlayPermission();
        } else if (resultCode != Activity.RESULT_CANCELED || requestCode != 1003) {
            // Request 1003 with RESULT_OK stores the consent and counts down, while 1003 with
            // RESULT_CANCELED takes the toast branch. Any other request code reaches this branch
            // whatever its result.
            ProjectionStore.getInstance(this).setProjectionData(resultCode, data);
            startCountdown(resultCode, data);
        } else {
            ToastCompat.makeText(this, getString(R.string.screen_recording_permission_denied), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Left empty, so a back press does nothing while the countdown is pending.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_start_recording);
        this.countdownImage = (ImageView) findViewById(R.id.tv_count);
        this.countdownImage.setVisibility(View.GONE);
        // "media_projection" is the value of Context.MEDIA_PROJECTION_SERVICE.
        this.projectionManager = (MediaProjectionManager) getSystemService("media_projection");
        boolean isServiceRunning = isServiceRunning(RecorderService.class);
        StringBuilder sb = new StringBuilder();
        sb.append(this.mediaProjection == null ? "true" : "false");
        sb.append(" ");
        sb.append(isServiceRunning(RecorderService.class));
        Log.e("XXXXXX", sb.toString());
        // While the service is not running, stored consent is reused with RESULT_OK, and the
        // system dialog is not shown again.
        if (ProjectionStore.getInstance(this).getProjectionData() != null && !isServiceRunning) {
            startCountdown(Activity.RESULT_OK, ProjectionStore.getInstance(this).getProjectionData());
        } else if (ProjectionStore.getInstance(this).getProjectionData() == null && !isServiceRunning) {
            startActivityForResult(this.projectionManager.createScreenCaptureIntent(), 1003);
        } else if (isServiceRunning(RecorderService.class)) {
            ToastCompat.makeText(this, "Screen already recording", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissionHandler may be null, and then the results are dropped.
        PermissionHandler handler = this.permissionHandler;
        if (handler != null) {
            handler.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }
}
