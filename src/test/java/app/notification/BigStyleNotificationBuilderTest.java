/*
 * Robolectric test for BigStyleNotificationBuilder. It applies the expanded content for styles 0,
 * 1 and 2 to a fresh Notification, inflates the collapsed or expanded RemoteViews, and checks
 * which views are visible and what text they show. The message uses a picture style whose image
 * URLs point to a small PNG written to a temporary file.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.notification.model.AdvertisementOption;
import com.meizu.cloud.pushsdk.notification.model.NotificationStyle;
import com.meizu.cloud.pushsdk.notification.model.styleenum.InnerStyleLayout;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BigStyleNotificationBuilderTest {
  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * build creates a new Notification on each call, so the results of different styles never mix.
   */
  private View build(int style, MessageV3 message, boolean big) {
    Notification notification = new Notification();
    // An explicit FLAG_IMMUTABLE is needed because recent Android versions reject PendingIntents
    // that state no mutability.
    PendingIntent close = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
    new BigStyleNotificationBuilder(context, new PushNotificationBuilder(), style).applyExpandedContent(notification, message, close);
    // RemoteViews.apply inflates the layout into a real View tree, using the FrameLayout as the
    // parent for layout parameters.
    return (big ? notification.bigContentView : notification.contentView).apply(context, new FrameLayout(context));
  }

  /**
   * Views are looked up by resource name through getIdentifier, so the test depends on the layout
   * ids, not on generated R fields.
   */
  private int visibility(View root, String id) {
    return root.findViewById(context.getResources().getIdentifier(id, "id", context.getPackageName())).getVisibility();
  }

  private String text(View root, String id) {
    return ((TextView) root.findViewById(context.getResources().getIdentifier(id, "id", context.getPackageName()))).getText().toString();
  }

  // The header shows the app's icon from the manifest.
  private void assertHeaderIcon(View root) {
    assertNotNull(((ImageView) root.findViewById(context.getResources().getIdentifier("push_big_notification_icon", "id", context.getPackageName()))).getDrawable());
  }

  @Test
  public void threeStylesBuildTheirExpandedViews() throws Exception {
    // The bitmap is only 8 by 4 pixels, which is enough for the image loading to succeed from a
    // file URI.
    File png = File.createTempFile("banner", ".png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    String url = png.toURI().toString();
    // The same file URL is used for both image fields of the style, and the long text goes into
    // the last field.
    NotificationStyle pic = new NotificationStyle(InnerStyleLayout.EXPANDABLE_PIC.getCode(), url, url, "long text");
    MessageV3 message = new MessageV3("Title", "Content", pic, new AdvertisementOption("com.example.ad"));

    // In style 0 the collapsed view shows only the banner and hides the expanded picture area.
    View banner = build(0, message, false);
    assertEquals(View.VISIBLE, visibility(banner, "push_pure_bigview_banner"));
    assertEquals(View.GONE, visibility(banner, "push_pure_bigview_expanded"));
    // In the expanded view of style 0 the visibility is reversed: the expanded area is visible,
    // the banner is hidden and the close button is shown.
    View expanded = build(0, message, true);
    assertEquals(View.VISIBLE, visibility(expanded, "push_pure_bigview_expanded"));
    assertEquals(View.GONE, visibility(expanded, "push_pure_bigview_banner"));
    assertEquals(View.VISIBLE, visibility(expanded, "push_pure_close"));

    // Style 1 fills the header title and content from the message and shows the default big image
    // view.
    View image = build(1, message, true);
    assertEquals("Title", text(image, "push_big_notification_title"));
    assertEquals("Content", text(image, "push_big_notification_content"));
    assertEquals(View.VISIBLE, visibility(image, "push_big_bigview_defaultView"));
    assertHeaderIcon(image);

    // Style 2 puts the style's long text, not the message content, into the big text view.
    View bigText = build(2, message, true);
    assertEquals("Title", text(bigText, "push_big_notification_title"));
    assertEquals("long text", text(bigText, "push_big_bigtext_defaultView"));
    assertEquals(View.VISIBLE, visibility(bigText, "push_big_bigtext_defaultView"));
    assertHeaderIcon(bigText);
  }
}
