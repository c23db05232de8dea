/*
 * Decrypts licensed content on the client. parseAndVerifyXRML reads a signed XML license into a
 * string map and checks its signature, its device binding and the server key hash. decryptCEK then
 * RSA-decrypts the content key and IV into instance fields. Both decryptContent methods and
 * decryptContentWithEncScheme2 need those fields and throw IllegalArgumentException without them.
 * Static helpers map numeric algorithm codes onto the SEED or AES routines inherited from
 * CryptoUtils. Profile data is sealed with keys derived from the app id and the device's sys-info,
 * which subclasses supply for the Android device types.
 */
package ids.client;

import crypto.rsa.RsaPrivateCrtKeyImpl;
import crypto.rsa.RsaPublicKeyImpl;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import util.ByteArrays;
import util.Base64Codec;
import hmac.HmacUtils;
import device.DeviceInfo;
import content.ContentStreams;
import der.DerReader;

import app.crypto.CryptoUtils;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Abstract only because of _getAndroidDeviceInfo; a concrete subclass must supply it before device
 * types 14 to 18 can be used.
 */
public abstract class IdsClientApi extends CryptoUtils
{
    /**
     * Chunk size for streamed decryption; it is public and not final, so changing it affects every
     * later stream decryptContent call in the process.
     */
    public static int BUFFER_SIZE = 8192;

    /**
     * Becomes true only when every check in parseAndVerifyXRML passes; a later failing call does
     * not set it back to false.
     */
    private boolean xrmlVerified;
    /**
     * Filled only by a successful decryptCEK and reused by every later decrypt call on this
     * instance; the key is 16 or 32 bytes and the IV 16.
     */
    private byte[] contentKey, contentIv;

    public IdsClientApi()
    {
        contentKey = null;
        contentIv = null;
        xrmlVerified = false;
    }

    /**
     * Returns an opaque streaming decryptor for _block_decrypt_update and _block_decrypt_doFinal.
     * Codes 1 and 5 select SEED, and 2, 4, 6 and 7 select AES. An unknown code surfaces as
     * IllegalStateException, like any init failure, because the IllegalArgumentException thrown
     * inside the try is caught and wrapped again.
     */
    public static Object createDecryptor(int cryptoAlg, byte[] key, byte[] iv)
    {
        try
        {
            switch(cryptoAlg)
            {
            case 1:
            case 5:
                return CryptoUtils._seed_decrypt_init(key, iv);
            case 2:
            case 4:
            case 6:
            case 7:
                return CryptoUtils._aes_decrypt_init(key, iv);
            default:
                throw new IllegalArgumentException("invalid ce-alg: "+cryptoAlg);
            }
        }
        catch(Exception e)
        {
            throw new IllegalStateException("content decryption-init failed : "+e);
        }
    }

    /**
     * Decrypts exactly encryptedContentSize bytes from the stream and returns how many plaintext
     * bytes were written; neither stream is closed. Buffers go through update while more than one
     * buffer's worth remains. The last bytes, at most BUFFER_SIZE, go through doFinal, so the
     * cipher is finished exactly once.
     */
    public int decryptContent(int cryptoAlg,
                              InputStream encryptedContent,
                              int encryptedContentSize,
                              OutputStream decryptedContent) throws Exception
    {
        if (null==contentKey || null==contentIv)
        {
            throw new IllegalArgumentException("ce-key info required");
        }

        Object decryptor = createDecryptor(cryptoAlg, contentKey, contentIv);

        byte[] buf = new byte[BUFFER_SIZE];
        int n = 0, off = 0;
        int decryptedSize = 0;

        // Example with 20000 bytes, a buffer of 8192 and reads that fill the buffer: the loop runs
        // while n is below 11808, so n goes 8192 then 16384 and 3616 bytes are left for the tail.
        // Sizes of 8192 or less skip this loop.
        if (encryptedContentSize>buf.length)
        {
            while (n<encryptedContentSize-buf.length)
            {
                // A negative read result means the stream ended before the declared size; only the
                // off bytes actually read are passed to update.
                if ((off = encryptedContent.read(buf))<0) throw
                                                              new EOFException("illegal eof reached in reading" +
                                                                                   " input-stream("+n+")");

                n += off;

                // Each update result is written at once and added to the returned count.
                byte[] decryptedBytes = _block_decrypt_update(decryptor, buf, 0, off);

                decryptedContent.write(decryptedBytes);

                decryptedSize += decryptedBytes.length;
            }
        }

        // the last block (at most one buffer) is collected and finalized in one call
        off = 0;
        // The tail may arrive in several short reads, so reads continue at off until n reaches the
        // size, and none reads past it. An EOF before that throws EOFException with the count read
        // so far.
        while (n<encryptedContentSize)
        {
            int len;
            if ((len = encryptedContent.read(buf, off, encryptedContentSize-n))<0) throw
                                                                             new EOFException("illegal eof reached" +
                                                                                                  " in reading " +
			                                 "input-stream("+n+")");
            n += len;
            off += len;
        }

        // doFinal runs even when the tail is empty, as with a size of zero, where off stays 0.
        byte[] decryptedBytes = _block_decrypt_doFinal(decryptor, buf, 0, off);

        decryptedContent.write(decryptedBytes);

        decryptedSize += decryptedBytes.length;

        // Flushing lets buffered output streams pass on all plaintext before the count is
        // returned.
        decryptedContent.flush();

        return decryptedSize;
    }

