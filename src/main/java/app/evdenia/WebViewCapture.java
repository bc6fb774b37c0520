/*
 * Picks one WebView out of a view tree and renders it into a bitmap. findWebView gathers every
 * WebView below a root through collectWebViews and keeps those shown and larger than one pixel
 * each way. It then picks, in order: an exact decoded-URL match, a same last path segment under
 * the savings game folder, any view in that folder, or the only candidate. captureBitmap draws
 * either the visible viewport or the page height, capped by maxHeight and by a pixel budget. For a
 * tall page it scrolls the view slice by slice and restores the old scroll position afterward.
 */
package app.evdenia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import collections.CollectionUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;

import math.MathUtils;

import runtime.NullChecks;

import text.StringSearch;
import text.TextUtils;

/**
 * Renders a WebView into a Bitmap for the WebView capture method channel.
 */
public abstract class WebViewCapture {
  /**
   * Returns null only when the view has no width or height yet; otherwise the bitmap is at least
   * 1x1.
   */
  public static Bitmap captureBitmap(WebView webView, boolean fullPage, Double maxHeight) {
    int viewWidth = webView.getWidth();
    int viewHeight = webView.getHeight();
    if (viewWidth <= 0 || viewHeight <= 0) {
      return null;
    }
    // Content height comes in CSS pixels and is multiplied by the page scale to get view pixels,
    // e.g. 2000 at scale 2.5 gives 5000. The floor of 1 keeps an empty page at a positive height.
    float contentHeightCss = webView.getContentHeight();
    int contentHeightPx = MathUtils.roundToInt(webView.getScale() * contentHeightCss);
    if (contentHeightPx < 1) {
      contentHeightPx = 1;
    }
    Integer cssPixelH = null;
    if (maxHeight != null) {
      // maxHeight is in CSS pixels and uses the same scale, e.g. 1600 at scale 2.5 gives 4000. NaN
      // is rejected, and values beyond int range saturate at the int limits.
      double cssMax = maxHeight.doubleValue() * webView.getScale();
      if (Double.isNaN(cssMax)) {
        throw new IllegalArgumentException("Cannot round NaN value.");
      }
      cssPixelH = ((double) Integer.MAX_VALUE) < cssMax
          ? Integer.MAX_VALUE
          : ((double) Integer.MIN_VALUE) < cssMax
          ? (int) Math.round(cssMax)
          : Integer.MIN_VALUE;
    }
    // A missing, zero or negative cap is ignored; otherwise the smaller height wins, e.g. content
    // 5000 with cap 4000 gives 4000.
    int height = (cssPixelH != null && cssPixelH.intValue() > 0)
        ? Math.min(contentHeightPx, cssPixelH.intValue())
        : contentHeightPx;
    // Viewport-only capture ignores both the content height and maxHeight.
    if (!fullPage) {
      height = viewHeight;
    }
    Log.d("SavingsGameWebViewCap", "drawWebView: fullPage=" + fullPage + ", webView=" + viewWidth + "x" + viewHeight + ", nativeContentH=" + contentHeightPx + ", cssPixelH=" + cssPixelH + ", height=" + height);
    // Cap the bitmap area at 48M pixels (~192 MB at ARGB_8888) to avoid running out of memory.
    long heightLong = height;
    long viewWidthLong = viewWidth;
    // The product is taken in long so a tall page cannot overflow int. Above 48M pixels both sides
    // shrink by the square root of the ratio, e.g. 1080 x 60000 = 64.8M gives a scale of about
    // 0.861 and a bitmap of about 930 x 51640.
    float scale = (viewWidthLong * heightLong) <= 48000000 ? 1.0f : (float) Math.sqrt(((double) 48000000) / ((double) (viewWidthLong * heightLong)));
    int bitmapWidth = MathUtils.roundToInt(((float) viewWidth) * scale);
    int bitmapHeight = MathUtils.roundToInt(((float) height) * scale);
    // Rounding a tiny scale could give 0, and Bitmap.createBitmap rejects zero sizes.
    if (bitmapWidth < 1) {
      bitmapWidth = 1;
    }
    if (bitmapHeight < 1) {
      bitmapHeight = 1;
    }
    Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
    NullChecks.checkExpressionValue(bitmap, "createBitmap(...)");
    Canvas canvas = new Canvas(bitmap);
    // Any area the WebView does not paint stays clear.
    canvas.drawColor(Color.TRANSPARENT);
    // One draw is enough when the wanted height fits in the viewport; the canvas scale shrinks the
    // drawing to the bitmap size.
    if (!fullPage || height <= viewHeight) {
      canvas.scale(scale, scale);
      webView.draw(canvas);
    } else {
      // Scroll the WebView slice by slice and draw each slice into the tall
      // bitmap, then restore the original scroll position.
      int originalScrollX = webView.getScrollX();
      int originalScrollY = webView.getScrollY();
      // y-values must leave no gaps when iterating, but may overlap values.
      int maxY = height - viewHeight;
      if (maxY < 0) {
        maxY = 0;
      }
      try {
        int y = 0;
        while (true) {
          // Horizontal scroll is forced to 0, so every slice starts at the left edge.
          webView.scrollTo(0, y);
          // save and restore keep scale and translation from piling up across slices.
          canvas.save();
          canvas.scale(scale, scale);
          canvas.translate(0.0f, (float) y);
          webView.draw(canvas);
          canvas.restore();
          // The test comes after the draw so the slice at maxY is still drawn.
          if (y >= maxY) {
            break;
          }
          y = Math.min(y + viewHeight, maxY);
        }
      } finally {
        // Runs even if a draw throws, so the user's scroll position is put back.
        webView.scrollTo(originalScrollX, originalScrollY);
      }
    }
    return bitmap;
  }

