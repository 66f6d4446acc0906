/** Stand-in for the AppNext SDK's OnAdError callback (not the real SDK). */
package com.appnext.core.callbacks;

public interface OnAdError {
    void adError(String error);
}
