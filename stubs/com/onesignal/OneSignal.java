// Stand-in for the OneSignal push SDK's OneSignal class: no network, no push service. It keeps the
// opened-notification handler registered through startInit(...).init() and the tags sent, so that
// the host (a test, the launcher) can read the tags and deliver an opened notification.
package com.onesignal;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignal {

    private static NotificationOpenedHandler openedHandler;

    private static JSONObject tags = new JSONObject();

    private static final List<JSONObject> sentTags = new ArrayList<JSONObject>();

    /**
     * Receives the notifications the user opens.
     */
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    /**
     * Collects the settings of startInit; init registers them.
     */
    public static class Builder {
        private NotificationOpenedHandler handler;

        Builder() {
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        /**
         * Registers the handler, replacing the one of an earlier init.
         */
        public void init() {
            synchronized (OneSignal.class) {
                openedHandler = handler;
            }
        }
    }

    /**
     * The context is ignored, and init registers only the handler; nothing subscribes the device
     * to push.
     */
    public static Builder startInit(Context context) {
        return new Builder();
    }

    /**
     * Merges the keys into the tags kept so far and records this call's tags. Values are kept as
     * sent, an empty value too (the real service deletes such a tag).
     */
    public static synchronized void sendTags(JSONObject keyValues) {
        if (keyValues == null)
            return;
        JSONObject sent = new JSONObject();
        Iterator<String> keys = keyValues.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Object value = keyValues.get(key);
                tags.put(key, value);
                sent.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sentTags.add(sent);
    }

    /**
     * Host side: a copy of all tags sent so far, merged, later values winning.
     */
    public static synchronized JSONObject getTags() {
        try {
            return new JSONObject(tags.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Host side: the tags of each sendTags call, oldest first.
     */
    public static synchronized List<JSONObject> getSentTags() {
        return new ArrayList<JSONObject>(sentTags);
    }

    /**
     * Host side: the handler registered by init, or null.
     */
    public static synchronized NotificationOpenedHandler getNotificationOpenedHandler() {
        return openedHandler;
    }

    /**
     * Host side: delivers a notification that the user opened, with the given additional data
     * (may be null), to the registered handler on the calling thread. Returns false when no
     * handler is registered.
     */
    public static boolean openNotification(JSONObject additionalData) {
        NotificationOpenedHandler handler = getNotificationOpenedHandler();
        if (handler == null)
            return false;
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.additionalData = additionalData;
        OSNotification notification = new OSNotification();
        notification.payload = payload;
        OSNotificationAction action = new OSNotificationAction();
        action.type = OSNotificationAction.ActionType.Opened;
        handler.notificationOpened(new OSNotificationOpenResult(notification, action));
        return true;
    }

    /**
     * Host side: forgets the handler and the tags, e.g. between tests.
     */
    public static synchronized void reset() {
        openedHandler = null;
        tags = new JSONObject();
        sentTags.clear();
    }
}
