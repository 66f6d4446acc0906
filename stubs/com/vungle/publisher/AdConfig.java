/** Stand-in for the Vungle SDK's AdConfig, the settings of a play (not the real SDK). */
package com.vungle.publisher;

/**
 * The settings are only stored; VunglePub.playAd here ignores its AdConfig, unlike the real SDK.
 */
public class AdConfig {

    boolean soundEnabled;
    boolean backButtonImmediatelyEnabled;
    String incentivizedCancelDialogTitle;
    String incentivizedCancelDialogBodyText;
    String incentivizedCancelDialogCloseButtonText;
    String incentivizedCancelDialogKeepWatchingButtonText;

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
        backButtonImmediatelyEnabled = enabled;
    }

    public void setIncentivizedCancelDialogTitle(String text) {
        incentivizedCancelDialogTitle = text;
    }

    public void setIncentivizedCancelDialogBodyText(String text) {
        incentivizedCancelDialogBodyText = text;
    }

    public void setIncentivizedCancelDialogCloseButtonText(String text) {
        incentivizedCancelDialogCloseButtonText = text;
    }

    public void setIncentivizedCancelDialogKeepWatchingButtonText(String text) {
        incentivizedCancelDialogKeepWatchingButtonText = text;
    }
}
