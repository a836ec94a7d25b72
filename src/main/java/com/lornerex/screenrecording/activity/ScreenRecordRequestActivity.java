package com.lornerex.screenrecording.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lornerex.data.ProjectionStore;
import com.lornerex.screenrecording.PermissionHandler;
import com.lornerex.screenrecording.service.RecorderService;
import com.lornerex.screenrecording.view.CountDownView;
import com.team.assistivetouch.easytouch.R;

import me.drakeet.support.toast.ToastCompat;

/**
 * Asks for screen-capture consent or reuses stored consent. It then runs a 3-step countdown, hands
 * the result to RecorderService and closes.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecordRequestActivity extends Activity {
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private ImageView countdownView;
    private PermissionHandler permissionHandler;

    /**
     * Reports the overlay check through the handler as request 1002, with 0 for granted and -1 for
     * denied. Below API 23 it always reports granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                permissionHandler.handlePermissionResult(1002, new String[]{"System Windows Permission"}, new int[]{0});
            } else {
                permissionHandler.handlePermissionResult(1002, new String[]{"System Windows Permission"}, new int[]{-1});
            }
        } else {
            permissionHandler.handlePermissionResult(1002, new String[]{"System Windows Permission"}, new int[]{0});
        }
    }

    /**
     * The service starts only when the countdown ends. The activity finishes right after, so the
     * countdown view is hidden before recording begins.
     */
    private void startCountdown(final int resultCode, final Intent data) {
        CountDownView countDownView = new CountDownView(this.countdownView, 3);
        countDownView.setListener(new CountDownView.CountDownListener() {
            @Override
            public void onCountDownEnd(CountDownView countDownView) {
                ScreenRecordRequestActivity.this.countdownView.setVisibility(View.GONE);
                startRecordingService(resultCode, data);
                finish();
            }
        });
        this.countdownView.setVisibility(View.VISIBLE);
        countDownView.start();
    }

    /**
     * Integer.MAX_VALUE asks for every running service. A match is by fully qualified class name.
     */
    private boolean isServiceRunning(Class<?> cls) {
        for (ActivityManager.RunningServiceInfo runningServiceInfo : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The consent result code and data intent travel as extras under these keys, together with the
     * start-recording action.
     */
    private void startRecordingService(int i, Intent intent) {
        Intent intent2 = new Intent(this, RecorderService.class);
        intent2.setAction("com.assistivetouch.screenrecorder.services.action.startrecording");
        intent2.putExtra("recorder_intent_data", intent);
        intent2.putExtra("recorder_intent_result", i);
        startService(intent2);
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        // Every result except a cancelled (0) reply to the 1003 capture request is stored and
        // starts the countdown. A cancelled 1003 reply shows the denial message and closes.
        if (i == 1002) {
            requestOverlayPermission();
        } else if (i2 != 0 || i != 1003) {
            ProjectionStore.getInstance(this).setProjectionData(i2, intent);
            startCountdown(i2, intent);
        } else {
            ToastCompat.makeText(this, getString(R.string.screen_recording_permission_denied), 0).show();
            finish();
        }
    }

    /**
     * Left empty so Back cannot dismiss the activity during the countdown.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_start_recording);
        this.countdownView = (ImageView) findViewById(R.id.tv_count);
        this.countdownView.setVisibility(View.GONE);
        this.projectionManager = (MediaProjectionManager) getSystemService("media_projection");
        boolean isServiceRunning = isServiceRunning(RecorderService.class);
        StringBuilder sb = new StringBuilder();
        sb.append(this.mediaProjection == null ? "true" : "false");
        sb.append(" ");
        sb.append(isServiceRunning(RecorderService.class));
        Log.e("XXXXXX", sb.toString());
        // While the service is not running, stored consent is reused with result code -1
        // (RESULT_OK), and the system dialog is not shown again.
        if (ProjectionStore.getInstance(this).getProjectionData() != null && !isServiceRunning) {
            startCountdown(-1, ProjectionStore.getInstance(this).getProjectionData());
        } else if (ProjectionStore.getInstance(this).getProjectionData() == null && !isServiceRunning) {
            // With no stored consent, the system is asked, and the answer comes back to
            // onActivityResult as request 1003.
            startActivityForResult(this.projectionManager.createScreenCaptureIntent(), 1003);
        } else if (isServiceRunning(RecorderService.class)) {
            ToastCompat.makeText(this, "Screen already recording", 0).show();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        PermissionHandler permissionHandler2 = this.permissionHandler;
        if (permissionHandler2 != null) {
            permissionHandler2.handlePermissionResult(i, strArr, iArr);
        }
    }
}
