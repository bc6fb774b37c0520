// Stand-in for the Dart side's web view (the Flutter web view plugin's platform view): a WebView that
// lays out like a plain view and reports a page as tall as itself, since Robolectric renders no page.
package host;

import android.content.Context;
import android.webkit.WebView;

public class PageWebView extends WebView {
    public PageWebView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return new PrivateAccess().super_setFrame(left, top, right, bottom);
    }

    @Override
    public float getScale() {
        return getResources().getDisplayMetrics().density;
    }

    @Override
    public int getContentHeight() {
        return (int) (getHeight() / getScale());
    }
}
