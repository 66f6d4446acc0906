/**
 * Stand-in for Google Tag Manager's Container (not the real library). Its values are those of the
 * default-container raw resource: a JSON object of key to value, e.g. {"cc-ads-fr-admob": "40"}.
 * A missing key reads as "".
 */
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

public class Container {

    private final String containerId;
    private final JSONObject values;
    private final long lastRefreshTime;

    Container(String containerId, JSONObject values, long lastRefreshTime) {
        this.containerId = containerId;
        this.values = values;
        this.lastRefreshTime = lastRefreshTime;
    }

    public String getContainerId() {
        return containerId;
    }

    /** When the values were loaded, in milliseconds since the epoch; 0 if none were. */
    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public String getString(String key) {
        return values.optString(key, "");
    }
}
