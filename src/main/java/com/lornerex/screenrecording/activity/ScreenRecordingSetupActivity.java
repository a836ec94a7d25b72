/*
 * Settings screen for recordings, loaded from R.xml.screen_recording_settings, that fills each
 * preference summary from SharedPreferences and asks for storage and audio permissions. A change
 * listener, registered in onResume and removed in onPause, keeps the summaries current. Before
 * each permission request, LorneRexService is sent a stop-foreground action, and when the result
 * for code 1000 or 1001 arrives it is sent a start-foreground action. A storage denial disables
 * the folder chooser and offers a retry dialog, and an audio denial unchecks the audio box.
 * onPostCreate inserts a toolbar above the list, and both its navigation button and back call
 * ActivityExitHelper.onActivityExit.
 */
package com.lornerex.screenrecording.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lornerex.activity.MainActivity;
import com.lornerex.activity.SplashActivity;
import com.lornerex.b.ActivityExitHelper;
import com.lornerex.e.PrefsManager;
import com.lornerex.g.MemoryUtils;
import com.lornerex.screenrecording.folderpicker.FolderChooser;
import com.lornerex.screenrecording.folderpicker.FolderChooserListener;
import com.lornerex.service.LorneRexService;
import com.team.assistivetouch.easytouch.R;

