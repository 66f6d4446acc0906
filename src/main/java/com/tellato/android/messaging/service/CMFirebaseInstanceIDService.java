/*
 * Reacts to a new Firebase token by always subscribing the device to its package topic. For debug
 * initialisation or one named installer, it also registers the token with a remote registry by
 * HTTP GET and subscribes to the custom topics. The last registered token is kept in default
 * shared preferences under "userToken", so registration runs only when the token changes. That
 * path needs CMMessaging to be initialised, because it reads the context and custom topics from
 * there.
 */
package com.tellato.android.messaging.service;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tellato.android.messaging.CMMessaging;
import com.tellato.android.messaging.Const;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CMFirebaseInstanceIDService extends FirebaseInstanceIdService implements Const {

    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("CMMessaging", "Refreshed token: " + refreshedToken);

        // Each application is subscribed to a topic named after its package
        String packageTopic = getApplicationContext().getPackageName().replaceAll("\\.", "_");
        // This runs before the initialisation check, so the package topic is subscribed even when
        // CMMessaging is not ready.
        FirebaseMessaging.getInstance().subscribeToTopic(packageTopic);
        Log.d("CMMessaging", "Subscribed to topic: " + packageTopic);

        if (CMMessaging.isInitialised()) {
            PackageManager packageManager = CMMessaging.getApplicationContext().getPackageManager();
            String installer = packageManager.getInstallerPackageName(CMMessaging.getApplicationContext().getPackageName());

            Log.d("CMMessaging", "package: " + CMMessaging.getApplicationContext().getPackageName() + "; installer: " + installer);

            // Only debug initialisation or that one installer package leads to registration. Other
            // installs stop after the package topic.
            if (CMMessaging.isInitialisedDebug() || "io.crash.air".equals(installer)) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

                // The text default "null" differs from any real token, so the first refresh always
                // registers.
                String lastToken = prefs.getString("userToken", "null");

                if (!lastToken.equals(refreshedToken)) {
                    Log.d("CMMessaging", "Registering new test device");

                    sendRegistrationToServer(refreshedToken, CMMessaging.getApplicationContext().getPackageName());

                    // The token is saved after the call whatever its outcome, because
                    // sendRegistrationToServer catches its own failures.
                    prefs.edit().putString("userToken", refreshedToken).apply();

                    String[] customTopics = CMMessaging.getCustomTopics();

                    if (customTopics != null && customTopics.length > 0) {
                        for (int i = 0; i < customTopics.length; i ++) {

                            String topic = customTopics[i];

                            // The registry gets the topic with its dots, while the Firebase
                            // subscription below uses the underscored form.
                            sendRegistrationToServer(refreshedToken, topic);

                            topic = topic.replaceAll("\\.", "_");

                            FirebaseMessaging.getInstance().subscribeToTopic(topic);
                            Log.d("CMMessaging", "Subscribed to custom topic: " + topic);
                        }
                    }
                }
            }
        }
    }


    /**
     * Puts topic and token into the request path as segments. getResponseCode sends the request,
     * and the body lines are joined without line breaks and logged. Any exception is printed and
     * swallowed, including the one getInputStream throws for an error status.
     */
    private void sendRegistrationToServer(String token, String topic) {
        try {
            String url = "https://api.push-registry.example/api/register/" + topic + "/" + token;

            URL requestUrl = new URL(url);
            HttpURLConnection con = (HttpURLConnection) requestUrl.openConnection();
            con.setRequestMethod("GET");
            //add request header
            con.setRequestProperty("User-Agent", "User-Agent");
            int responseCode = con.getResponseCode();
            Log.d("CMMessaging", "Sending 'GET' request to URL : " + url);
            Log.d("CMMessaging", "Response Code : " + responseCode);
            String inputLine;
            StringBuffer response = new StringBuffer();
            try (BufferedReader in =
                    new BufferedReader(new
                            InputStreamReader(con.getInputStream()))) {
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
            }
//print result
            Log.d("CMMessaging", response.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
