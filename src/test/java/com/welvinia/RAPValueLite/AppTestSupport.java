package com.welvinia.RAPValueLite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.aigestudio.wheelpicker.WheelPicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.ReplacementServer;

/** Starts the app as its launcher does and drives it as a user would. */
class AppTestSupport {

    static ReplacementServer server;

    /** Starts the replacement server, points the app at it and runs background tasks in place. */
    static void useServer() throws Exception {
        if (server == null) {
            server = new ReplacementServer();
        }
        System.setProperty("app.server", server.baseUrl());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void savePref(String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("AppData", Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppData", Context.MODE_PRIVATE)
                .getString(key, "");
    }

    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Picks a drawer item and returns the screen it opened. */
    static View open(MainActivity activity, int itemId) {
        MainActivity.navigationView.getMenu().performIdentifierAction(itemId, 0);
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag("MyFrag").getView();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** Drags a wheel up by the given number of rows (down when negative) and lets go. */
    static void drag(View root, int wheelId, int rows) {
        WheelPicker wheel = root.findViewById(wheelId);
        float startY = wheel.getHeight() / 2f, endY = startY - rows * wheel.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, startY, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 5, endY, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 5, endY, 0));
        idle();
    }
}
