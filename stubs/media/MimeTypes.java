// Stands in for the media library's MIME types: normalised to lower case.
package media;

import java.util.Locale;

public final class MimeTypes {
    private MimeTypes() {
    }

    public static String normalize(String mimeType) {
        return mimeType == null ? null : mimeType.toLowerCase(Locale.ROOT);
    }
}
