package com.tellato.android.ads;

/**
 * The outcome of a rewarded ad: success with the network's name and the amount earned, or failure
 * when nothing was shown or the view was not completed.
 */
public interface ActionAdRewardListener {
    void startActionSuccess(String currency, int amount);

    void startActionFailed();
}
