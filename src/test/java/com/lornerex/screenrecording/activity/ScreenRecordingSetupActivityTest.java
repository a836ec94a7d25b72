package com.lornerex.screenrecording.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.team.assistivetouch.easytouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Summaries follow the stored values, the folder chooser, the permission dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordingSetupActivityTest {

    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String AUDIO = "android.permission.RECORD_AUDIO";

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        latestDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestTitle() {
        return ((TextView) latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void preferencesShowAndFollowTheirValues() {
        Application app = RuntimeEnvironment.getApplication();
        File base = new File(app.getFilesDir(), "storage");
        new File(base, "Movies").mkdirs();
        new File(base, "Music").mkdirs();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("savelocation", base.getPath()).commit();

        ScreenRecordingSetupActivity activity = Robolectric.buildActivity(ScreenRecordingSetupActivity.class).setup().get();
        Preference folder = activity.findPreference("savelocation");
        ListPreference fps = (ListPreference) activity.findPreference("fps");
        ListPreference bitrate = (ListPreference) activity.findPreference("bitrate");
        ListPreference format = (ListPreference) activity.findPreference("filename");
        EditTextPreference prefix = (EditTextPreference) activity.findPreference("fileprefix");
        CheckBoxPreference audio = (CheckBoxPreference) activity.findPreference("audiorec");
        assertEquals(base.getPath(), folder.getSummary());
        assertEquals("30", fps.getSummary());
        assertEquals("6.8 Mbps", bitrate.getSummary());
        assertEquals("recording_yyyyMMdd_hhmmss", format.getSummary());
        assertEquals("recording", prefix.getSummary());

        // Storage is not granted: its dialog's OK asks; a denial disables the folder and explains.
        assertEquals(app.getString(R.string.storage_permission_request_title), latestTitle());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1000, new String[]{STORAGE}, new int[]{-1});
        assertFalse(folder.isEnabled());
        assertEquals(app.getString(R.string.alert_permission_denied_title), latestTitle());
        activity.onRequestPermissionsResult(1000, new String[]{STORAGE}, new int[]{0});
        assertTrue(folder.isEnabled());

        // The folder chooser lists the folders; opening Music and pressing OK stores its path.
        activity.getListView().performItemClick(null, 0, 0);
        latestDialog().getListView().performItemClick(null, 2, 2);
        String music = new File(base, "Music").getPath();
        assertEquals(music, latestTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(music, prefs.getString("savelocation", null));
        assertEquals(music, folder.getSummary());

        // Changes show in the summaries.
        fps.setValue("24");
        assertEquals("24", fps.getSummary());
        bitrate.setValue("4194304");
        assertEquals("4.0 Mbps", bitrate.getSummary());
        prefix.setText("clip");
        assertEquals("clip", prefix.getSummary());
        assertEquals("clip_yyyyMMdd_hhmmss", format.getSummary());

        // Audio asks for RECORD_AUDIO; a denial unchecks it.
        audio.setChecked(true);
        assertEquals(AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1001, new String[]{AUDIO}, new int[]{-1});
        assertFalse(audio.isChecked());
        assertFalse(prefs.getBoolean("audiorec", true));
    }
}