    /**
     * One-shot decryption of length bytes from offset, with the same code-to-cipher mapping as
     * createDecryptor; unknown codes and cipher errors both surface as IllegalStateException.
     */
    public static byte[] decryptBlock(int cryptoAlg,
                               byte[] key, byte[] iv, byte[] encrypted_content, int offset, int length)
    {
        try
        {
            switch(cryptoAlg)
            {
            case 1:
            case 5:
                return CryptoUtils._seed_decrypt(key, iv, encrypted_content, offset, length);
            case 2:
            case 4:
            case 6:
            case 7:
                return CryptoUtils._aes_decrypt(key, iv, encrypted_content, offset, length);
            default:
                throw new IllegalArgumentException("invalid ce-alg: "+cryptoAlg);
            }
        }
        catch(Exception e)
        {
            throw new IllegalStateException("content decryption failed : "+e);
        }
    }

    /**
     * Decrypts a whole array with the key and IV stored by decryptCEK.
     */
    public byte[] decryptContent(int cryptoAlg, byte[] encrypted_content)
    {
        if (null==contentKey || null==contentIv)
        {
            throw new IllegalArgumentException("ce-key info required");
        }

        return decryptBlock(cryptoAlg,
                            contentKey, contentIv, encrypted_content, 0, encrypted_content.length);
    }

    /**
     * Accepts fewer codes than the decrypt side: 1 for SEED and 2 or 4 for AES. Codes 5, 6 and 7
     * fail here with IllegalStateException.
     */
    public static byte[] encryptBlock(int cryptoAlg,
                              byte[] key, byte[] iv, byte[] content, int offset, int length)
    {
        try
        {
            switch(cryptoAlg)
            {
            case 1:
                return CryptoUtils._seed_encrypt(key, iv, content, offset, length);
            case 2:
            case 4:
                return CryptoUtils._aes_encrypt(key, iv, content, offset, length);
            default:
                throw new IllegalArgumentException("invalid ce-alg: "+cryptoAlg);
            }
        }
        catch(Exception e)
        {
            throw new IllegalStateException("content encryption failed : "+e);
        }
    }

    public static byte[] decryptEncryptedDataElement(int cryptoAlg,
                                            byte[] keyInfo, byte[] data)
    {
        return null;
    }

    public static String makeHMacPasswd(int idsHmac,
                                        String idsClientAppId,
                                        String clientSysInfo)
    {
        return HmacUtils.hmacPasswd(idsClientAppId, clientSysInfo);
    }

    /***** android specific interface *****/
    public abstract String _getAndroidDeviceInfo();

    /**
     * Returns the device identity string that keys the profile and the license device binding.
     * Type 99 uses the static DeviceInfo.sysInfo, types 14 to 18 ask the subclass, and any other
     * type throws IllegalArgumentException. The value is printed to standard output on every call.
     */
    public final String getSysInfo(int clientDeviceType)
    {
        String _sysInfo = null;

        switch(clientDeviceType)
        {
        case 99:
            _sysInfo = DeviceInfo.sysInfo;
            break;
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
            _sysInfo = _getAndroidDeviceInfo();
            break;
        default:
            throw new IllegalArgumentException("unsupported device-type: "+clientDeviceType);
        }

        System.out.println("[IDSClientApi] device's sys-info: "+_sysInfo);

        return _sysInfo;
    }

    public static byte[] generateEncryptedKeyElement(int cryptoAlg,
                                            String idsId, byte[] clientCEK)
    {
        return null;
    }

    public static byte[] generateEncryptedDataElement(int cryptoAlg,
                                            byte[] keyInfo, byte[] data)
    {
        return null;
    }

