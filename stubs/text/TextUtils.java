// Renamed kotlin.text helpers: hands on to kotlin-stdlib.
package text;

import kotlin.text.StringsKt;

public final class TextUtils {
    private TextUtils() {
    }

    public static String replace(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }
}
