// Stands in for the Meizu push SDK's notification style: inner style code, banner and expandable
// image addresses, expandable text.
package com.meizu.cloud.pushsdk.notification.model;

public class NotificationStyle {
    private final int innerStyle;
    private final String bannerImageUrl;
    private final String expandableImageUrl;
    private final String expandableText;

    public NotificationStyle(int innerStyle, String bannerImageUrl, String expandableImageUrl, String expandableText) {
        this.innerStyle = innerStyle;
        this.bannerImageUrl = bannerImageUrl;
        this.expandableImageUrl = expandableImageUrl;
        this.expandableText = expandableText;
    }

    public int getInnerStyle() {
        return innerStyle;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public String getExpandableImageUrl() {
        return expandableImageUrl;
    }

    public String getExpandableText() {
        return expandableText;
    }
}
