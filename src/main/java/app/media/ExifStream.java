package app.media;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A buffered stream of image bytes for the Exif reader.
 */
public class ExifStream extends BufferedInputStream {
    public ExifStream(InputStream in) {
        super(in);
    }
}