    /**
     * The seed joins a fixed prefix, the app id and the sys-info with '::'; app id "app" with
     * sys-info "S" gives "BTW::IDS::KEY::app::S". The same app on another device therefore gets
     * different keys. getBytes uses the platform default charset, so non-ASCII input depends on
     * it. Index 0 holds the key and index 1 the IV.
     */
    public final Object[] deriveProfileKeys(int clientDeviceType,
                                      String idsClientAppId)
    {
        String _sysInfo = getSysInfo(clientDeviceType);

        Object[] result = new Object[2];

        byte[] seed = ("BTW::IDS::KEY::"+idsClientAppId+"::"+_sysInfo).
            getBytes();

        Object[] k = CryptoUtils._kdf4profile(seed);

        result[0] = (byte[]) k[0];
        result[1] = (byte[]) k[1];

        return result;
    }

    /**
     * Reverses encryptProfile: it decrypts with code 1 under the derived key and IV, then treats
     * the first 16 bytes as the MD5 of the rest. A wrong device or app id ends either in
     * IllegalStateException from decryption or in null from the digest check.
     */
    public byte[] decryptProfile(int cryptoAlg,
                                 int clientDeviceType,
                                 String idsClientAppId,
                                 byte[] data)
    {
        Object[] profileKey = deriveProfileKeys(clientDeviceType,
                                                idsClientAppId);
        byte[] decrypted = decryptBlock(1,
                                      (byte[]) profileKey[0], (byte[]) profileKey[1],
                             data, 0, data.length);

        // A 48-byte plaintext splits into a 16-byte digest and a 32-byte payload.
        byte[] md5Checksum = ByteArrays.copyRange(decrypted, 0, 16);
        byte[] decryptedData = ByteArrays.tail(decrypted, 16);

        byte[] checksum = CryptoUtils._md5_digest(decryptedData);

        if (!Arrays.equals(checksum, md5Checksum)) return null;
        else return decryptedData;
    }

    /**
     * Prepends the 16-byte MD5 of data and encrypts with code 1, so decryptProfile can detect a
     * wrong key or damaged input; a 100-byte profile is encrypted as 116 bytes of plaintext.
     */
    public byte[] encryptProfile(int cryptoAlg,
                                 int clientDeviceType,
                                 String idsClientAppId,
                                 byte[] data)
    {
        Object[] profileKey = deriveProfileKeys(clientDeviceType,
                                                idsClientAppId);
        byte[] checksum = CryptoUtils._md5_digest(data);

        data = ByteArrays.concat(checksum, data);

        byte[] encryptedProf = encryptBlock(1,
                                      (byte[]) profileKey[0], (byte[]) profileKey[1],
                             data, 0, data.length);

        return encryptedProf;
    }

