package com.lornerex.data;

import android.content.Context;
import android.content.Intent;

/**
 * Keeps the screen capture consent (the data intent the system capture screen returned) for the
 * life of the process, so a later recording can start without asking again.
 */
public class ProjectionStore {
    private static ProjectionStore instance;

    private Intent projectionData;

    private ProjectionStore() {
    }

    public static synchronized ProjectionStore getInstance(Context context) {
        if (instance == null) {
            instance = new ProjectionStore();
        }
        return instance;
    }

    public void setProjectionData(int resultCode, Intent data) {
        this.projectionData = data;
    }

    /**
     * The stored consent intent, or null while none has been given.
     */
    public Intent getProjectionData() {
        return projectionData;
    }
}
