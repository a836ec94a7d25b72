/*
 * Runs the screen-recorder settings screen, where the user picks resolution, bitrate and frame
 * rate from resource arrays and turns audio recording on or off. Each video choice is checked
 * against the capabilities of the chosen H.264 ("video/avc") encoder before its value and index
 * are saved in PrefsManager. On first launch, CodecUtils callbacks pick the first H.264 and AAC
 * ("audio/mp4a-latm") encoders, save their names and derive the audio bit rate and sample rate. On
 * later launches the saved video encoder is looked up by name and the saved indices are applied
 * again. The setters do nothing while videoCodecName is null. Turning audio on asks for
 * RECORD_AUDIO, sending LorneRexService a stop action before the request and a start action once
 * the result arrives.
 */
package com.lornerex.screenrecorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.util.Range;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lornerex.e.PrefsManager;
import com.lornerex.service.LorneRexService;
import com.team.assistivetouch.easytouch.R;

import java.util.Arrays;
import java.util.Locale;

public class MainSettingActivity extends AppCompatActivity {
  private ViewGroup audioContainer;
  /**
   * Raw option strings loaded in onCreate; index i matches entry i of the display array for the
   * same setting, and resolution entries are "WxH" strings that the setters parse.
   */
  private String[] resolutionValues, bitrateValues, frameRateValues;
  /**
   * Indices of the accepted choices; each dialog passes one as its preselected item.
   */
  int resolutionIndex, bitrateIndex, frameRateIndex;
  /**
   * Last accepted values. setResolution checks against frameRateValue and setFrameRate against
   * resolutionValue, so each check uses the other setting's current value.
   */
  private String resolutionValue;
  private int bitrateValue, frameRateValue;
  private TextView resolutionText, bitrateText, frameRateText;
  CheckBox withAudioCheckBox;
  private MediaCodecInfo[] videoEncoders;
  /**
   * Capabilities of the chosen H.264 encoder; set only when the lookup by name finds it, and read
   * by every setter.
   */
  private MediaCodecInfo.VideoCapabilities videoCapabilities;
  /**
   * A null videoCodecName means no video encoder has been chosen yet, and the setters return at
   * once.
   */
  private String videoCodecName = null, audioCodecName = null;
  private MediaCodecInfo[] audioEncoders;

  /**
   * Fills the videoEncoders cache with H.264 encoders on the first call, then returns the first
   * one whose name matches exactly, or null for a null name or no match; audio encoders are never
   * searched here.
   */
  private MediaCodecInfo findEncoderByName(String codecName) {
        if (codecName == null) { return null; }
        if (videoEncoders == null) { videoEncoders = CodecUtils.findEncodersByType("video/avc"); }
        MediaCodecInfo codecInfo = null;
        for(MediaCodecInfo info : videoEncoders) {
            if (info.getName().equals(codecName)) {
                codecInfo = info;
                break;
            }
        }
        if (codecInfo == null) { return null; }
        return codecInfo;
  }

  /**
   * Stores 44100 Hz under "value_audio_rate" when the encoder lists it, else the last rate in its
   * list; e.g. [8000, 16000, 48000] gives 48000.
   */
  private void setAudioSampleRate(MediaCodecInfo.CodecCapabilities audioCaps){
        MediaCodecInfo.AudioCapabilities audioCapabilities = audioCaps.getAudioCapabilities();
        final int SAMPLE_RATE = 44100;
        int availableRate = 0;
        int[] supportedSampleRates = audioCapabilities.getSupportedSampleRates();
        // The loop runs to the end; availableRate becomes nonzero only on an exact match with
        // 44100.
        for (int value : supportedSampleRates) {
            if (value == SAMPLE_RATE)
            availableRate = value;
        }
        if (availableRate > 0){
            PrefsManager.getInstance(this).putInt("value_audio_rate", SAMPLE_RATE);
        } else {
            // fall back to the last supported rate
            PrefsManager.getInstance(this).putInt("value_audio_rate", supportedSampleRates[supportedSampleRates.length - 1]);
        }
  }

