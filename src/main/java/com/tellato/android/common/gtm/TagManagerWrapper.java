package com.tellato.android.common.gtm;

import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

/**
 * Keeps the Tag Manager and the container holder that BaseSplashScreenActivity hands over, for
 * the rest of the app (EventTrackingWrapper, the ads set-up from the container).
 */
public class TagManagerWrapper {

    private static TagManager tagManager;
    private static ContainerHolder containerHolder;

    private TagManagerWrapper() {
    }

    public static void setTagManager(TagManager tagManager) {
        TagManagerWrapper.tagManager = tagManager;
    }

    public static void setContainerHolder(ContainerHolder containerHolder) {
        TagManagerWrapper.containerHolder = containerHolder;
    }

    public static ContainerHolder getContainerHolder() {
        return containerHolder;
    }

    /**
     * Null until both the tag manager and the container holder are set, so events sent before
     * the container load ends are dropped.
     */
    public static DataLayer getDataLayer() {
        if (tagManager == null || containerHolder == null) {
            return null;
        }
        return tagManager.getDataLayer();
    }
}
