package com.lornerex.datamodel;

public interface DialogSelectListener {
    void onSelected(int which);
}
