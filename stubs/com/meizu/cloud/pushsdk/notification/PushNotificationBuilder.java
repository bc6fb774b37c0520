// Stands in for the Meizu push SDK's notification settings of an app: whether images are loaded.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
    private boolean imageLoadDisabled;

    public boolean isImageLoadDisabled() {
        return imageLoadDisabled;
    }

    public void setImageLoadDisabled(boolean imageLoadDisabled) {
        this.imageLoadDisabled = imageLoadDisabled;
    }
}
