package com.lornerex.screenrecording.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.lornerex.data.ProjectionStore;
import com.lornerex.e.PrefsManager;
import com.lornerex.screenrecording.service.RecorderService;
import com.team.assistivetouch.easytouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** Consent, countdown, recording to prefix_format in the save folder, stop keeps the file. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordRequestActivityTest {

    /** What the system capture screen returns on "Start now": a projection token. */
    private static Intent grantedConsent() {
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false
                        : m.getReturnType() == int.class ? 0 : null);
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder() {
            @Override public IInterface queryLocalInterface(String descriptor) { return projection; }
        });
        return new Intent().putExtras(extras);
    }

    @Test
    public void consentThenCountdownThenRecordingUntilStop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getFilesDir(), "Recordings");
        PrefsManager prefs = PrefsManager.getInstance(app);
        prefs.putString("value_video_res", "1280x720");
        prefs.putInt("value_video_bitrate", 4194304);
        prefs.putInt("value_video_frame", 24);
        prefs.putBoolean("audio_on_off", false);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("savelocation", folder.getPath())
                .putString("fileprefix", "clip").putString("filename", "yyyyMMdd").commit();

        // No consent stored: the system capture screen is asked; a denial shows the toast and closes.
        Activity denied = Robolectric.buildActivity(ScreenRecordRequestActivity.class).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(denied).getNextStartedActivityForResult();
        assertEquals(1003, ask.requestCode);
        shadowOf(denied).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.screen_recording_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());

        // Consent given: it is stored, the 3-2-1 countdown runs, then RecorderService gets it.
        Activity activity = Robolectric.buildActivity(ScreenRecordRequestActivity.class).setup().get();
        ask = shadowOf(activity).getNextStartedActivityForResult();
        Intent consent = grantedConsent();
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, consent);
        assertSame(consent, ProjectionStore.getInstance(app).getProjectionData());
        ImageView count = activity.findViewById(R.id.tv_count);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals(R.drawable.sr_count_3, shadowOf(count.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(activity.isFinishing());
        Intent start = shadowOf(activity).getNextStartedService();
        assertSame(consent, start.getParcelableExtra("recorder_intent_data"));

        // The service records the screen with the stored settings into the save folder.
        RecorderService service = Robolectric.buildService(RecorderService.class, start).create().startCommand(0, 1).get();
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(service, "mediaRecorder"));
        String name = "clip_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".mp4";
        assertEquals(new File(folder, name).getPath(), recorder.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(1280 * 720, recorder.getVideoWidth() * recorder.getVideoHeight());
        assertEquals(4194304, recorder.getVideoEncodingBitRate());
        assertEquals(24, recorder.getVideoFrameRate());

        // A second start while recording says so and closes.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, RecorderService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        Activity again = Robolectric.buildActivity(ScreenRecordRequestActivity.class).setup().get();
        assertEquals("Screen already recording", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());

        // The notification's stop action ends the recording and keeps the file.
        new File(recorder.getOutputPath()).createNewFile(); // what the device's encoder wrote
        Notification notification = shadowOf(service).getLastForegroundNotification();
        service.onStartCommand(shadowOf(notification.actions[0].actionIntent).getSavedIntent(), 0, 2);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(new File(recorder.getOutputPath()).exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(recorder.getOutputPath()));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