    /**
     * Formats with Locale.US only when args are given, so a message with no args is shown as is.
     * Uses a long toast when the default locale's country is "BR", and moves the show call onto
     * the UI thread when called from another thread.
     */
    private void showToast(final String message, final Object... args) {
        Locale locale = Locale.getDefault();
        boolean longToast = locale.getCountry().equals("BR");
        final int toastLength = longToast? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        final Toast toast;
        if(args.length == 0) {
            toast = Toast.makeText(this, message, toastLength);
        } else {
            String tmpMessage = String.format(Locale.US, message, args);
            toast = Toast.makeText(this, tmpMessage, toastLength);
        }
        if(Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(toast::show);
        } else {
            toast.show();
        }
    }

    /**
     * Takes the first encoder in the array, so at least one is expected. Saves its name under
     * "audio_encoder", then derives the audio bit rate and sample rate from its AAC capabilities.
     */
    private void onAudioEncodersFound(final MediaCodecInfo[] encoders) {
      logCodecInfo(encoders, "audio/mp4a-latm");
      audioEncoders = encoders;
      audioCodecName = encoders[0].getName();
      PrefsManager.getInstance(MainSettingActivity.this).putString("audio_encoder", encoders[0].getName());
      PrefsManager.getInstance(this).putString("audio_encoder", audioCodecName);
      MediaCodecInfo.CodecCapabilities caps = encoders[0].getCapabilitiesForType("audio/mp4a-latm");
      setAudioBitRate(caps);
      setAudioSampleRate(caps);
    }

  /**
   * Writes one Log.i entry per encoder. The video section appears only when video capabilities
   * exist, profile levels only for "video/avc", and the audio section only when audio capabilities
   * exist.
   */
  private static void logCodecInfo(final MediaCodecInfo[] encoders, final String mimeType) {
    for (MediaCodecInfo encoder : encoders) {
      StringBuilder builder = new StringBuilder(512);
      MediaCodecInfo.CodecCapabilities caps = encoder.getCapabilitiesForType(mimeType);
      builder.append("Encoder '").append(encoder.getName()).append('\'');
      builder.append("\n  supported : ").append(Arrays.toString(encoder.getSupportedTypes()));
      MediaCodecInfo.VideoCapabilities videoCaps = caps.getVideoCapabilities();
      if (videoCaps != null) {
        builder.append("\n  Video capabilities:");
        builder.append("\n  Widths: ").append(videoCaps.getSupportedWidths());
        builder.append("\n  Heights: ").append(videoCaps.getSupportedHeights());
        builder.append("\n  Frame Rates: ").append(videoCaps.getSupportedFrameRates());
        builder.append("\n  Bitrate: ").append(videoCaps.getBitrateRange());

        if ("video/avc".equals(mimeType)) {
          MediaCodecInfo.CodecProfileLevel[] levels = caps.profileLevels;
          builder.append("\n  Profile-levels: ");
          for (MediaCodecInfo.CodecProfileLevel level : levels) {
            builder.append("\n  ").append(CodecUtils.profileLevelToString(level));
          }
        }

        builder.append("\n  Color-formats: ");
        for (int cFormat : caps.colorFormats) {
          builder.append("\n  ").append(CodecUtils.colorFormatToString(cFormat));
        }
      }
      MediaCodecInfo.AudioCapabilities audioCaps = caps.getAudioCapabilities();
      if (audioCaps != null) {
        builder.append("\n Audio capabilities:");
        builder.append("\n Sample Rates: ");
        builder.append(Arrays.toString(audioCaps.getSupportedSampleRates()));
        builder.append("\n Bit Rates: ").append(audioCaps.getBitrateRange());
        builder.append("\n Max channels: ").append(audioCaps.getMaxInputChannelCount());
      }

      Log.i("MediaCodecInfo", builder.toString());

    }
  }

  /**
   * Stores 128000 under "value_audio_bit_rate" when the encoder's range contains it, else half the
   * range's upper bound; e.g. a range of [8000, 96000] gives 48000.
   */
  private void setAudioBitRate(MediaCodecInfo.CodecCapabilities audioCaps){
        final int BIT_RATE = 128000;
        Range<Integer> range = audioCaps.getAudioCapabilities().getBitrateRange();
        if (range.contains(BIT_RATE)){
            PrefsManager.getInstance(this).putInt("value_audio_bit_rate", BIT_RATE);
        } else {
            PrefsManager.getInstance(this).putInt("value_audio_bit_rate", range.getUpper() / 2 );
        }
  }

