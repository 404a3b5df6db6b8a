/*
 * Immutable value that pairs a notification id, a notification and a foreground service type.
 * Equality, hashing and the text form are all built from these three fields.
 */
package unnamed;

import android.app.Notification;

public final class ForegroundInfo {
    public final int notificationId;
    public final Notification notification;
    public final int foregroundServiceType;

    public ForegroundInfo(int notificationId, Notification notification, int foregroundServiceType) {
        this.notificationId = notificationId;
        this.notification = notification;
        this.foregroundServiceType = foregroundServiceType;
    }

    public int getForegroundServiceType() {
        return this.foregroundServiceType;
    }

    public Notification getNotification() {
        return this.notification;
    }

    public int getNotificationId() {
        return this.notificationId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null) {
            // Compares exact classes, so an instance of a subclass never equals a ForegroundInfo,
            // even with the same fields.
            if (ForegroundInfo.class != o.getClass()) {
                return false;
            } else {
                ForegroundInfo other = (ForegroundInfo) o;
                // Checks the two int fields first, so the notification comparison runs only when
                // both ints match.
                if (this.notificationId != other.notificationId) {
                    return false;
                } else if (this.foregroundServiceType != other.foregroundServiceType) {
                    return false;
                } else {
                    return this.notification.equals(other.notification);
                }
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination. For example, id 1 and type 2 give (1*31+2)*31 =
        // 1023, plus the notification's hash.
        return (this.notificationId * 31 + this.foregroundServiceType) * 31 + this.notification.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ForegroundInfo{");
        // Labels use m-prefixed names, which differ from the field names.
        builder.append("mNotificationId=");
        builder.append(this.notificationId);
        builder.append(", mForegroundServiceType=");
        builder.append(this.foregroundServiceType);
        builder.append(", mNotification=");
        builder.append(this.notification);
        builder.append('}');
        return builder.toString();
    }
}
