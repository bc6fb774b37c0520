// Stands in for Glide's image header parser: type and EXIF orientation from a stream or buffer.
package headers;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import arraypools.ArrayPool;

public interface HeaderParser {
    ImageHeaderParser.ImageType getType(InputStream stream) throws IOException;

    ImageHeaderParser.ImageType getType(ByteBuffer buffer) throws IOException;

    int getOrientation(InputStream stream, ArrayPool arrayPool) throws IOException;

    int getOrientation(ByteBuffer buffer, ArrayPool arrayPool) throws IOException;
}
