/*
 * Builds the expanded and collapsed views of a push notification in one of three layouts, chosen
 * by style: a banner picture, a big image, or big text. Every branch does work only when
 * MinSdkChecker.isSupportNotificationBuild() is true. Each branch inflates RemoteViews from
 * resource names looked up at runtime, fills them from the MessageV3, and assigns them to
 * contentView and/or bigContentView on the given Notification. Images come from BitmapLoader, and
 * image views are skipped or hidden when isImageLoadDisabled() is true or no bitmap comes back.
 */
package app.notification;

import app.obvilix.PushResources;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.notification.model.styleenum.InnerStyleLayout;
import com.meizu.cloud.pushsdk.util.MinSdkChecker;

import layouts.PureBigViewLayout;

import resources.ResourceUtils;

public final class BigStyleNotificationBuilder extends BaseNotificationBuilder {
    // 0: pure banner/picture view, 1: big image view, otherwise: big text view.
    public final int style;

    /**
     * Passes the fixed value 2 to the base builder; style is kept for the branch choice in
     * applyExpandedContent.
     */
    public BigStyleNotificationBuilder(Context context, PushNotificationBuilder pushNotificationBuilder, int style) {
        super(context, pushNotificationBuilder, 2);
        this.style = style;
    }

    /**
     * Mutates the notification in place and returns nothing; when the SDK check fails, no branch
     * touches the notification.
     */
    @Override
    public final void applyExpandedContent(Notification notification, MessageV3 messageV3, PendingIntent pendingIntent) {
        switch (style) {
            case 0:
                Context context = this.context;
                if (MinSdkChecker.isSupportNotificationBuild()) {
                    // The banner is fetched first. The collapsed view is built only if image
                    // loading is enabled and a bitmap came back; otherwise contentView is left as
                    // it was.
                    Bitmap bannerBitmap = BitmapLoader.load(messageV3.getNotificationStyle().getBannerImageUrl());
                    if (!isImageLoadDisabled() && bannerBitmap != null) {
                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), PureBigViewLayout.getLayoutId(context));
                        remoteViews.setImageViewBitmap(ResourceUtils.getResourceId(context, context, "push_pure_bigview_banner", "id"), bannerBitmap);
                        // getClass() only dereferences the PushResources instance, so a null from
                        // get throws NullPointerException before the identifier lookup; the same
                        // pattern repeats below.
                        PushResources.get(context).getClass();
                        int expandedId = PushResources.getIdentifier(context, "push_pure_bigview_expanded", "id");
                        // The collapsed view hides the expanded slot and shows the banner.
                        remoteViews.setViewVisibility(expandedId, View.GONE);
                        PushResources.get(context).getClass();
                        int bannerId = PushResources.getIdentifier(context, "push_pure_bigview_banner", "id");
                        remoteViews.setViewVisibility(bannerId, View.VISIBLE);
                        notification.contentView = remoteViews;
                        // The expanded picture is added only for the EXPANDABLE_PIC inner style;
                        // any other inner style keeps just the collapsed banner.
                        if (messageV3.getNotificationStyle().getInnerStyle() == InnerStyleLayout.EXPANDABLE_PIC.getCode()) {
                            Bitmap expandedBitmap = BitmapLoader.load(messageV3.getNotificationStyle().getExpandableImageUrl());
                            if (!isImageLoadDisabled() && expandedBitmap != null) {
                                // Uses the same layout as the collapsed view with the visibilities
                                // swapped: the expanded image is shown and the banner is hidden.
                                RemoteViews expandedViews = new RemoteViews(context.getPackageName(), PureBigViewLayout.getLayoutId(context));
                                expandedViews.setImageViewBitmap(ResourceUtils.getResourceId(context, context, "push_pure_bigview_expanded", "id"), expandedBitmap);
                                PushResources.get(context).getClass();
                                expandedViews.setViewVisibility(PushResources.getIdentifier(context, "push_pure_bigview_expanded", "id"), View.VISIBLE);
                                PushResources.get(context).getClass();
                                expandedViews.setViewVisibility(PushResources.getIdentifier(context, "push_pure_bigview_banner", "id"), View.GONE);
                                notification.bigContentView = expandedViews;
                                // The close control is shown and wired to pendingIntent only when
                                // an advertisement option names a non-empty install package.
                                if (messageV3.getAdvertisementOption() != null && !TextUtils.isEmpty(messageV3.getAdvertisementOption().getAdInstallPackage())) {
                                    expandedViews.setViewVisibility(ResourceUtils.getResourceId(context, context, "push_pure_close", "id"), View.VISIBLE);
                                    PushResources.get(context).getClass();
                                    expandedViews.setOnClickPendingIntent(PushResources.getIdentifier(context, "push_pure_close", "id"), pendingIntent);
                                }
                            }
                        }
                    }
                }
                return;
            case 1:
                Context context2 = this.context;
                if (MinSdkChecker.isSupportNotificationBuild()) {
                    // Big-image layout: title, content, and the current time pushed into the date
                    // view through its setTime method.
                    RemoteViews bigImageViews = new RemoteViews(context2.getPackageName(), ResourceUtils.getResourceId(context2, context2, "push_expandable_big_image_notification", "layout"));
                    bigImageViews.setTextViewText(ResourceUtils.getResourceId(context2, context2, "push_big_notification_title", "id"), messageV3.getTitle());
                    PushResources.get(context2).getClass();
                    int contentId = PushResources.getIdentifier(context2, "push_big_notification_content", "id");
                    bigImageViews.setTextViewText(contentId, messageV3.getContent());
                    PushResources.get(context2).getClass();
                    bigImageViews.setLong(PushResources.getIdentifier(context2, "push_big_notification_date", "id"), "setTime", System.currentTimeMillis());
                    // applyBaseViews from the base builder fills the parts this layout shares with
                    // the others, after the texts above are set.
                    applyBaseViews(bigImageViews, messageV3);
                    // With no notification style, or with image loading disabled, the image view
                    // keeps the visibility it has in the layout.
                    if (messageV3.getNotificationStyle() != null && !isImageLoadDisabled()) {
                        // An empty URL or a failed load hides the image view. For example, a
                        // non-empty URL whose load returns null takes the inner else and sets
                        // GONE.
                        if (!TextUtils.isEmpty(messageV3.getNotificationStyle().getExpandableImageUrl())) {
                            Bitmap expandableBitmap = BitmapLoader.load(messageV3.getNotificationStyle().getExpandableImageUrl());
                            if (expandableBitmap != null) {
                                bigImageViews.setViewVisibility(ResourceUtils.getResourceId(context2, context2, "push_big_bigview_defaultView", "id"), View.VISIBLE);
                                PushResources.get(context2).getClass();
                                bigImageViews.setImageViewBitmap(PushResources.getIdentifier(context2, "push_big_bigview_defaultView", "id"), expandableBitmap);
                            } else {
                                bigImageViews.setViewVisibility(ResourceUtils.getResourceId(context2, context2, "push_big_bigview_defaultView", "id"), View.GONE);
                            }
                        } else {
                            bigImageViews.setViewVisibility(ResourceUtils.getResourceId(context2, context2, "push_big_bigview_defaultView", "id"), View.GONE);
                        }
                    }
                    // bigContentView is assigned whether or not an image ended up visible.
                    notification.bigContentView = bigImageViews;
                }
                return;
            default:
                Context context3 = this.context;
                if (MinSdkChecker.isSupportNotificationBuild()) {
                    // Big-text layout. Unlike style 1, this branch sets no content text itself; it
                    // sets only the title and date before applyBaseViews.
                    RemoteViews bigTextViews = new RemoteViews(context3.getPackageName(), ResourceUtils.getResourceId(context3, context3, "push_expandable_big_text_notification", "layout"));
                    bigTextViews.setTextViewText(ResourceUtils.getResourceId(context3, context3, "push_big_notification_title", "id"), messageV3.getTitle());
                    PushResources.get(context3).getClass();
                    bigTextViews.setLong(PushResources.getIdentifier(context3, "push_big_notification_date", "id"), "setTime", System.currentTimeMillis());
                    applyBaseViews(bigTextViews, messageV3);
                    // The expandable text is shown only when it is non-empty; otherwise that view
                    // keeps its visibility from the layout.
                    if (messageV3.getNotificationStyle() != null && !TextUtils.isEmpty(messageV3.getNotificationStyle().getExpandableText())) {
                        bigTextViews.setViewVisibility(ResourceUtils.getResourceId(context3, context3, "push_big_bigtext_defaultView", "id"), View.VISIBLE);
                        PushResources.get(context3).getClass();
                        bigTextViews.setTextViewText(PushResources.getIdentifier(context3, "push_big_bigtext_defaultView", "id"), messageV3.getNotificationStyle().getExpandableText());
                    }
                    notification.bigContentView = bigTextViews;
                }
                return;
        }
    }
}
