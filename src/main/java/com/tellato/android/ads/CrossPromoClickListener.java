package com.tellato.android.ads;

import com.tellato.android.ads.domain.CrossPromoAd;

/**
 * Told which cross-promo ad the user clicked.
 */
public interface CrossPromoClickListener {
    void onClick(CrossPromoAd crossPromoAd);
}
