package com.tellato.android.crosspromo;

import com.tellato.android.crosspromo.domain.LinkedAd;

/**
 * Told when a listed cross-promo ad is tapped (once its click report is started, before its link opens).
 */
public interface OnCrossClickListener {
    void onItemClick(LinkedAd linkedAd);
}
