package com.lornerex.screenrecording.folderpicker;

/**
 * Told when a FolderChooser has stored a newly chosen folder.
 */
public interface FolderChooserListener {
    void onFolderChanged();
}
