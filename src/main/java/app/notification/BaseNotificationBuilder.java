/*
 * Holds the context and optional push builder that the concrete notification styles share.
 * Subclasses fill in the expanded content and can call applyBaseViews for the common header icon.
 */
package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;

import resources.ResourceUtils;

/** Base of the push notification builders: settings, image switch and the views all styles share. */
public abstract class BaseNotificationBuilder {
    public final Context context;
    public final PushNotificationBuilder pushNotificationBuilder;
    public final int kind;

    public BaseNotificationBuilder(Context context, PushNotificationBuilder pushNotificationBuilder, int kind) {
        this.context = context;
        this.pushNotificationBuilder = pushNotificationBuilder;
        this.kind = kind;
    }

    public abstract void applyExpandedContent(Notification notification, MessageV3 messageV3, PendingIntent pendingIntent);

    public boolean isImageLoadDisabled() {
        // Without a push builder, image loading counts as enabled.
        return pushNotificationBuilder != null && pushNotificationBuilder.isImageLoadDisabled();
    }

    /** Shows the app's icon in the expanded view's header. */
    public void applyBaseViews(RemoteViews remoteViews, MessageV3 messageV3) {
        // The header view's id is looked up by name at run time, and its image is set to the
        // application's own icon resource.
        remoteViews.setImageViewResource(ResourceUtils.getResourceId(context, context, "push_big_notification_icon", "id"), context.getApplicationInfo().icon);
    }
}
