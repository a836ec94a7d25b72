package com.lornerex.screenrecording.folderpicker;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A preference for the save folder. A click opens a dialog listing the folders in the current
 * path: tapping one opens it, ".." opens the parent, and OK stores the shown path under the
 * preference's key, shows it as the summary and tells the listener.
 */
public class FolderChooser extends Preference {
    private File currentDir;
    private FolderChooserListener listener;

    public FolderChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The folder the dialog opens in.
     */
    public void setPath(String path) {
        currentDir = new File(path);
    }

    public void setListener(FolderChooserListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onClick() {
        showFolders(currentDir);
    }

    private void showFolders(final File dir) {
        final List<String> names = new ArrayList<>();
        if (dir.getParentFile() != null) {
            names.add("..");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory() && !file.isHidden()) {
                    names.add(file.getName());
                }
            }
        }
        new AlertDialog.Builder(getContext())
                .setTitle(dir.getPath())
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    String name = names.get(which);
                    showFolders(name.equals("..") ? dir.getParentFile() : new File(dir, name));
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    currentDir = dir;
                    persistString(dir.getPath());
                    setSummary(dir.getPath());
                    listener.onFolderChanged();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }
}
