// Stands in for the media library's format builder.
package media;

import java.util.List;

/**
 * Fields are set directly here, not through media3's Format.Builder setters, and build copies only
 * these seven.
 */
public final class FormatBuilder {
    public String id;
    public String containerMimeType;
    public String sampleMimeType;
    public int selectionFlags;
    public String language;
    public int accessibilityChannel;
    public List<byte[]> initializationData;

    public Format build() {
        Format format = new Format();
        format.id = id;
        format.containerMimeType = containerMimeType;
        format.sampleMimeType = sampleMimeType;
        format.selectionFlags = selectionFlags;
        format.language = language;
        format.accessibilityChannel = accessibilityChannel;
        format.initializationData = initializationData;
        return format;
    }
}
