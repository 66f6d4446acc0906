package com.tellato.android.crosspromo;

import com.tellato.android.crosspromo.domain.LinkedAd;

/**
 * Told when a listed cross-promo ad is tapped (after the click is sent, before its link opens).
 */
public interface OnCrossClickListener {
    void onItemClick(LinkedAd linkedAd);
}
