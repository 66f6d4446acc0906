package com.tellato.android.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Devices that receive test ads: AdMob device ids, Facebook device hashes, and the ANDROID_IDs
 * CMTools treats as the company's own test devices. None are listed.
 */
public final class TestDevices {

    public static final List<String> TEST_DEVICES = new ArrayList<>();
    public static final List<String> TEST_DEVICES_FB = new ArrayList<>();
    public static final List<String> CM_TEST_DEVICES = new ArrayList<>();

    private TestDevices() {
    }
}
