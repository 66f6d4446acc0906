package com.tellato.android.messaging.domain;

import java.util.HashMap;

/**
 * A push message's data, as read by {@link PushDataParser}.
 */
public class PushData {

    public String title;
    public String body;
    public String key;
    public String thumbnail;
    public String hourFrom;
    public String hourTo;
    /** true when the payload's "testProd" is "true". */
    public boolean prodPush;
    /** The payload's "timestamp", 0 when missing or not a number. */
    public long timeStamp;
    /** The payload's "content" JSON object, null when missing. */
    public HashMap<String, String> content;
}
