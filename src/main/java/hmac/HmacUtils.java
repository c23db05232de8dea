/*
 * Builds device-bound values from MACs. hmacPasswd Base64-encodes a MAC of sysInfo keyed by id,
 * and hmacSysInfo makes the same call. deriveKey uses such a value as the password that
 * PBE-decrypts a stored key.
 */
package hmac;

import app.crypto.CryptoUtils;
import util.Base64Codec;

/**
 * The device-bound HMAC-SHA1 values and key of the content client.
 */
public abstract class HmacUtils {

    /**
     * Base64 of HMAC-SHA1 keyed by id over sysInfo.
     */
    public static String hmacPasswd(String id, String sysInfo) {
        try {
            // getBytes uses the platform's default charset, so non-ASCII input can give a
            // different MAC on a different platform.
            return Base64Codec.encode(CryptoUtils._mac(id.getBytes(), sysInfo.getBytes()));
        } catch (Exception e) {
            throw new IllegalStateException("hmac failed: " + e, e);
        }
    }

    /**
     * Base64 of HMAC-SHA1 keyed by deviceId over sysInfo.
     */
    public static String hmacSysInfo(String deviceId, String sysInfo) {
        return hmacPasswd(deviceId, sysInfo);
    }

    /**
     * The device's PKCS#1 RSA private key: encPasswd is its Base64 PBE encryption under the
     * password hmacPasswd(deviceId, sysInfo + clientSysInfo).
     */
    public static byte[] deriveKey(String deviceId, String encPasswd, String sysInfo, String clientSysInfo) {
        String password = hmacPasswd(deviceId, sysInfo + clientSysInfo);
        // Only the first element of the decrypt result is used, as the key bytes.
        return (byte[]) CryptoUtils._pbeDecrypt(password, Base64Codec.decode(encPasswd))[0];
    }
}
