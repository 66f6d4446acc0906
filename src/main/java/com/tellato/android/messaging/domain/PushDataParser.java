/*
 * Builds one PushData from a push message's string data map in the constructor, and getValue
 * returns that same instance each time. Text fields are copied as they are, testProd becomes a
 * boolean, timestamp becomes a long, and content is parsed as a JSON object of string values.
 */
package com.tellato.android.messaging.domain;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses push notification data from the remote message data map.
 */
public class PushDataParser {

    PushData pushData = new PushData();

    public PushDataParser(Map<String, String> remoteMessage){
        pushData.title = remoteMessage.get("title");
        pushData.body = remoteMessage.get("body");
        pushData.key = remoteMessage.get("key");
        pushData.thumbnail = remoteMessage.get("thumbnail");
        pushData.hourFrom = remoteMessage.get("hourFrom");
        pushData.hourTo = remoteMessage.get("hourTo");
        // Boolean.valueOf gives true only for "true", ignoring case, so a missing key gives false.
        pushData.prodPush = Boolean.valueOf(remoteMessage.get("testProd"));

        try {
            // A missing or non-numeric timestamp throws NumberFormatException, which leaves 0.
            pushData.timeStamp = Long.valueOf(remoteMessage.get("timestamp"));
        } catch (NumberFormatException nfe){
            Log.d("CMMessaging", "error parsing timestamp", nfe);
            pushData.timeStamp = 0L;
        }

        Type type = new TypeToken<HashMap<String,String>>(){}.getType();
        HashMap<String,String> content = new Gson().fromJson(remoteMessage.get("content"), type);
        pushData.content = content;
    }

    public PushData getValue(){
        return pushData;
    }
}
