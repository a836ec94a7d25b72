package com.lornerex.screenrecording.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lornerex.e.PrefsManager;
import com.team.assistivetouch.easytouch.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the screen to a video file while in the foreground. The start action turns the capture
 * consent into a MediaProjection shown on a virtual display that draws into a MediaRecorder; the
 * stop action (also on the notification) ends the recording and keeps the file.
 */
public class RecorderService extends Service {
    public static final String ACTION_START = "com.assistivetouch.screenrecorder.services.action.startrecording";
    public static final String ACTION_STOP = "com.assistivetouch.screenrecorder.services.action.stoprecording";
    public static final String EXTRA_DATA = "recorder_intent_data";
    public static final String EXTRA_RESULT = "recorder_intent_result";

    private static final String CHANNEL_ID = "screen_recorder";
    private static final int NOTIFICATION_ID = 1031;

    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder mediaRecorder;
    private String outputPath;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_START.equals(intent.getAction())) {
            startForeground(NOTIFICATION_ID, buildNotification());
            startRecording(intent.getIntExtra(EXTRA_RESULT, 0), (Intent) intent.getParcelableExtra(EXTRA_DATA));
        } else if (ACTION_STOP.equals(intent.getAction())) {
            stopRecording();
            stopForeground(true);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * The video size, bitrate, frame rate and audio settings come from the recorder settings
     * screen (PrefsManager), the size as stored; while it has stored no bitrate, frame rate or
     * audio switch, the recording preferences screen's value (default preferences) is used.
     * Folder and file name come from the recording preferences: the file is named prefix_format,
     * the format being a SimpleDateFormat pattern of the start time.
     */
    private void startRecording(int resultCode, Intent data) {
        PrefsManager prefs = PrefsManager.getInstance(this);
        SharedPreferences setup = PreferenceManager.getDefaultSharedPreferences(this);

        String[] size = prefs.getString("value_video_res",
                getResources().getStringArray(R.array.video_resolutions_value)[0]).split("x");
        int width = Integer.parseInt(size[0]);
        int height = Integer.parseInt(size[1]);
        int bitRate = prefs.getInt("value_video_bitrate",
                Integer.parseInt(setup.getString(getString(R.string.bitrate_key), "7130317")));
        int frameRate = prefs.getInt("value_video_frame",
                Integer.parseInt(setup.getString(getString(R.string.fps_key), "30")));
        boolean withAudio = prefs.getBoolean("audio_on_off",
                setup.getBoolean(getString(R.string.audiorec_key), false));

        File folder = new File(setup.getString(getString(R.string.savelocation_key),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/Screen Recorder"));
        folder.mkdirs();
        String fileName = setup.getString(getString(R.string.fileprefix_key), "recording") + "_"
                + new SimpleDateFormat(setup.getString(getString(R.string.filename_key), "yyyyMMdd_hhmmss"),
                Locale.US).format(new Date()) + ".mp4";
        outputPath = new File(folder, fileName).getPath();

        mediaRecorder = new MediaRecorder();
        if (withAudio) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(outputPath);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoEncodingBitRate(bitRate);
        mediaRecorder.setVideoFrameRate(frameRate);
        if (withAudio) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioEncodingBitRate(prefs.getInt("value_audio_bit_rate", 128000));
            mediaRecorder.setAudioSamplingRate(prefs.getInt("value_audio_rate", 44100));
        }
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            Log.e("SCREENRECORDER_LOG", "Recorder could not be prepared", e);
            mediaRecorder.release();
            mediaRecorder = null;
            stopForeground(true);
            stopSelf();
            return;
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        MediaProjectionManager projectionManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        // Android 14 and later want a callback registered before the capture starts.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
        }, null);
        virtualDisplay = mediaProjection.createVirtualDisplay("ScreenRecorder", width, height,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();
    }

    /**
     * Ends the recording, which finishes the file, frees the display and projection, and adds the
     * file to the media store.
     */
    private void stopRecording() {
        mediaRecorder.stop();
        mediaRecorder.release();
        mediaRecorder = null;
        virtualDisplay.release();
        mediaProjection.stop();
        MediaScannerConnection.scanFile(this, new String[]{outputPath}, null, null);
    }

    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.sr_notification_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        Intent stopIntent = new Intent(this, RecorderService.class);
        stopIntent.setAction(ACTION_STOP);
        PendingIntent stopPending = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.sr_ic_recording)
                .setContentTitle(getString(R.string.sr_notification_title))
                .setContentText(getString(R.string.sr_notification_text))
                .setOngoing(true)
                .addAction(R.drawable.sr_ic_recording, getString(R.string.stop), stopPending)
                .build();
    }
}
