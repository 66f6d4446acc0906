/**
 * Stand-in for Google Tag Manager's TagManager (not the real library). There is no saved or
 * network container here, so a load gives the default container from the raw resource the caller
 * names (see Container for its format), with a success status; when that resource is missing or
 * unreadable, an empty container with a failed status.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class TagManager {

    private static final String TAG = "TagManager";
    private static TagManager instance;

    private final Context context;
    private final DataLayer dataLayer = new DataLayer();
    private boolean verbose;

    private TagManager(Context context) {
        this.context = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enable) {
        verbose = enable;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        ContainerHolder holder;
        try {
            InputStream in = context.getResources().openRawResource(defaultContainerResourceId);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            try {
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            JSONObject values = new JSONObject(bytes.toString("UTF-8"));
            holder = new ContainerHolder(new Container(containerId, values, System.currentTimeMillis()),
                    new Status(Status.SUCCESS));
        } catch (Exception e) {
            Log.w(TAG, "no default container for " + containerId, e);
            holder = new ContainerHolder(new Container(containerId, new JSONObject(), 0),
                    new Status(Status.INTERNAL_ERROR));
        }
        if (verbose) {
            Log.v(TAG, "container " + containerId + ": " + holder.getStatus());
        }
        return new PendingResult<ContainerHolder>(holder);
    }
}
