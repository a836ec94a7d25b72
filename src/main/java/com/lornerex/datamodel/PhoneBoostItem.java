package com.lornerex.datamodel;

import android.graphics.drawable.Drawable;

/**
 * One app in the phone boost list: its size (memory, or foreground time from usage stats) and
 * whether it is checked for killing.
 */
public class PhoneBoostItem {
    private String name;
    private Drawable icon;
    private long size;
    private boolean check;
    private String packageName;

    public PhoneBoostItem(String name, Drawable icon, long size, boolean check, String packageName) {
        this.name = name;
        this.icon = icon;
        this.size = size;
        this.check = check;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getPackageName() {
        return packageName;
    }
}
