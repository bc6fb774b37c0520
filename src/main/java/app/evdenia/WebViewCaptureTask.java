/*
 * Runnable that answers one method-channel capture request. It searches the whole window for the
 * target WebView, renders it with WebViewCapture.captureBitmap and replies with PNG bytes. A
 * missing view, a null bitmap and any exception all reply success(null) rather than an error, so
 * the caller must treat null as "no capture".
 */
package app.evdenia;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.dravomex.mwledgerly.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;

import runtime.NullChecks;

/**
 * Finds the target {@link WebView} under the activity's decor view and sends it
 * to the channel result as PNG bytes, or null when it is missing or the capture fails.
 */
public final class WebViewCaptureTask implements Runnable {
  public final MainActivity activity;
  public final String targetUrl;
  public final MethodChannel.Result result;
  public final boolean fullPage;
  public final Double maxHeight;

  public WebViewCaptureTask(MainActivity activity, String targetUrl, MethodChannel.Result result, boolean fullPage, Double maxHeight, Double cssWidth) {
    this.activity = activity;
    this.targetUrl = targetUrl;
    this.result = result;
    this.fullPage = fullPage;
    this.maxHeight = maxHeight;
  }

  @Override
  public final void run() {
    MainActivity activity = this.activity;
    String url = this.targetUrl;
    MethodChannel.Result result = this.result;
    boolean fullPage = this.fullPage;
    Double maxHeight = this.maxHeight;
    try {
      // The search starts at the decor view, so every WebView in the activity window is a
      // candidate.
      View root = activity.getWindow().getDecorView();
      NullChecks.checkExpressionValue(root, "getDecorView(...)");
      WebView webView = WebViewCapture.findWebView(root, url);
      if (webView == null) {
        Log.w("SavingsGameWebViewCap", "target WebView not found: ".concat(url));
        result.success(null);
        return;
      }
      // fullPage and maxHeight are passed through unchanged; a null maxHeight means no cap.
      Bitmap bitmap = WebViewCapture.captureBitmap(webView, fullPage, maxHeight);
      if (bitmap == null) {
        result.success(null);
        return;
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // PNG is lossless, so the quality value 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      // Frees the pixel memory before replying, which matters for tall captures; the bitmap can't
      // be used after this.
      bitmap.recycle();
      result.success(out.toByteArray());
    } catch (Exception e) {
      Log.e("SavingsGameWebViewCap", "capture failed", e);
      result.success(null);
    }
  }
}
