/** Stand-in for the AppNext SDK's OnAdClicked callback (not the real SDK). */
package com.appnext.core.callbacks;

public interface OnAdClicked {
    void adClicked();
}
