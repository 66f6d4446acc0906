package com.tellato.android.ads.interstitials;

import android.content.Context;
import android.widget.LinearLayout;

import com.tellato.android.ads.nativeads.NativeAdContainer;
import com.tellato.android.ads.nativeads.NativeHeight;

import java.util.List;

/**
 * A network that supplies native ads: the ads it holds now, and a render of them into a template
 * container at the asked height.
 */
public interface NativeAds {
    List<NativeAdContainer> getNativeAds();

    void render(Context context, LinearLayout templateContainer, NativeHeight height);
}
