package com.lornerex.booster.junk;

import android.graphics.drawable.Drawable;

/**
 * One junk entry: an app's cache (type 1), an .apk file (0), a Downloads file (2) or a large file
 * (3). The key is the package name for apps and installed APKs, or the file path otherwise.
 */
public class AppJunkInfo {
    public static final int TYPE_APK = 0;
    public static final int TYPE_CACHE = 1;
    public static final int TYPE_DOWNLOAD = 2;
    public static final int TYPE_LARGE = 3;

    private String packageName;
    private String name;
    private Drawable icon;
    private long codeSize;
    private long dataSize;
    private long size;
    private int type;
    private String path;

    /**
     * Cache and APK entries start checked; Downloads and large files hold the user's own data, so
     * they start unchecked.
     */
    private boolean checked;
    private boolean cleaned;

    /**
     * installed (whether an APK's app is installed) is taken as the callers pass it but not kept:
     * nothing reads it.
     */
    public AppJunkInfo(String packageName, String name, Drawable icon, long codeSize, long dataSize,
                       long size, int type, boolean installed, String path) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
        this.codeSize = codeSize;
        this.dataSize = dataSize;
        this.size = size;
        this.type = type;
        this.path = path;
        this.checked = type == TYPE_APK || type == TYPE_CACHE;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public long getCodeSize() {
        return codeSize;
    }

    public long getDataSize() {
        return dataSize;
    }

    /**
     * The cache size for type 1, the file length otherwise.
     */
    public long getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    /**
     * The file behind the entry, or null for an app's cache.
     */
    public String getPath() {
        return path;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isCleaned() {
        return cleaned;
    }

    public void setCleaned(boolean cleaned) {
        this.cleaned = cleaned;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppJunkInfo)) {
            return false;
        }
        String other = ((AppJunkInfo) o).packageName;
        return packageName == null ? other == null : packageName.equals(other);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }
}
