package com.lornerex.datamodel;

import android.graphics.drawable.Drawable;

/**
 * One action of the panel: its code (1001 menu, 1002 home, ...), its name and icon, and for
 * a toggle its state as an icon level (0 off, 1 on).
 */
public class ActionItem {
    private int action;
    private String name;
    private Drawable icon;
    private int checked;

    public ActionItem(int action, String name, Drawable icon) {
        this.action = action;
        this.name = name;
        this.icon = icon;
    }

    public int getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int isChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }
}
