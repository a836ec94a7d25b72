package com.lornerex.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part for the service tests: the system runs the service the app starts, reports it
 * running, delivers the app's later service intents to it, and shows its overlay windows.
 */
final class ServiceTestSupport {

    /** Creates the service from the app's next service intent and runs it and any later ones. */
    static ServiceController<LorneRexService> startNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<LorneRexService> service = Robolectric.buildService(LorneRexService.class, intent).create();
        service.startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(RuntimeEnvironment.getApplication(), LorneRexService.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
        deliver(service);
        return service;
    }

    /** Delivers the app's pending service intents to the running service; returns the last action. */
    static String deliver(ServiceController<LorneRexService> service) {
        String action = null;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 2);
            action = intent.getAction();
        }
        return action;
    }

    /** A touch of the given action at the view's corner, as the screen delivers it. */
    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    /** The overlay window whose root has the given id, or null. */
    static View window(int id) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.getId() == id) {
                return view;
            }
        }
        return null;
    }
}
