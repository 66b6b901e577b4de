// Stand-in for the OneSignal push SDK's OSNotification: holds the payload only.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
