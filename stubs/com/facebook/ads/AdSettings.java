/** Stand-in for the Facebook Audience Network SDK's AdSettings (not the real SDK). */
package com.facebook.ads;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AdSettings {

    private static final Set<String> testDevices = new HashSet<>();

    private AdSettings() {
    }

    /** Device hashes that get test ads; the stand-in serves the same ads to every device. */
    public static void addTestDevices(Collection<String> deviceHashes) {
        testDevices.addAll(deviceHashes);
    }
}
