// Stands in for Tink's keyset utilities: the keyset's info summary (ids, types, status and
// prefixes, no key material).
package tinkcore;

import com.google.crypto.tink.proto.Keyset;
import com.google.crypto.tink.proto.KeysetInfo;

public final class KeysetUtil {
    private KeysetUtil() {
    }

    public static KeysetInfo getKeysetInfo(Keyset keyset) {
        KeysetInfo.Builder info = KeysetInfo.newBuilder().setPrimaryKeyId(keyset.getPrimaryKeyId());
        for (Keyset.Key key : keyset.getKeyList()) {
            info.addKeyInfo(KeysetInfo.KeyInfo.newBuilder().setTypeUrl(key.getKeyData().getTypeUrl())
                    .setStatus(key.getStatus()).setOutputPrefixType(key.getOutputPrefixType())
                    .setKeyId(key.getKeyId()).build());
        }
        return info.build();
    }
}
