package com.lornerex.screenrecording;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IInterface;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lornerex.AppTestState;
import com.lornerex.data.ProjectionStore;
import com.lornerex.e.PrefsManager;
import com.lornerex.screenrecorder.MainSettingActivity;
import com.lornerex.screenrecording.activity.ScreenRecordRequestActivity;
import com.lornerex.screenrecording.activity.ScreenRecordingSetupActivity;
import com.lornerex.screenrecording.service.RecorderService;
import com.team.assistivetouch.easytouch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;

/** Recorder rules: stored consent, the service's fallbacks, encoder rejections, audio asks. */
@RunWith(RobolectricTestRunner.class)
public class RecorderRulesTest {
    /** The stores outlive a test: start this test and the next afresh. */
    @Before
    @After
    public void reset() {
        AppTestState.reset();
        ReflectionHelpers.setStaticField(ProjectionStore.class, "instance", null);
    }

    @Test
    public void storedConsentAndServiceFallbacks() {
        Application app = RuntimeEnvironment.getApplication();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false
                        : m.getReturnType() == int.class ? 0 : null);
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder() {
            @Override public IInterface queryLocalInterface(String d) { return projection; }
        });
        Intent consent = new Intent().putExtras(extras);
        ProjectionStore.getInstance(app).setProjectionData(Activity.RESULT_OK, consent);
        // Only the preferences screen holds values, and no folder or name.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bitrate", "2097152")
                .putString("fps", "15").putBoolean("audiorec", true).commit();

        Activity activity = Robolectric.buildActivity(ScreenRecordRequestActivity.class).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        AppTestState.idle(3500);
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(Activity.RESULT_OK, start.getIntExtra("recorder_intent_result", 0));

        RecorderService service = Robolectric.buildService(RecorderService.class, start).create().startCommand(0, 1).get();
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(service, "mediaRecorder"));
        File out = new File(recorder.getOutputPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                "Screen Recorder"), out.getParentFile());
        assertTrue(out.getName().matches("recording_\\d{8}_\\d{6}\\.mp4"));
        assertEquals(1920, recorder.getVideoWidth()); // as stored, on a portrait screen
        assertEquals(2097152, recorder.getVideoEncodingBitRate());
        assertEquals(15, recorder.getVideoFrameRate());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(44100, recorder.getAudioSamplingRate());
    }

    private static void choose(Activity activity, int row, int item) {
        activity.findViewById(row).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    @Test
    public void laterRunRechecksAndRejects() throws Exception {
        PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
        // 1080p only up to 15 fps; bitrates up to 5 Mbps.
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        video.setString("bitrate-range", "1-5000000");
        video.setString("blocks-per-second-range", "1-122400");
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(video)
                        .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[0]).build()).build());
        prefs.putBoolean("setup_screen_record", true);
        prefs.putString("video_encoder", "test.avc");
        prefs.putInt("index_video_bitrate", 1);
        prefs.putInt("index_video_frame", 3);
        prefs.putBoolean("audio_on_off", true);

        // The stored 1080p is checked at the default 30 fps: refused; 4 Mbps and 15 fps stay.
        MainSettingActivity activity = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        assertNull(prefs.getString("value_video_res", null));
        assertEquals("15", ((TextView) activity.findViewById(R.id.tv_fps)).getText().toString());

        // At 15 fps 1080p passes; 30 fps then fails the size-and-rate check, 8 Mbps the range.
        choose(activity, R.id.resolution_container, 0);
        assertEquals("1920x1080", prefs.getString("value_video_res", null));
        choose(activity, R.id.fps_container, 0);
        assertEquals("The encoder does not support 1920x1080 at 30 fps", ShadowToast.getTextOfLatestToast());
        assertEquals(15, prefs.getInt("value_video_frame", 0));
        choose(activity, R.id.quality_container, 0);
        assertEquals("The encoder does not support a bitrate of 8388608", ShadowToast.getTextOfLatestToast());
        assertEquals("4 Mbps", ((TextView) activity.findViewById(R.id.tv_quality)).getText().toString());

        // Unchecking asks nothing; an empty answer to the ask on checking leaves it unchecked.
        CheckBox audio = activity.findViewById(R.id.with_audio_cb);
        activity.findViewById(R.id.with_audio_container).performClick();
        assertFalse(prefs.getBoolean("audio_on_off", true));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        activity.findViewById(R.id.with_audio_container).performClick();
        activity.onRequestPermissionsResult(1001, new String[0], new int[0]);
        assertFalse(audio.isChecked());

        // A saved encoder the device no longer has is looked up again, as on the first run.
        prefs.putString("video_encoder", "gone.avc");
        Robolectric.buildActivity(MainSettingActivity.class).setup();
        for (int i = 0; i < 500 && !"test.avc".equals(prefs.getString("video_encoder", null)); i++) {
            Thread.sleep(10);
            AppTestState.idle(0);
        }
        assertEquals("test.avc", prefs.getString("video_encoder", null));
    }

    @Test
    public void setupAsksForAudioWhenAlreadyOn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("audiorec", true).commit();
        Activity activity = Robolectric.buildActivity(ScreenRecordingSetupActivity.class).setup().get();
        assertEquals("android.permission.RECORD_AUDIO",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
