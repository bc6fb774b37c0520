// Stands in for Tink's binary keyset reader: the stream the serialized keyset is read from.
package tinkcore;

import java.io.InputStream;

public final class KeysetReader {
    public final InputStream input;

    public KeysetReader(InputStream input) {
        this.input = input;
    }
}
