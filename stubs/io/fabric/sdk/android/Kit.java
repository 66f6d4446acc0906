/** Stand-in for Fabric's Kit (io.fabric.sdk.android), not the real SDK: a kit handed to Fabric. */
package io.fabric.sdk.android;

public abstract class Kit {
}
