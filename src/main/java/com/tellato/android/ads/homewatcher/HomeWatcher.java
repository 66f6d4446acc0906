/*
 * Turns the system's close-dialogs broadcast into home and recent-apps callbacks.
 * setOnHomePressedListener creates the receiver, so the calls go in the order
 * setOnHomePressedListener, startWatch, stopWatch. The receiver reads the listener field at each
 * broadcast, not when it is registered.
 */
package com.tellato.android.ads.homewatcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tellato.android.ads.CCLog;

/**
 * Reports a home or recent-apps press. The system sends ACTION_CLOSE_SYSTEM_DIALOGS with the
 * reason "homekey" or "recentapps" when the user leaves that way.
 */
public class HomeWatcher {

    /**
     * The extra whose value names why the dialogs closed; only the two values below lead to a
     * callback.
     */
    static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private final Context context;
    private final IntentFilter filter;
    private OnHomePressedListener listener;
    private InnerReceiver receiver;

    public HomeWatcher(Context context) {
        this.context = context;
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
        receiver = new InnerReceiver();
    }

    public void startWatch() {
        // With no listener set there is no receiver yet, so nothing is registered.
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Safe to call more than once: a receiver that is no longer registered is left alone.
     */
    public void stopWatch() {
        if (receiver != null) {
            try {
                // Android throws IllegalArgumentException for a receiver that is not registered,
                // for example when stopWatch comes before startWatch.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException notRegistered) {
                CCLog.w("HomeWatcher was not watching");
            }
        }
    }

    class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // A broadcast with no reason, or one that arrives while the listener is null, is
                // ignored. A reason other than the two below is logged and then dropped.
                if (reason != null && listener != null) {
                    CCLog.i("HomeWatcher reason: " + reason);
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        listener.onHomePressed();
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        // The recent-apps key maps to the long-press callback.
                        listener.onHomeLongPressed();
                    }
                }
            }
        }
    }
}