    /**
     * Failures are reported through 'fail.code' and 'fail.msg' entries instead of exceptions, and
     * fields read before the failing step stay in the map. Checks run in this order: parsing 401,
     * Signature element 412, certificate 431, signature decoding 432, signed-bytes extraction 413,
     * RSA verification 433, device binding 435, server key hash 440. A map without fail.code means
     * every check passed.
     */
    @SuppressWarnings("unchecked")
    public Map parseAndVerifyXRML(int clientDeviceType,
                                  byte[] xrml,
                                  String idsServerRootCA_SHA1)
    {
        Map resultMap = new HashMap();

        Document xrmlDoc = null;

        try{ xrmlDoc = XmlCodec.parseXml(xrml); }
        catch(Exception e)
        {
            resultMap.put("fail.code", "401");
            resultMap.put("fail.msg", e.getMessage());

            return resultMap;
        }

        // Elements on the paths below, such as inventory, keyHolder, issuer, details and
        // validityInterval, are not checked for presence; only a missing Signature, notAfter,
        // productId, exerciseLimit or count is handled.
        Element licenseElem = xrmlDoc.getRootElement();

        resultMap.put("ids-xrml-licenseId",
                      licenseElem.attributeValue("licenseId"));

        Element inventoryElem = licenseElem.element("inventory");

        resultMap.put("ids-xrml-eBookId", inventoryElem.
                      element("digitalWork").
                      element("metadata").
                      element("identifier").getText());

        Element keyHolderElem = inventoryElem.
            element("keyHolder");
        String keyName = keyHolderElem.element("info").element("KeyName").getText();

        resultMap.put("ids-xrml-keyname", keyName);

        // KeyName has the form deviceId:hmac and is split at the first colon, so "D1:xyz" gives
        // "D1" and "xyz". A name without a colon makes substring throw.
        int keydelim = keyName.indexOf(":");
        String deviceId = keyName.substring(0, keydelim);
        String hmac = keyName.substring(keydelim+1);

        Element grantGroupElem = licenseElem.element("grantGroup");
        List grantList = grantGroupElem.elements("grant");

        // A value of "0" stands for a right that no grant mentions.
        resultMap.put("ids-xrml-play-max-limit", "0");
        resultMap.put("ids-xrml-install-max-limit", "0");
        resultMap.put("ids-xrml-copy-max-limit", "0");

        for(Iterator it = grantList.iterator(); it.hasNext();)
        {
            // A value of "-1" marks a granted right that has no exerciseLimit count.
            String limitCount = "-1";

            Element grant = (Element) it.next();
            Element playElem = grant.element("play");
            Element installElem = grant.element("install");
            Element copyElem = grant.element("copy");
            Element exerciseLimitElem = grant.element("exerciseLimit");
            Element limitCountElem = null;
            if (null != exerciseLimitElem && null!= (limitCountElem = exerciseLimitElem.element("count")) )
            {
                limitCount = limitCountElem.getText();
            }

            // Each grant fills one right, tested in the order play, install, copy; a later grant
            // for the same right overwrites an earlier one.
            if (null != playElem)
            {
                resultMap.put("ids-xrml-play-max-limit", limitCount);
            }
            else if (null != installElem)
            {
                resultMap.put("ids-xrml-install-max-limit", limitCount);
            }
            else if (null != copyElem)
            {
                resultMap.put("ids-xrml-copy-max-limit", limitCount);
            }
        }

        Element issuerElem = licenseElem.element("issuer");
        Element signatureElem = issuerElem.element("Signature");

        if (null == signatureElem)
        {
            resultMap.put("fail.code", "412");
            resultMap.put("fail.msg", "No Signature element exists");

            return resultMap;
        }

        Element signValueElem = signatureElem.element("SignatureValue");
        String signValue = signValueElem.getText();

        resultMap.put("ids-xrml-signature", signValue);

        Element keyInfoElem = signatureElem.element("KeyInfo");
        Element certElem = keyInfoElem.element("X509Data").element("X509Certificate");

        String cert = certElem.getText();

        resultMap.put("ids-xrml-servercert", cert);

        Element detailsElem = issuerElem.element("details");

        Element validityIntervalElem = detailsElem.
            element("validityInterval");

        resultMap.put("ids-xrml-notBefore", validityIntervalElem.
                      element("notBefore").getText());
        Element notAfterElem = validityIntervalElem.
            element("notAfter");
        // A missing notAfter is recorded as UNLIMITED.
        resultMap.put("ids-xrml-notAfter", (null==notAfterElem)
                      ? "UNLIMITED"
                      : notAfterElem.getText());

        resultMap.put("ids-xrml-serviceName", detailsElem.
                      element("serviceName").getText());
        Element productIdElem = detailsElem.element("productId");
        String productId = (null == productIdElem)
            ? null
            : productIdElem.getText();

        if (null != productId)
        {
            resultMap.put("ids-xrml-productId", productId);
        }

        byte[] srvRSA, sig;
        RsaPublicKeyImpl srvPublicKey;

        try
        {
            // srvRSA holds the bytes DerReader extracts from the Base64 certificate. The same
            // bytes build the public key and are later hashed for the trust check.
            srvRSA = (new DerReader(Base64Codec.decode(cert))).read();
            srvPublicKey = new RsaPublicKeyImpl(srvRSA);
        }
        catch(Exception e)
        {
            resultMap.put("fail.code", "431");
            resultMap.put("fail.msg", "invalid srv-cert : "+e.getMessage());

            return resultMap;
        }

        try
        {
            sig = Base64Codec.decode(signValue);
        }
        catch(Exception e)
        {
            resultMap.put("fail.code", "432");
            resultMap.put("fail.msg", "invalid signature : "+e.getMessage());

            return resultMap;
        }

        // generate TBS data...
        issuerElem.remove(signatureElem);

        byte[] xrmlTbs;

        try
        {
            // The signed bytes are cut from the raw input instead of the DOM, keeping the exact
            // original bytes. The first part runs from '<c:license' up to the four-space indent
            // before '<ds:Signature'. The second starts after '</ds:Signature>' and CRLF (15 + 2 =
            // 17 bytes) and ends after '</c:license>' (12 bytes). Any exception while cutting
            // becomes code 413.
            int licenseOff = ByteArrays.indexOfBytes(xrml,
							"<c:license".getBytes());
	    int signatureOff  = ByteArrays.indexOfBytes(xrml,
                                                        "    <ds:Signature".getBytes());
            int signatureOff2 = ByteArrays.indexOfBytes(xrml,
	                                                "</ds:Signature>\r\n".getBytes());
	    int licenseOff2 = ByteArrays.indexOfBytes(xrml,
						     "</c:license>".getBytes());

            xrmlTbs = ByteArrays.concat(ByteArrays.copyRange(xrml, licenseOff, signatureOff),
                              ByteArrays.copyRange(xrml, signatureOff2+17, licenseOff2+12));
        }
        catch(Exception e)
        {
            resultMap.put("fail.code", "413");
            resultMap.put("fail.msg", e.getMessage());

            return resultMap;
        }

        try
        {
            // A false result is turned into an exception, so it takes the same 433 path as
            // verification errors.
            if (!CryptoUtils._verify(srvPublicKey,
              xrmlTbs, 0, xrmlTbs.length, sig))
            {
                throw new Exception(
                    "signature is not verified with tbs-data");
            }
        }
        catch(Exception e)
        {
            resultMap.put("fail.code", "433");
            resultMap.put("fail.msg", e.getMessage());

            return resultMap;
        }

        // The HMAC of the KeyName's device id and this device's sys-info must equal the KeyName's
        // hmac part, so a license issued for another device fails with 435.
        if (!HmacUtils.hmacSysInfo(deviceId, getSysInfo(clientDeviceType)).
            equals(hmac))
        {
            resultMap.put("fail.code", "435");
            resultMap.put("fail.msg", "sys-info mac verification failed");

            return resultMap;
        }

        else
        {
            // The Base64 of the SHA-1 over srvRSA is compared as a string, so the caller must pass
            // idsServerRootCA_SHA1 in that same Base64 form.
            if ( !Base64Codec.encode(CryptoUtils._sha1_digest( srvRSA, 0, srvRSA.length ))
                 .equals(idsServerRootCA_SHA1))
            {
                resultMap.put("fail.code", "440");
                resultMap.put("fail.msg", "server's public-key is not trusted");

                return resultMap;
            }
        }

        xrmlVerified = true;

        return resultMap;
    }