    /**
     * Chooses the first H.264 encoder and gets its capabilities through findEncoderByName, which
     * also fills the encoder cache. It saves the name, then applies the saved indices, defaulting
     * to 0. Resolution is applied first, checked against the frame rate from onCreate; frame rate
     * is then checked against whatever resolution was just accepted.
     */
    private void onVideoEncodersFound(final MediaCodecInfo[] encoders) {
        logCodecInfo(encoders, "video/avc");
        videoCodecName = encoders[0].getName();
        MediaCodecInfo codecInfo = findEncoderByName(videoCodecName);
        if(codecInfo != null) {

          MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType("video/avc");
          videoCapabilities = caps.getVideoCapabilities();
        }
        PrefsManager.getInstance(MainSettingActivity.this).putString("video_encoder", encoders[0].getName());
        setResolution(PrefsManager.getInstance(this).getInt("index_video_res", 0));
        setBitRate(PrefsManager.getInstance(this).getInt("index_video_bitrate", 0));
        setFrameRate(PrefsManager.getInstance(this).getInt("index_video_frame", 0));
    }

  /**
   * Shared by every clickable row and dispatches on the view id.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.with_audio_container: {
          // Turning audio on needs RECORD_AUDIO. Without it, the request starts and the box stays
          // unchecked until onRequestPermissionsResult sets it. Each setChecked here fires
          // checkedChangeListener, which saves the state.
          if (withAudioCheckBox.isChecked()) { withAudioCheckBox.setChecked(false); } else {
                if (!hasRecordAudioPermission()) {
                  requestRecordAudioPermission();
                  return;
                }
                withAudioCheckBox.setChecked(true);
          }
        }
        break;
        case R.id.resolution_container: {
          // The dialog lists the display labels with the current index preselected; the chosen
          // index goes to setResolution, which may reject it.
          new AlertDialog.Builder(MainSettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert)
              .setTitle(R.string.resolution)
              .setSingleChoiceItems(getResources().getStringArray(R.array.video_resolutions), resolutionIndex,
                  (dialog, which) -> onResolutionSelected(dialog, which)).create().show();
        }
        break;
        case R.id.quality_container: {
          new AlertDialog.Builder(MainSettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert)
              .setTitle(R.string.bitrate)
              .setSingleChoiceItems(getResources().getStringArray(R.array.video_bitrateArray), bitrateIndex,
                  (dialog, which) -> onBitRateSelected(dialog, which)).create().show();
        }
        break;
        case R.id.fps_container: {
          new AlertDialog.Builder(MainSettingActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert)
              .setTitle(getString(R.string.frame_rate))
              .setSingleChoiceItems(getResources().getStringArray(R.array.video_framerates), frameRateIndex,
                  (dialog, which) -> onFrameRateSelected(dialog, which)).create().show();
        }
        break;
        case R.id.up: {
          finish();
        }break;
      }
    }

    private void onFrameRateSelected(DialogInterface dialog, int which) {
      setFrameRate(which);
      dialog.dismiss();
    }

    private void onBitRateSelected(DialogInterface dialog, int which) {
      setBitRate(which);
      dialog.dismiss();
    }

    // The dialog closes even when the setter rejects the choice; the toast explains why and the
    // old label stays.
    private void onResolutionSelected(DialogInterface dialog, int which) {
      setResolution(which);
      dialog.dismiss();
    }

  };
  /**
   * Saves "audio_on_off" for the audio checkbox. It fires for user taps and for every setChecked
   * call in this class, so those writes are saved too.
   */
  private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
      if (compoundButton.getId() == R.id.with_audio_cb) {
        PrefsManager.getInstance(MainSettingActivity.this).putBoolean("audio_on_off", isChecked);
      }
    }
  };

    private void initViews() {
        audioContainer = findViewById(R.id.with_audio_container);
        audioContainer.setOnClickListener(clickListener);
        withAudioCheckBox = findViewById(R.id.with_audio_cb);
        // The listener is attached before the saved state is restored, so restoring it writes the
        // same value back.
        withAudioCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        withAudioCheckBox.setChecked(PrefsManager.getInstance(MainSettingActivity.this).getBoolean("audio_on_off", false));
        resolutionText = findViewById(R.id.tv_resolution);
        bitrateText = findViewById(R.id.tv_quality);
        frameRateText = findViewById(R.id.tv_fps);
        findViewById(R.id.resolution_container).setOnClickListener(clickListener);
        findViewById(R.id.quality_container).setOnClickListener(clickListener);
        findViewById(R.id.fps_container).setOnClickListener(clickListener);

        findViewById(R.id.up).setOnClickListener(clickListener);
        TextView tvPath = findViewById(R.id.save_tv_second);
        // The path is only displayed: the public Movies directory plus "/Screen Recorder".
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/Screen Recorder";
        tvPath.setText(path);
    }

  final boolean hasRecordAudioPermission() {
        return ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Parses resolutionValues[idx], e.g. "1280x720" into width 1280 and height 720. It rejects the
     * size if the encoder can't take it, or can't take it at the current frameRateValue. On
     * rejection a toast appears and the index, value and label stay as before. On success it
     * updates them and saves "value_video_res" and "index_video_res".
     */
    public void setResolution(int idx) {
      if (videoCodecName == null)return;
      String resolution = resolutionValues[idx];
      String[] size = resolution.split("x");
      // An entry that "x" does not split into exactly two parts is malformed and throws.
      if(size.length != 2) {
          throw new IllegalArgumentException();
      }
      int width = Integer.parseInt(size[0]);
      int height = Integer.parseInt(size[1]);
      Log.d("XXXXXXX", "isSizeSupported " + width + " "+ height+ " " +  videoCapabilities.getSupportedWidths()+ " " +  videoCapabilities.getSupportedHeights());
      if(!videoCapabilities.isSizeSupported(width, height)) {
          showToast(getString(R.string.codec_unsupported_size), width, height);
          Log.w("@@", videoCodecName + " height range: "+ videoCapabilities.getSupportedHeights()
                  +"\n width range: " + videoCapabilities.getSupportedWidths());
      } else if(!videoCapabilities.areSizeAndRateSupported(width, height, frameRateValue)) {
          showToast(getString(R.string.codec_unsupported_size_with_framerate), width, height,
                  frameRateValue);

      } else {
          resolutionIndex = idx;
          resolutionValue = resolution;
          resolutionText.setText(getResources().getStringArray(R.array.video_resolutions)[idx]);
          PrefsManager.getInstance(this).putString("value_video_res", resolutionValue);
          PrefsManager.getInstance(this).putInt("index_video_res", idx);
      }

    }

    /**
     * The parsed value is compared directly with the encoder's bitrate range, which Android gives
     * in bits per second. An accepted value updates the state and label and is saved with its
     * index; a rejected one only shows a toast.
     */
    public void setBitRate(int idx) {
      if (videoCodecName == null)return;
      final int bitRate = Integer.parseInt(bitrateValues[idx]);
      if(!videoCapabilities.getBitrateRange().contains(bitRate)) {
          showToast(getString(R.string.codec_unsupported_bitrate), bitRate);
          Log.w("@@", videoCodecName + " bitrate range: "+ videoCapabilities.getBitrateRange());
      } else {
          bitrateIndex = idx;
          bitrateValue = bitRate;
          bitrateText.setText(getResources().getStringArray(R.array.video_bitrateArray)[idx]);
          PrefsManager.getInstance(this).putInt("value_video_bitrate", bitrateValue);
          PrefsManager.getInstance(this).putInt("index_video_bitrate", idx);
      }

    }

    /**
     * Checks the frame rate against the encoder's supported rates, then together with the last
     * accepted resolution. An accepted rate is shown as the number itself rather than a display
     * label, and is saved with its index.
     */
    public void setFrameRate(int idx) {
      if (videoCodecName == null)return;
      final int frameRate = Integer.parseInt(frameRateValues[idx]);
      // Uses resolutionValue, which is set in onCreate, so it always holds a "WxH" string here.
      String[] size = resolutionValue.split("x");
      if(size.length != 2) {
          throw new IllegalArgumentException();
      }
      int width = Integer.parseInt(size[0]);
      int height = Integer.parseInt(size[1]);
      if(!videoCapabilities.getSupportedFrameRates().contains(frameRate)) {
          showToast(getString(R.string.codec_unsupported_with_framerate), frameRate);
      } else if(!videoCapabilities.areSizeAndRateSupported(width, height, frameRate)) {
          showToast(getString(R.string.codec_unsupported_size_with_framerate), width, height, frameRate);
      } else {
          frameRateIndex = idx;
          frameRateValue = frameRate;
          frameRateText.setText("" + frameRate);
          PrefsManager.getInstance(this).putInt("value_video_frame", frameRateValue);
          PrefsManager.getInstance(this).putInt("index_video_frame", idx);
      }


    }

  /**
   * Request code 1001 is matched in onRequestPermissionsResult, which starts the service again.
   */
  public void requestRecordAudioPermission() {
        stopForegroundService();
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 1001);
    }

    /**
     * Delivers the stop action to LorneRexService through startService rather than stopping the
     * service.
     */
    public void stopForegroundService() {
        Intent intent = new Intent(this, LorneRexService.class);
        intent.setAction("com.lornerex.foregroundservice.action.stopforeground");
        startService(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Index-0 defaults are loaded before any setter runs, so the cross-checks between
        // resolution and frame rate always have a value to use.
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting_screenrecorder);
        resolutionValues = this.getResources().getStringArray(R.array.video_resolutions_value);
        bitrateValues = getResources().getStringArray(R.array.video_bitratesValue);
        frameRateValues = getResources().getStringArray(R.array.video_framerates);
        resolutionValue = resolutionValues[0];
        bitrateValue = Integer.parseInt(bitrateValues[0]);
        frameRateValue = Integer.parseInt(frameRateValues[0]);
        initViews();
        videoCodecName = PrefsManager.getInstance(this).getString("video_encoder", null);
        // The saved path needs both the setup flag and a saved encoder name; if the name is
        // missing, the first-run branch runs again.
        if (PrefsManager.getInstance(this).getBoolean("setup_screen_record", false) && videoCodecName != null) {
            Log.d("@@", "codecName " + videoCodecName );
            MediaCodecInfo codecInfo = findEncoderByName(videoCodecName);

            if(codecInfo != null) {
              MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType("video/avc");
              videoCapabilities = caps.getVideoCapabilities();
            } else {
              // The saved encoder is gone (e.g. after a system update): the setters below return at
              // once, and the encoders are looked up again as on the first run.
              videoCodecName = null;
              CodecUtils.findEncodersByTypeAsync("video/avc", this::onVideoEncodersFound);
            }


            // When the saved encoder was not found, videoCodecName is null, so these return at
            // once and onVideoEncodersFound applies the indices later.
            setResolution(PrefsManager.getInstance(this).getInt("index_video_res", 0));
            setBitRate(PrefsManager.getInstance(this).getInt("index_video_bitrate", 0));
            setFrameRate(PrefsManager.getInstance(this).getInt("index_video_frame", 0));

        }else {
            // first run: look up the encoders and store their defaults
            PrefsManager.getInstance(this).putBoolean("setup_screen_record", true);
            CodecUtils.findEncodersByTypeAsync("video/avc", this::onVideoEncodersFound);
            CodecUtils.findEncodersByTypeAsync("audio/mp4a-latm", this::onAudioEncodersFound);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            // Runs before the grant check, so the service is restarted whether permission was
            // granted or denied.
            startForegroundService();
            // An empty result array, such as one from a cancelled request, counts as a denial. A
            // first result other than granted is also a denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Log.d("SCREENRECORDER_LOG", "Record audio permission denied");
                // Unchecking fires checkedChangeListener, which saves false for "audio_on_off".
                withAudioCheckBox.setChecked(false);
                return;
            }
            Log.d("SCREENRECORDER_LOG", "Record audio permission granted.");
            withAudioCheckBox.setChecked(true);
        }
      }

    /**
     * Delivers the start action to LorneRexService, mirroring stopForegroundService.
     */
    public void startForegroundService() {
        Intent intent = new Intent(this, LorneRexService.class);
        intent.setAction("com.lornerex.foregroundservice.action.startforeground");
        startService(intent);
    }

}
