// Stands in for Tink's keyset-handle entry: one parsed key of a keyset.
package tinkcore;

import com.google.crypto.tink.Key;

public final class KeyEntry {
    public final Key key;

    public KeyEntry(Key key) {
        this.key = key;
    }
}