import java.io.File;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecordingSetupActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, FolderChooserListener {
    private CheckBoxPreference audioRecordPreference;
    private ListPreference bitratePreference;
    private EditTextPreference filePrefixPreference;
    private ListPreference filenamePreference;
    private ListPreference fpsPreference;
    /**
     * Enabled or disabled by the outcome of storage permission request 1000.
     */
    private FolderChooser folderChooser;
    /**
     * Assigned in setupPreferences; getStringPref and buildFileName read it, so they must not run
     * before that.
     */
    private SharedPreferences preferences;

    // Converts a bitrate in bits per second to megabits (1 Mb = 1048576 bits).
    private float toMbps(float bitsPerSecond) {
        return bitsPerSecond / 1048576.0f;
    }

    /**
     * Returns defaultValue when the key has no stored value.
     */
    private String getStringPref(String key, String defaultValue) {
        return this.preferences.getString(key, defaultValue);
    }

    /**
     * The default save location is the external storage root plus "/Screenrecorder". It is used
     * for both the chooser path and its summary when no location is stored.
     */
    private void setupPreferences() {
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory());
        sb.append(File.separator);
        sb.append("Screenrecorder");
        String path = new File(sb.toString()).getPath();
        this.preferences = getPreferenceScreen().getSharedPreferences();
        this.folderChooser = (FolderChooser) findPreference(getString(R.string.savelocation_key));
        this.folderChooser.setPath(getStringPref(getString(R.string.savelocation_key), path));
        this.folderChooser.setSummary(getStringPref(getString(R.string.savelocation_key), path));
        this.folderChooser.setListener(this);
        this.fpsPreference = (ListPreference) findPreference(getString(R.string.fps_key));
        this.bitratePreference = (ListPreference) findPreference(getString(R.string.bitrate_key));
        this.fpsPreference.setSummary(getStringPref(getString(R.string.fps_key), "30"));
        // Integer.parseInt throws on a non-numeric stored value. The default 7130317 gives 7130317
        // / 1048576 = 6.8, so the summary reads "6.8 Mbps".
        this.bitratePreference.setSummary(toMbps(Integer.parseInt(getStringPref(getString(R.string.bitrate_key), "7130317"))) + " Mbps");
        this.filenamePreference = (ListPreference) findPreference(getString(R.string.filename_key));
        this.filePrefixPreference = (EditTextPreference) findPreference(getString(R.string.fileprefix_key));
        this.filenamePreference.setSummary(buildFileName());
        this.filePrefixPreference.setSummary(getStringPref(getString(R.string.fileprefix_key), "recording"));
        this.audioRecordPreference = (CheckBoxPreference) findPreference(getString(R.string.audiorec_key));
        // Audio permission is requested at startup only when the box is already checked, while
        // storage is checked every time.
        if (this.audioRecordPreference.isChecked()) {
            checkAudioPermission();
        }
        checkStoragePermission();
    }

    /**
     * Shown after a storage denial. Yes runs checkStoragePermission again, which can bring back
     * the request dialog. No leaves the chooser disabled. Cancelling is turned off, so one button
     * must be chosen.
     */
    private void showStoragePermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_permission_denied_title);
        builder.setMessage(R.string.alert_permission_denied_message);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ScreenRecordingSetupActivity.this.checkStoragePermission();
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Takes LorneRexService out of the foreground while a permission prompt is open, and
     * startForegroundService restores it once the result arrives. Both do nothing unless
     * MainActivity.serviceRunning is set.
     */
    public void stopForegroundService() {
        if (MainActivity.serviceRunning) {
            Intent intent = new Intent(this, LorneRexService.class);
            intent.setAction("com.lornerex.foregroundservice.action.stopforeground");
            startService(intent);
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The locale override applies on API 26 and above only. The language is read from prefs
        // once and kept in SplashActivity.language. "zh" and "zh-rTW" map to simplified and
        // traditional Chinese, any other code is used as given, and none keeps the device's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Configuration configuration = context.getResources().getConfiguration();
            if (SplashActivity.language == null) {
                SplashActivity.language = PrefsManager.getInstance(context).getString("key_language", "");
            }
            if (SplashActivity.language.equals("zh")) {
                configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
            } else if (SplashActivity.language.equals("zh-rTW")) {
                configuration.setLocale(Locale.TRADITIONAL_CHINESE);
            } else if (!SplashActivity.language.isEmpty()) {
                configuration.setLocale(new Locale(SplashActivity.language));
            }
            // createConfigurationContext returns a new context, and passing it to super makes this
            // activity's resources resolve in the chosen locale.
            context = context.createConfigurationContext(configuration);
        }
        super.attachBaseContext(context);
    }

    public void startForegroundService() {
        if (MainActivity.serviceRunning) {
            Intent intent = new Intent(this, LorneRexService.class);
            intent.setAction("com.lornerex.foregroundservice.action.startforeground");
            startService(intent);
        }
    }

    @Override
    public void onFolderChanged() {
    }

    /**
     * Joins the prefix and the stored format pattern itself, not a formatted date. With the
     * defaults it returns "recording_yyyyMMdd_hhmmss", which is used only as a summary.
     */
    public String buildFileName() {
        String format = this.preferences.getString(getString(R.string.filename_key), "yyyyMMdd_hhmmss");
        String prefix = this.preferences.getString(getString(R.string.fileprefix_key), "recording");
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append("_");
        sb.append(format);
        return sb.toString();
    }

    /**
     * Delegates to requestRecordAudioPermission, which does nothing when the permission is already
     * held.
     */
    public void checkAudioPermission() {
        requestRecordAudioPermission();
    }

    /**
     * Returns true when storage permission is held. Otherwise it takes the service out of the
     * foreground, shows a non-cancelable dialog whose only button requests the permission, and
     * returns false before the user answers.
     */
    public boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        stopForegroundService();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.storage_permission_request_title));
        builder.setMessage(getString(R.string.storage_permission_request_summary));
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Code 1000 is matched in onRequestPermissionsResult, which restores the
                // foreground state and handles the outcome.
                ActivityCompat.requestPermissions(ScreenRecordingSetupActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1000);
            }
        });
        builder.setCancelable(false);
        builder.create().show();
        return false;
    }

    public void requestRecordAudioPermission() {
        // When the permission is already held, no request is made and the foreground state is left
        // alone.
        if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            stopForegroundService();
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 1001);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, which finishes the activity, the same order the
        // toolbar's navigation button uses.
        ActivityExitHelper.onActivityExit(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.screen_recording_settings);
        setupPreferences();
        // Set after setupPreferences, so any permission check made during setup reads the value
        // this flag held before.
        MainActivity.serviceRunning = MemoryUtils.isServiceRunning(this, LorneRexService.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so summaries are not updated while the activity
        // is paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        Toolbar toolbar;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Walks three parents up from the list to the LinearLayout that PreferenceActivity
            // builds and puts the toolbar first in it. A different nesting there would fail the
            // cast.
            LinearLayout linearLayout = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
            toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.sr_settings_toolbar, linearLayout, false);
            linearLayout.addView(toolbar, 0);
        } else {
            // Fallback layout: the list is removed and added again with top padding, and the
            // toolbar is added after it so it sits on top of the list's padded area.
            ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
            ListView listView = (ListView) viewGroup.getChildAt(0);
            viewGroup.removeAllViews();
            Toolbar toolbar2 = (Toolbar) LayoutInflater.from(this).inflate(R.layout.sr_settings_toolbar, viewGroup, false);
            // An inflated view that has not been laid out yet reports height 0, so this stays 0
            // unless actionBarSize resolves.
            int height = toolbar2.getHeight();
            TypedValue typedValue = new TypedValue();
            if (getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
                height = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
            }
            listView.setPadding(0, height, 0, 0);
            viewGroup.addView(listView);
            toolbar = toolbar2;
            viewGroup.addView(toolbar2);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenRecordingSetupActivity.this.finish();
                ActivityExitHelper.onActivityExit(ScreenRecordingSetupActivity.this);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array, as after an interrupted request, matches neither branch and leaves
        // the chooser state unchanged.
        if (requestCode == 1000) {
            // The foreground state is restored before the outcome is checked, so it comes back
            // whether the permission was granted or denied.
            startForegroundService();
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Log.d("SCREENRECORDER_LOG", "Storage permission denied. Requesting again");
                this.folderChooser.setEnabled(false);
                showStoragePermissionDeniedDialog();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.folderChooser.setEnabled(true);
            }
        } else if (requestCode == 1001) {
            startForegroundService();
            // An empty grant array counts as a denial here, so the audio box is unchecked.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Log.d("SCREENRECORDER_LOG", "Record audio permission denied");
                this.audioRecordPreference.setChecked(false);
                return;
            }
            Log.d("SCREENRECORDER_LOG", "Record audio permission granted.");
            this.audioRecordPreference.setChecked(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Dispatches on the preference's title resource rather than its key. findPreference
        // returns null for keys that have no preference on this screen.
        Preference preference = findPreference(key);
        if (preference != null) {
            int titleRes = preference.getTitleRes();
            if (titleRes == R.string.preference_audio_record_title) {
                // Checking the box re-checks, and a request is made only when the permission is
                // not yet granted.
                if (this.audioRecordPreference.isChecked()) checkAudioPermission();
            } else if (titleRes == R.string.preference_bit_title) {
                // Same parse and conversion as in setupPreferences, so a stored "7130317" shows
                // "6.8 Mbps".
                preference.setSummary(toMbps(Integer.parseInt(getStringPref(getString(R.string.bitrate_key), "7130317"))) + " Mbps");
            } else if (titleRes == R.string.preference_filename_format_title) {
                preference.setSummary(buildFileName());
            } else if (titleRes == R.string.preference_filename_prefix_title) {
                EditTextPreference editTextPreference = (EditTextPreference) preference;
                // The file name summary is rebuilt as well, because buildFileName includes the
                // prefix.
                editTextPreference.setSummary(editTextPreference.getText());
                ((ListPreference) findPreference(getString(R.string.filename_key))).setSummary(buildFileName());
            } else if (titleRes == R.string.preference_fps_title) {
                preference.setSummary(String.valueOf(getStringPref(getString(R.string.fps_key), "30")));
            } else if (titleRes == R.string.preference_show_touch_title) {
                ((CheckBoxPreference) preference).isChecked();
            }
        }
    }
}