    /**
     * Rebuilds the client RSA private key from HMAC-derived bytes and RSA-decrypts the Base64
     * iv_cek. The result is split into the stored key and IV: 32 bytes give a 16-byte key and
     * 16-byte IV, and 48 bytes give a 32-byte key and 16-byte IV. Returns 0 on success. Any other
     * length throws IllegalArgumentException and leaves the earlier key and IV in place.
     */
    public int decryptCEK(int cryptoAlg, int clientDeviceType, String deviceId,
                          String encPasswd, String clientSysInfo,
                          String iv_cek) {
        byte[] b =
            HmacUtils.deriveKey(deviceId, encPasswd, getSysInfo(clientDeviceType), clientSysInfo);

        RsaPrivateCrtKeyImpl client_prv = new RsaPrivateCrtKeyImpl(b);
        byte[] enc_iv_cek = Base64Codec.decode(iv_cek);

        byte[] iv_cek_data = null;

        // Decryption failures are thrown again unchecked, so callers need no throws clause.
        try { iv_cek_data = CryptoUtils._rsa_decrypt(client_prv, enc_iv_cek); }
        catch(Exception e) { throw new RuntimeException("rsa decryption failed: "+e);}

        if (iv_cek_data.length == 32)
        {
            contentKey = ByteArrays.copyRange(iv_cek_data, 0, 16);

            contentIv = ByteArrays.tail(iv_cek_data, 16);

            return 0;
        }

        else if (iv_cek_data.length == 48)
        {
            contentKey = ByteArrays.copyRange(iv_cek_data, 0, 32);

            contentIv = ByteArrays.tail(iv_cek_data, 32);

            return 0;
        }

        else
        {
            throw new IllegalArgumentException("invalid cek length: "+iv_cek_data.length);
        }
    }

    /**
     * Uses the same stored key and IV as decryptContent but hands the whole stream to
     * ContentStreams.decryptStream; decryptCEK must run first.
     */
    public void decryptContentWithEncScheme2(InputStream in, OutputStream out)
    throws IOException
    {
        if (contentKey == null || contentIv == null)
        {
            throw new IllegalArgumentException("ce-key info required");
        }

        ContentStreams.decryptStream(in, contentKey, contentIv, out);
    }
}
