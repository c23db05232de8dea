/*
 * Wraps an EncodableRsaKey and hands out its bytes; each getKeyBytes call returns a fresh copy,
 * since encode clones the stored array.
 */
package cipher;

import crypto.keys.EncodableRsaKey;

/**
 * The key bytes of an EncodableRsaKey, taken through its encode().
 */
public class SeedKeyExtractor {

    public final EncodableRsaKey key;

    public SeedKeyExtractor(EncodableRsaKey key) {
        this.key = key;
    }

    public byte[] getKeyBytes() throws CloneNotSupportedException {
        return key.encode();
    }
}
