package com.tellato.android.crosspromo;

import com.tellato.android.crosspromo.domain.LinkedAd;

/**
 * Told once for each cross-promo ad shown in a list.
 */
public interface OnCrossViewListener {
    void onItemView(LinkedAd linkedAd);
}
