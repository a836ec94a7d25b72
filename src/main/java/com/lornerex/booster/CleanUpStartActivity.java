/*
 * Hosts the junk-clean start screen and owns the three file lists the scan fills. The lists hold
 * APK archives and files over 50 MiB found by a recursive walk of external storage, and top-level
 * non-APK files in the public Downloads folder. CleanerFragment casts its host to this class and
 * calls scanLargeDirectory and then scanDownloads from its ScanTask worker thread. It reads the
 * lists back through the three getters to total them and build its result list. Sizes are shown
 * split into a number view and a unit view, which getSummary later joins for the done screen.
 */
package com.lornerex.booster;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lornerex.activity.MainActivity;
import com.lornerex.booster.junk.AppJunkInfo;
import com.lornerex.g.AdLoader;
import com.lornerex.g.AdManager;
import com.lornerex.g.MemoryUtils;
import com.team.assistivetouch.easytouch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CleanUpStartActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra key for a boolean; onCreate reads it into fromFloating, defaulting to false,
     * and the fragment passes it on to the done screen.
     */
    public static String FLOATING_EXTRA = "floating";

    private RelativeLayout animationLayout;
    private ImageView backIcon;

    private TextView sizeText;
    private TextView typeText;
    private TextView totalFoundText;

    /**
     * Each list is appended to during the scan and never cleared here, so a repeated scan within
     * one activity adds only entries that contains does not already match.
     */
    private List<AppJunkInfo> apkItems = new ArrayList<>();
    private List<AppJunkInfo> downloadItems = new ArrayList<>();
    private List<AppJunkInfo> largeFileItems = new ArrayList<>();

    public boolean fromFloating;

    /**
     * Splits the size across two views: the number from MemoryUtils.formatSize and the unit from
     * getSizeUnit. getSummary relies on this split to rebuild the text.
     */
    public void showCleanableSize(long totalSize) {
        this.sizeText.setText("" + MemoryUtils.formatSize(totalSize));
        this.typeText.setText(MemoryUtils.getSizeUnit(totalSize));
    }

    public List<AppJunkInfo> apkItems() {
        return this.apkItems;
    }

    public List<AppJunkInfo> downloadFilesItems() {
        return this.downloadItems;
    }

    public List<AppJunkInfo> largeFileItems() {
        return this.largeFileItems;
    }

    /**
     * Walks rootDir depth first. Files ending in .apk go to apkItems, and non-APK files larger
     * than 51200 * 1024 = 52,428,800 bytes (50 MiB) go to largeFileItems; task.reportProgress is
     * called after each match so the fragment can refresh its running totals. A file of exactly
     * 52,428,800 bytes is not counted as large, and smaller non-APK files are ignored.
     */
    public void scanLargeDirectory(CleanerFragment.ScanTask task, File rootDir) {
        File[] children = rootDir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile() && child.getName().endsWith(".apk")) {
                    PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(child.getPath(), PackageManager.GET_META_DATA);
                    ApplicationInfo appInfo = null;
                    // An archive whose package matches a user-installed app is listed with the
                    // installed app's label and icon, keyed by package name and flagged true. Any
                    // other archive, including one that cannot be parsed, is keyed by its path and
                    // flagged false.
                    if (packageInfo != null && isInstalledApp(packageInfo)) {
                        PackageManager manager = getPackageManager();
                        try {
                            appInfo = manager.getApplicationInfo(packageInfo.packageName, PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            Log.e("@@", "findAPK " + e.getMessage());
                        }

                        try {
                            String appName = manager.getApplicationLabel(appInfo).toString();
                            Drawable packageIcon = manager.getApplicationIcon(packageInfo.packageName);
                            AppJunkInfo item = new AppJunkInfo(
                                    packageInfo.packageName,
                                    appName,
                                    packageIcon,
                                    0,
                                    0,
                                    child.length(),
                                    AppJunkInfo.TYPE_APK,
                                    true,
                                    child.getPath());
                            // contains relies on AppJunkInfo.equals, so whether a repeated archive
                            // is dropped depends on that method.
                            if (!this.apkItems.contains(item)) {
                                this.apkItems.add(item);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            Log.e("@@", "findAPK " + e.getMessage());
                        }
                    } else {
                        AppJunkInfo item = null;
                        try {
                            PackageManager pm = getPackageManager();
                            String path = child.getPath();
                            // With flags 0 this returns null for a file that is not a parseable
                            // package. The NullPointerException that follows is caught, and item
                            // stays null.
                            PackageInfo archiveInfo = pm.getPackageArchiveInfo(path, 0);

                            // Pointing both source paths at the archive lets loadIcon read the
                            // icon resource from the uninstalled file.
                            archiveInfo.applicationInfo.sourceDir = path;
                            archiveInfo.applicationInfo.publicSourceDir = path;

                            item = new AppJunkInfo(
                                    child.getPath(),
                                    child.getName(),
                                    archiveInfo.applicationInfo.loadIcon(pm),
                                    0,
                                    0,
                                    child.length(),
                                    AppJunkInfo.TYPE_APK,
                                    false,
                                    child.getPath());
                        } catch (NullPointerException e) {
                            Log.e("@@", "findAPK " + e.getMessage());
                        }
                        // Fallback for archives that could not be parsed: same fields, but with
                        // the bundled APK drawable as the icon.
                        if (item == null) {
                            item = new AppJunkInfo(
                                    child.getPath(),
                                    child.getName(),
                                    getResources().getDrawable(R.drawable.ic_circle_apk_bg),
                                    0,
                                    0,
                                    child.length(),
                                    AppJunkInfo.TYPE_APK,
                                    false,
                                    child.getPath());
                        }
                        if (!this.apkItems.contains(item)) {
                            this.apkItems.add(item);
                        }
                    }
                    task.reportProgress();
                } else if (child.isFile() && !child.getName().endsWith(".apk") && child.length() > 51200 * 1024) {
                    AppJunkInfo item = new AppJunkInfo(
                            child.getPath(),
                            child.getName(),
                            getResources().getDrawable(R.drawable.ic_circle_file_bg),
                            0,
                            0,
                            child.length(),
                            AppJunkInfo.TYPE_LARGE,
                            false,
                            child.getPath());
                    if (!this.largeFileItems.contains(item)) {
                        this.largeFileItems.add(item);
                    }
                    task.reportProgress();
                }
                // listFiles is non-null only for directories that can be listed, so this descends
                // into subfolders while regular files fall through.
                if (child.listFiles() != null) {
                    scanLargeDirectory(task, child);
                }
            }
        }
    }


    /**
     * Scans only the top level of the public Downloads folder. Subfolders fail the isFile check,
     * and APKs are left to the storage walk. Returns without adding anything when the folder
     * cannot be listed.
     */
    public void scanDownloads() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (!f.isFile() || f.getName().endsWith(".apk")) {
                continue;
            }
            AppJunkInfo item = new AppJunkInfo(
                    f.getPath(),
                    f.getName(),
                    getResources().getDrawable(R.drawable.ic_circle_file_bg),
                    0,
                    0,
                    f.length(),
                    AppJunkInfo.TYPE_DOWNLOAD,
                    false,
                    f.getPath()
            );
            if (!this.downloadItems.contains(item)) {
                this.downloadItems.add(item);
            }
        }
    }

    /**
     * True only if an installed application whose sourceDir contains "data" and "app" but not
     * "system" has the same package name. For example, /data/app/com.x-1/base.apk qualifies, while
     * /system/app/X.apk never matches. Any RuntimeException from the package manager is swallowed
     * and reported as not installed.
     */
    public boolean isInstalledApp(PackageInfo packageInfo) {
        try {
            for (ApplicationInfo applicationInfo : getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
                if (!applicationInfo.sourceDir.contains("system") && applicationInfo.sourceDir.contains("data") && applicationInfo.sourceDir.contains("app")) {
                    if (packageInfo.packageName.equals(applicationInfo.packageName)) {
                        return true;
                    }
                } else {
                    continue;
                }
            }
        } catch (RuntimeException e) {
        }
        return false;
    }

    /**
     * Renders the localized label, a colon, then number and unit joined without a space, unlike
     * getSummary.
     */
    public void showTotalFound(long size) {
        String text = getString(R.string.total_found);
        text += ": " + MemoryUtils.formatSize(size) + MemoryUtils.getSizeUnit(size);
        this.totalFoundText.setText(text);
    }

    public boolean isFromFloating() {
        return this.fromFloating;
    }

    /**
     * Joins the two size views with a space. The fragment passes this string as the "size" extra
     * to the done screen, so it shows whatever showCleanableSize last wrote.
     */
    public String getSummary() {
        return this.sizeText.getText().toString() + " " + this.typeText.getText();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clean_up_back_icon) {
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.booster_activity_clean_up_start);

        // Ad setup and display are skipped, and the banner container is hidden, when
        // MainActivity.adsRemoved is set. Initialize and preload run before load and show.
        if (!MainActivity.adsRemoved) {

            AdManager.initialize(this);

            AdLoader.preload(this);
        }
        if (!MainActivity.adsRemoved) {
            AdLoader.load(this);
            AdManager.show(this);
        } else
            findViewById(R.id.ads_banner_container).setVisibility(View.GONE);
        this.fromFloating = getIntent().getBooleanExtra(FLOATING_EXTRA, false);
        this.sizeText = (TextView) findViewById(R.id.clean_up_total_size);
        this.totalFoundText = (TextView) findViewById(R.id.clean_up_start_total_found);
        this.typeText = (TextView) findViewById(R.id.clean_up_start_type);
        this.animationLayout = (RelativeLayout) findViewById(R.id.clean_up_animation);
        this.animationLayout.getHeight();
        // The back icon goes through onClick, which finishes the activity just as the back key
        // does.
        this.backIcon = (ImageView) findViewById(R.id.clean_up_back_icon);
        this.backIcon.setOnClickListener(this);
    }

    /**
     * Called by CleanerFragment on its second completed result build or file-scan finish, not the
     * first, as tracked by its hasScanned flag.
     */
    public void resetRamBackground() {
        findViewById(R.id.phone_boost_used_ram_container).setBackgroundColor(getResources().getColor(R.color.white));
    }
}
