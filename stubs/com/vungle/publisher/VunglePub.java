/** Stand-in for the Vungle SDK's VunglePub entry class (not the real SDK). */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Init with a non-empty app id and non-empty placement ids succeeds and loads each placement;
 * anything empty fails. A played placement is loaded again after it ends. Callbacks run on the
 * main thread and go to the event listeners set when they run.
 */
public class VunglePub {

    private static final VunglePub INSTANCE = new VunglePub();

    private final AdConfig globalAdConfig = new AdConfig();
    private final List<VungleAdEventListener> listeners = new ArrayList<>();
    private final Set<String> playable = new HashSet<>();

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, final String appId, final String[] placementIds, final VungleInitListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                boolean valid = !TextUtils.isEmpty(appId) && placementIds != null && placementIds.length > 0;
                for (int i = 0; valid && i < placementIds.length; i++) {
                    valid = !TextUtils.isEmpty(placementIds[i]);
                }
                if (!valid) {
                    listener.onFailure(new IllegalArgumentException("Empty Vungle app id or placement id"));
                    return;
                }
                listener.onSuccess();
                for (String placementId : placementIds) {
                    loaded(placementId);
                }
            }
        });
    }

    private void loaded(String placementId) {
        playable.add(placementId);
        for (VungleAdEventListener l : new ArrayList<>(listeners)) {
            l.onAdAvailabilityUpdate(placementId, true);
        }
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public boolean isAdPlayable(String placementId) {
        return playable.contains(placementId);
    }

    /** Plays a loaded placement to the end (a successful view), or reports it cannot play. */
    public void playAd(final String placementId, AdConfig config) {
        final boolean ready = playable.remove(placementId);
        post(new Runnable() {
            @Override
            public void run() {
                List<VungleAdEventListener> current = new ArrayList<>(listeners);
                if (!ready) {
                    for (VungleAdEventListener l : current) {
                        l.onUnableToPlayAd(placementId, "No ad loaded for this placement");
                    }
                    return;
                }
                for (VungleAdEventListener l : current) {
                    l.onAdStart(placementId);
                    l.onAdEnd(placementId, true, false);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        loaded(placementId);
                    }
                });
            }
        });
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    public void clearAndSetEventListeners(VungleAdEventListener... eventListeners) {
        listeners.clear();
        for (VungleAdEventListener l : eventListeners) {
            listeners.add(l);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
