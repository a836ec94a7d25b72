package com.lornerex.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lornerex.e.PrefsManager;
import com.team.assistivetouch.easytouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

/** Encoders found and stored on the first run, rejected choices, the audio box. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingActivityTest {

    private static MediaCodecInfo encoder(String name, MediaFormat format, int[] colorFormats,
            MediaCodecInfo.CodecProfileLevel... levels) {
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true).setProfileLevels(levels)
                        .setColorFormats(colorFormats).build()).build();
    }

    @Test
    public void firstRunStoresWhatTheEncodersAccept() throws Exception {
        // The device: an AVC encoder for 854x480 up to 1080p and an AAC encoder without 44.1 kHz.
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        video.setString("size-range", "854x480-1920x1088");
        video.setString("bitrate-range", "1-10000000");
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        ShadowMediaCodecList.addCodec(encoder("test.avc.encoder", video,
                new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}, level));
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2);
        audio.setString("sample-rate-ranges", "8000,16000,48000");
        audio.setString("bitrate-range", "8000-96000");
        ShadowMediaCodecList.addCodec(encoder("test.aac.encoder", audio, null));

        MainSettingActivity activity = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        PrefsManager prefs = PrefsManager.getInstance(activity);
        // The lookups run off the main thread and answer on it.
        for (int i = 0; i < 500 && (prefs.getString("audio_encoder", null) == null
                || !"test.avc.encoder".equals(prefs.getString("video_encoder", null))); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("test.aac.encoder", prefs.getString("audio_encoder", null));
        assertEquals(48000, prefs.getInt("value_audio_rate", 0));
        assertEquals(48000, prefs.getInt("value_audio_bit_rate", 0));
        assertEquals("1920x1080", prefs.getString("value_video_res", null));
        assertEquals(8388608, prefs.getInt("value_video_bitrate", 0));
        assertEquals(30, prefs.getInt("value_video_frame", 0));
        TextView resolution = activity.findViewById(R.id.tv_resolution);
        assertEquals("1080p (1920x1080)", resolution.getText().toString());
        assertEquals("8 Mbps", ((TextView) activity.findViewById(R.id.tv_quality)).getText().toString());
        assertEquals("30", ((TextView) activity.findViewById(R.id.tv_fps)).getText().toString());

        // 360p is below the encoder's sizes: its toast shows and nothing changes.
        activity.findViewById(R.id.resolution_container).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        assertEquals("The encoder does not support 640x360", ShadowToast.getTextOfLatestToast());
        assertEquals("1920x1080", prefs.getString("value_video_res", null));
        assertEquals("1080p (1920x1080)", resolution.getText().toString());

        // The audio box asks for RECORD_AUDIO and follows the answer.
        CheckBox withAudio = activity.findViewById(R.id.with_audio_cb);
        activity.findViewById(R.id.with_audio_container).performClick();
        String audioPermission = shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
        assertEquals("android.permission.RECORD_AUDIO", audioPermission);
        assertFalse(withAudio.isChecked());
        activity.onRequestPermissionsResult(1001, new String[]{audioPermission}, new int[]{0});
        assertTrue(withAudio.isChecked());
        assertTrue(prefs.getBoolean("audio_on_off", false));
    }
}
