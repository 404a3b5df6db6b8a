// Stand-in for org.xms.f.messaging.RemoteMessage (push adapter layer): mirrors a push message's data and notification.
package org.xms.f.messaging;

import java.util.Collections;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data == null ? Collections.emptyMap() : data;
        this.notification = notification;
    }

    /** The data payload. */
    public Map<String, String> c() {
        return data;
    }

    /** The notification payload, or null. */
    public Notification d() {
        return notification;
    }

    /** The notification part; whoever builds the message sets the fields it has. */
    public static class Notification {
        public String title;
        public String body;
        public String channelId;
        public String color;
        public String sound;
        public boolean sticky;
        public boolean defaultLightSettings;
        public boolean defaultSound;
        public boolean defaultVibrateSettings;
        public int[] lightSettings;
        public long[] vibrateTimings;

        /** Body. */
        public String c() {
            return body;
        }

        /** Channel id. */
        public String d() {
            return channelId;
        }

        /** Colour, as #rrggbb. */
        public String e() {
            return color;
        }

        /** Whether to use the default lights. */
        public boolean f() {
            return defaultLightSettings;
        }

        /** Whether to use the default sound. */
        public boolean g() {
            return defaultSound;
        }

        /** Whether to use the default vibration. */
        public boolean h() {
            return defaultVibrateSettings;
        }

        /** Lights: argb, on ms, off ms. */
        public int[] i() {
            return lightSettings;
        }

        /** Sound. */
        public String j() {
            return sound;
        }

        /** Whether the notification stays when tapped. */
        public boolean k() {
            return sticky;
        }

        /** Title. */
        public String l() {
            return title;
        }

        /** Vibration pattern. */
        public long[] m() {
            return vibrateTimings;
        }
    }
}
