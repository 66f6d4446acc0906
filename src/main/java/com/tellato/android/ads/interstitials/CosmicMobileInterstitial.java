/*
 * Shows a full-screen cross-promotion offerwall in a dialog once an initial download of promoted
 * apps has finished. The constructor starts a DownloadAdsTask whose onAdLoaded callback sets
 * available. The three show methods check that flag and pass an optional ActionAdListener or
 * EndAdListener to showCosmicMobileAd. That method builds the dialog and starts a second download
 * to fill its list. When the user closes the dialog with its button or the back key, it runs
 * whichever listener it got.
 */
package com.tellato.android.ads.interstitials;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.ads.CCLog;
import com.tellato.android.ads.EndAdListener;
import com.tellato.android.cm_libs.R;
import com.tellato.android.crosspromo.AdLocations;
import com.tellato.android.crosspromo.AdsLoadedListener;
import com.tellato.android.crosspromo.DownloadAdsTask;
import com.tellato.android.crosspromo.OnCrossClickListener;
import com.tellato.android.crosspromo.OnCrossViewListener;
import com.tellato.android.crosspromo.domain.LinkedAd;

import java.util.List;

public class CosmicMobileInterstitial implements ShowInterstital, ShowInterstitalEnd, AdsLoadedListener {

    /**
     * Set once the constructor's download reports back and never cleared in this class, so after
     * the first load every show call proceeds.
     */
    boolean available = false;

    public CosmicMobileInterstitial(Context context) {
        DownloadAdsTask downloadAdsTask = new DownloadAdsTask(context, AdLocations.offerwall, this);
        downloadAdsTask.execute();
        CCLog.i("CosmicMobileInterstitial");
    }

    @Override
    public void onAdLoaded(List<LinkedAd> totalAds) {
        CCLog.i("CosmicMobileInterstitial loaded ads: " + totalAds.size());
        // Set regardless of the list size, so a result of zero ads also counts as available.
        available = true;
    }

    @Override
    public boolean isAvailable() {
        CCLog.i("CosmicMobileInterstitial available:" + available);
        return available;
    }

    @Override
    public boolean show(Activity ac) {
        CCLog.i("CosmicMobileInterstitial show interstitial: " + available);
        if(available) {
            showCosmicMobileAd(ac, null, null);
        }
        // Returns the flag, not whether a dialog appeared: showCosmicMobileAd draws nothing for a
        // null or finishing activity, yet this still returns true.
        return available;
    }

    @Override
    public boolean showEnd(Activity ac, final EndAdListener clickInterface) {
        CCLog.i("CosmicMobileInterstitial showEnd: " + available);
        boolean showed = false;
        if(available) {
            showCosmicMobileAd(ac,null, clickInterface);
            showed = true;
        }
        return showed;
    }

    @Override
    public boolean showWithAction(Activity ac, final ActionAdListener actionAdListener) {
        CCLog.i("CosmicMobileInterstitial showWithAction: " + available);
        boolean showed = false;
        if(available) {
            showCosmicMobileAd(ac, actionAdListener, null);
            showed = true;
        }
        return showed;
    }

    private void showCosmicMobileAd(Activity ac, final ActionAdListener actionAdListener, final EndAdListener endAdListener){
        // A dialog cannot be shown on a null or finishing activity, so in that case the method
        // does nothing and no listener is ever called.
        if(ac != null && !ac.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ac, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            LayoutInflater inflater = ac.getLayoutInflater();
            View view = inflater.inflate(R.layout.layout_crosspromo_ad, null);
            ListView listView = (ListView) view.findViewById(R.id.listViewFreeApps);
            Button button = (Button) view.findViewById(R.id.buttonCloseAds);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            // A second download, separate from the constructor's, loads the ads into this dialog's
            // list; its click and view listeners are empty.
            DownloadAdsTask downAdsTask = new DownloadAdsTask(listView, ac, AdLocations.offerwall);
            downAdsTask.setOnCrossClickListener(new OnCrossClickListener() {
                @Override
                public void onItemClick(LinkedAd linkedAd) {
                }
            });

            downAdsTask.setOnCrossViewListener(new OnCrossViewListener() {
                @Override
                public void onItemView(LinkedAd linkedAd) {

                }
            });
            downAdsTask.execute();


            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Runs the caller's listener before dismissing. At most one of the two
                    // listeners is non-null, because each caller passes null for the other.
                    if(actionAdListener != null) actionAdListener.startAction();
                    if(endAdListener != null) endAdListener.onClick();
                    dialog.dismiss();
                }
            });

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if(actionAdListener != null) actionAdListener.startAction();
                        if(endAdListener != null) endAdListener.onClick();
                        dialog.dismiss();
                    }
                    // Returning true consumes every key event, so the back key handled above is
                    // the only key that acts while the dialog is open.
                    return true;
                }
            });
            dialog.show();
        }
    }

}
