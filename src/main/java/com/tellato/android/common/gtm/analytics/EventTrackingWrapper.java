/*
 * Pushes screen views and categorized analytics events into the Tag Manager data layer held by
 * TagManagerWrapper. Each public event method picks a fixed category and usually a fixed action,
 * then forwards a label (and sometimes a number) to one of two private sendEvent overloads. Those
 * overloads build a map under the eventCategory, eventAction, eventLabel and eventValue keys and
 * push it as a "sendEvent" event. Each push is skipped while TagManagerWrapper has no data layer,
 * so events fired before it is set are dropped rather than queued.
 */
package com.tellato.android.common.gtm.analytics;

import com.tellato.android.common.gtm.TagManagerWrapper;
import com.google.android.gms.tagmanager.DataLayer;

public class EventTrackingWrapper {
    private static final String TAG = "EventTrackingWrapper";

    // Ads labels
    public static final String LABEL_ADS_ADMOB = "AdMob";
    /**
     * Public label constants for callers to pass as adNetworkLabel to the external-ad methods;
     * nothing inside this class reads them.
     */
    public static final String LABEL_ADS_CHARTBOOST = "Chartboost";
    public static final String LABEL_ADS_MOBILECORE = "MobileCore";
    public static final String LABEL_ADS_STARTAPP = "StartApp";
    public static final String LABEL_ADS_VUNGLE = "Vungle";

    // Data layer keys
    private static final String LABEL_NAME_CATEGORY = "eventCategory";
    /**
     * Keys under which sendEvent stores its arguments in the pushed map; the loaded container has
     * to read these same keys to see the values.
     */
    private static final String LABEL_NAME_ACTION = "eventAction";
    private static final String LABEL_NAME_LABEL = "eventLabel";
    private static final String LABEL_NAME_VALUE = "eventValue";

    // App functionality
    private static final String CATEGORY_FUNCTIONALITY = "Functionality";
    private static final String ACTION_FUNC_BUTTON_CLICK = "ButtonClicked";

    // Advertisement external
    private static final String CATEGORY_ADS_EXTERNAL = "AdsExternal";
    private static final String ACTION_ADS_VIEW = "View";
    private static final String ACTION_ADS_CLICK = "Click";
    private static final String ACTION_ADS_INSTALL = "Install";

    // Advertisement our cross
    private static final String CATEGORY_ADS_OUR_CROSS = "AdsOurCross";
    private static final String CATEGORY_ADS_OUR_BUTTON = "AdsOurButton";

    /**
     * Pushes an "openScreen" event whose map carries the name under "screenName"; nothing is sent
     * if the data layer is not available yet.
     */
    public static void sendScreen(String screenName) {
        if (TagManagerWrapper.getDataLayer() != null) {
            TagManagerWrapper.getDataLayer().pushEvent("openScreen",
                    DataLayer.mapOf("screenName", screenName));
        }
    }

    // Functionality
    public static void sendEventFunctionalityButtonClick(String buttonName) {
        sendEvent(CATEGORY_FUNCTIONALITY, ACTION_FUNC_BUTTON_CLICK, buttonName);
    }

    /**
     * Here the caller's name becomes the action instead of a fixed one, so each functionality
     * shows up as its own action within the Functionality category.
     */
    public static void sendEventFunctionality(String functionalityName, String functionalityDetils) {
        sendEvent(CATEGORY_FUNCTIONALITY, functionalityName, functionalityDetils);
    }

    // Advertisement external
    public static void sendEventAdExternalView(String adNetworkLabel) {
        sendEvent(CATEGORY_ADS_EXTERNAL, ACTION_ADS_VIEW, adNetworkLabel);
    }

    /**
     * Same view event as the one-argument overload, plus a number stored under eventValue.
     */
    public static void sendEventAdExternalView(String adNetworkLabel, Integer value) {
        sendEvent(CATEGORY_ADS_EXTERNAL, ACTION_ADS_VIEW, adNetworkLabel, value);
    }

    public static void sendEventAdExternalClick(String adNetworkLabel) {
        sendEvent(CATEGORY_ADS_EXTERNAL, ACTION_ADS_CLICK, adNetworkLabel);
    }

    public static void sendEventAdExternalInstall(String adNetworkLabel) {
        sendEvent(CATEGORY_ADS_EXTERNAL, ACTION_ADS_INSTALL, adNetworkLabel);
    }

    // Advertisement our cross
    public static void sendEventAdOurCrossView(String adLabel) {
        sendEvent(CATEGORY_ADS_OUR_CROSS, ACTION_ADS_VIEW, adLabel);
    }

    public static void sendEventAdOurCrossClick(String adLabel) {
        sendEvent(CATEGORY_ADS_OUR_CROSS, ACTION_ADS_CLICK, adLabel);
    }

    /**
     * Uses its own category, so button clicks are reported apart from cross-promotion clicks even
     * when the label is the same.
     */
    public static void sendEventAdOurButtonClick(String adLabel) {
        sendEvent(CATEGORY_ADS_OUR_BUTTON, ACTION_ADS_CLICK, adLabel);
    }

    public static void sendEventAdOurCrossInstall(String adLabel) {
        sendEvent(CATEGORY_ADS_OUR_CROSS, ACTION_ADS_INSTALL, adLabel);
    }

    /**
     * Four-key variant, used only by the view overload that takes a value; the Integer is put into
     * the map unchanged.
     */
    private static void sendEvent(String category, String action, String label, Integer value) {
        if (TagManagerWrapper.getDataLayer() != null) {
            TagManagerWrapper.getDataLayer().pushEvent("sendEvent", DataLayer.mapOf(
                   LABEL_NAME_CATEGORY, category,
                   LABEL_NAME_ACTION, action,
                   LABEL_NAME_LABEL, label,
                   LABEL_NAME_VALUE, value));
        }
    }

    /**
     * Three-key variant used by most public methods; no eventValue key is included in the map.
     */
    private static void sendEvent(String category, String action, String label) {
        if (TagManagerWrapper.getDataLayer() != null) {
            TagManagerWrapper.getDataLayer().pushEvent("sendEvent", DataLayer.mapOf(
                    LABEL_NAME_CATEGORY, category,
                    LABEL_NAME_ACTION, action,
                    LABEL_NAME_LABEL, label)
            );
        }
    }
}
