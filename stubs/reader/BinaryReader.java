// Stands in for the image header parser's reader over a stream.
package reader;

import java.io.IOException;

public interface BinaryReader {
    long skip(long count) throws IOException;

    short readU8() throws IOException;

    int readU16() throws IOException;

    int readFully(byte[] buffer, int length) throws IOException;
}