  /**
   * Walks the tree depth first and appends in child order without clearing result. It does not
   * look inside a WebView's own children.
   */
  public static void collectWebViews(View start, ArrayList result) {
    if (start instanceof WebView) {
      result.add(start);
      return;
    }
    if (start instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) start;
      int childCount = viewGroup.getChildCount();
      for (int i = 0; i < childCount; i++) {
        View child = viewGroup.getChildAt(i);
        NullChecks.checkExpressionValue(child, "getChildAt(...)");
        collectWebViews(child, result);
      }
    }
  }

  /**
   * Returns null when no visible candidate exists, or when several exist and none matches. In each
   * stage the first match in tree order wins.
   */
  public static WebView findWebView(View root, String targetUrl) {
    ArrayList all = new ArrayList();
    collectWebViews(root, all);
    ArrayList candidates = new ArrayList();
    for (Object item : all) {
      WebView webView = (WebView) item;
      if (webView.isShown() && webView.getWidth() > 1 && webView.getHeight() > 1) {
        candidates.add(item);
      }
    }
    if (candidates.isEmpty()) {
      return null;
    }
    String decodedTarget;
    try {
      // If decoding fails, for example on a malformed % escape, only %20 is turned into a space.
      decodedTarget = URLDecoder.decode(targetUrl, "UTF-8");
      NullChecks.checkNotNull(decodedTarget);
    } catch (Exception e) {
      decodedTarget = TextUtils.replace(targetUrl, "%20", " ");
    }
    // An empty target skips both URL stages and goes straight to the folder check.
    if (decodedTarget.length() > 0) {
      // Exact match on the decoded URL.
      Object exactMatch = null;
      Iterator it = candidates.iterator();
      while (true) {
        if (!it.hasNext()) {
          break;
        }
        Object next = it.next();
        WebView w = (WebView) next;
        String url = w.getUrl();
        // A view that has not loaded a URL is treated as having an empty one.
        if (url == null) {
          url = "";
        }
        String decodedUrl;
        try {
          decodedUrl = URLDecoder.decode(url, "UTF-8");
          NullChecks.checkNotNull(decodedUrl);
        } catch (Exception e2) {
          decodedUrl = TextUtils.replace(url, "%20", " ");
        }
        if (decodedUrl.equals(decodedTarget)) {
          exactMatch = next;
          break;
        }
      }
      if (exactMatch != null) {
        return (WebView) exactMatch;
      }
      // Same last path segment under the savings game folder.
      Object lastSegmentMatch = null;
      it = candidates.iterator();
      while (true) {
        if (!it.hasNext()) {
          break;
        }
        Object next = it.next();
        WebView w = (WebView) next;
        String url = w.getUrl();
        if (url == null) {
          url = "";
        }
        // Both raw, undecoded URLs must contain the folder marker; then the parts after their last
        // '/' are compared.
        if (StringSearch.contains(url, "/savings_game_html/", false)) {
          if (StringSearch.contains(targetUrl, "/savings_game_html/", false)) {
            if (StringSearch.substringAfterLast(url, '/', url).equals(StringSearch.substringAfterLast(targetUrl, '/', targetUrl))) {
              lastSegmentMatch = next;
              break;
            }
          }
        }
      }
      if (lastSegmentMatch != null) {
        return (WebView) lastSegmentMatch;
      }
    }
    // Any WebView showing the savings game folder.
    Object anyInGameFolder = null;
    // This stage also runs when the target was empty or matched nothing above.
    Iterator it = candidates.iterator();
    while (true) {
      if (!it.hasNext()) {
        break;
      }
      Object next = it.next();
      WebView w = (WebView) next;
      String url = w.getUrl();
      if (url == null) {
        url = "";
      }
      if (StringSearch.contains(url, "/savings_game_html/", false)) {
        anyInGameFolder = next;
        break;
      }
    }
    if (anyInGameFolder != null) {
      return (WebView) anyInGameFolder;
    }
    // A lone visible WebView is returned even when its URL is unrelated.
    if (candidates.size() == 1) {
      return (WebView) CollectionUtils.single(candidates);
    }
    return null;
  }
}
