/*
 * Makes the cross-promo calls over HttpURLConnection and reports failure as a value rather than an
 * exception: for any thrown error get returns null and post returns false, so callers only check
 * the result. Both open their connection through open, which sets the method and the User-Agent
 * header. get reads the whole body, and post writes the JSON as UTF-8 and reads only the status.
 */
package com.tellato.android.crosspromo;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The cross-promo backend: ads per location (GET), clicks and referrals (POST of an
 * AppClickRequest as JSON). Blocking calls, for the tasks' background threads.
 */
final class CrossPromoApi {

    static final String URL_BASE = "http://api.crosspromo.example/api/";
    static final String URL_ADS = URL_BASE + "ads/";
    static final String URL_CLICK = URL_BASE + "click";
    static final String URL_REFERRAL = URL_BASE + "referral";

    private CrossPromoApi() {
    }

    /**
     * The response body, or null for a failed request or a status other than 200.
     */
    static String get(String url) {
        try {
            HttpURLConnection con = open(url, "GET");
            // getResponseCode sends the request; an unreachable host throws here and ends in the
            // catch.
            int responseCode = con.getResponseCode();
            Log.d("CrossPromo", "GET " + url + ": " + responseCode);
            // Only 200 passes; any other status, even 201 or 204, gives null just as a failure
            // does.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                con.disconnect();
                return null;
            }
            // The body is decoded as UTF-8, whatever charset the server declares.
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String inputLine;
            StringBuffer response = new StringBuffer();
            // readLine drops the line breaks, so a body of several lines comes back joined into
            // one.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            return response.toString();
        } catch (Exception e) {
            Log.w("CrossPromo", "GET " + url + " failed: " + e);
            return null;
        }
    }

    /**
     * Posts the JSON body; true for a 2xx answer.
     */
    static boolean post(String url, String json) {
        try {
            HttpURLConnection con = open(url, "POST");
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            con.setDoOutput(true);
            OutputStream out = con.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            int responseCode = con.getResponseCode();
            Log.d("CrossPromo", "POST " + url + ": " + responseCode);
            con.disconnect();
            // Integer division maps every code from 200 to 299 to 2: 201/100 = 2, but 304/100 = 3,
            // so only a 2xx code counts as success.
            return responseCode / 100 == 2;
        } catch (Exception e) {
            Log.w("CrossPromo", "POST " + url + " failed: " + e);
            return false;
        }
    }

    private static HttpURLConnection open(String url, String method) throws Exception {
        // openConnection does not connect yet; a malformed URL throws here, and get and post catch
        // it.
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod(method);
        // Every request sends this same fixed string as its User-Agent.
        con.setRequestProperty("User-Agent", "User-Agent");
        return con;
    }
}
