// Stands in for Glide's header-parser utilities: the first type any parser recognises.
package common;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import headers.HeaderParser;

public final class HeaderParsers {
    private HeaderParsers() {
    }

    public static ImageHeaderParser.ImageType getType(List<?> parsers, ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        for (Object parser : parsers) {
            try {
                // Elements must be this program's HeaderParser; Glide takes ImageHeaderParser
                // instances.
                ImageHeaderParser.ImageType type = ((HeaderParser) parser).getType(buffer);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                buffer.position(0);
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
