/*
 * Checks whether this device's ANDROID_ID is on the TestDevices.CM_TEST_DEVICES list, and handles
 * install referrer strings. testDownloadRefferal splits a referrer into utm_source, utm_campaign
 * and utm_content. When the referrer contains utm_source=CM, it fills an AppClickRequest, logs a
 * cross-promo referral and starts a SendReferralTask. Every non-null referrer also produces an
 * install-referral event and debug logs.
 */
package com.tellato.android.common.tools;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.appspot.cross_promotions.crosspromo.model.AppClickRequest;
import com.tellato.android.ads.CCLog;
import com.tellato.android.ads.TestDevices;
import com.tellato.android.crosspromo.SendReferralTask;

public final class CMTools {

    private CMTools() {
    }

    /**
     * A null ANDROID_ID counts as not a test device.
     */
    public static boolean isCMTestDevice(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        boolean ret = false;
        if (android_id != null) {
            ret = TestDevices.CM_TEST_DEVICES.contains(android_id);
        }
        Log.d("CMTools", "CM test device: " + ret);
        return ret;
    }


    /**
     * Returns the application package name
     *
     * @param context
     * @return <code>String</code>
     */
    public static String getApplicationPackageName(Context context) {

        // Falls back to the literal string "null", not a null reference, so callers can
        // concatenate or send it without checking.
        String packName = "null";
        try {
            packName = context.getPackageName();
        } catch (Exception e) {
        }
        return packName;
    }

    /**
     * Test download refferal
     *
     * @param referrer
     * @param context
     */
    public static void testDownloadRefferal(String referrer, Context context) {

        AppClickRequest referralRequest = new AppClickRequest();

        if (referrer != null) {
            String utm_source = "null";
            String utm_campaign = "null";
            String utm_content = "null";
            String app_name = getApplicationPackageName(context);

            // The -1 limit keeps trailing empty parts. Example:
            // "utm_source=CM&utm_campaign=game&utm_content=k1" gives source CM, campaign game and
            // content k1. A missing parameter stays "null", and a later part with the same key
            // overwrites an earlier one.
            String[] parts = referrer.split("&", -1);
            for (String part : parts) {

                if (part.contains("utm_source=")) {
                    utm_source = part.replace("utm_source=", "");
                }

                if (part.contains("utm_campaign=")) {
                    utm_campaign = part.replace("utm_campaign=", "");
                }

                if (part.contains("utm_content=")) {
                    utm_content = part.replace("utm_content=", "");
                }
            }

            // Matches a substring of the whole referrer, so a source such as "CMX" qualifies too.
            if (referrer.contains("utm_source=CM")) {

                referralRequest.setAppName(app_name);
                referralRequest.setClickedAppName(utm_campaign);
                referralRequest.setCrossPromoKeyString(utm_content);

                // Log referral event
                Anayltics.logCrossPromoReferral(context, utm_campaign);

                // Send event to backend
                SendReferralTask referralTask = new SendReferralTask(context, referralRequest);
                referralTask.execute();

            }

            // Log event
            Anayltics.logInstallReferral(context, utm_source);

            CCLog.i("Referral utm_source: " + utm_source);
            CCLog.i("Referral utm_campaign: " + utm_campaign);
            CCLog.i("Referral utm_content: " + utm_content);
            CCLog.i("Referral app_name: " + app_name);
        }
    }
}
