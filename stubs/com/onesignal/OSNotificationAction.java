// Stand-in for the OneSignal push SDK's OSNotificationAction: the kind of action that opened a
// notification.
package com.onesignal;

public class OSNotificationAction {

    /**
     * Opened: the notification itself was tapped.
     */
    public enum ActionType {
        /**
         * The SDK also has ActionTaken.
         */
        Opened
    }

    public ActionType type;
}
