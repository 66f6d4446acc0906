package com.tellato.android.messaging;

/**
 * Implemented by the messaging services. The broadcast they send has the action
 * "cm_messaging_action" and carries the message data (a HashMap) as "remote_message_data".
 */
public interface Const {
}
