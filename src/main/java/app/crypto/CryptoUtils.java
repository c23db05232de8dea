/*
 * Wraps the approved.crypto services in static helpers for one-shot digests, AES and SEED in CBC
 * mode with PKCS5 padding, RSA encryption, SHA1withRSA signatures, HMAC-SHA1, password-based key
 * derivation and RSA key-pair generation. Each call builds and initialises its own service
 * instance, so no cipher state carries over between calls. The exception is streaming decryption:
 * an *_decrypt_init method returns an initialised cipher, the caller feeds chunks through
 * _block_decrypt_update, and _block_decrypt_doFinal finishes it. The only shared state is the
 * static random generator.
 */
package app.crypto;

import java.security.Key;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import util.ByteArrays;

import pkcs8.PrivateKeyInfo;

import approved.crypto.ApprovedKeyPairGenerator;
import approved.crypto.ApprovedRandom;
import approved.crypto.CipherService;
import approved.crypto.Digest;
import approved.crypto.MacService;
import approved.crypto.SignatureService;

import crypto.rsa.RsaPrivateKeyImpl;

import pbe.PbeCipher;

/**
 * 다이제스트, 대칭/비대칭 암호, HMAC, 전자서명 등의 암호 연산을 정적 메서드로 제공한다.
 */
public abstract class CryptoUtils {
  /**
   * Single generator shared by every method that needs randomness: the salts in _pbeEncrypt,
   * _prngNextBytes, and the temporary SEED key in generateKeyPair.
   */
  private static ApprovedRandom random = ApprovedRandom.getInstance("DSA-RNG-SHA1");

  /**
   * MD5 다이제스트를 생성한다.
   *
   * @param srcBytes 원본 바이트 배열
   * @return MD5 다이제스트 바이트 배열
   */
  public static byte[] _md5_digest(byte[] srcBytes) {
    // A null array fails here with NullPointerException when its length is read, before any digest
    // is made.
    return _md5_digest(srcBytes, 0, srcBytes.length);
  }

  /**
   * SHA1 다이제스트를 생성한다.
   *
   * @param srcBytes 원본 바이트 배열
   * @return SHA1 다이제스트 바이트 배열
   */
  public static byte[] _sha1_digest(byte[] srcBytes) {
    return _sha1_digest(srcBytes, 0, srcBytes.length);
  }

  /**
   * MD5 다이제스트를 생성한다. 영역 인자와 무관하게 배열 전체를 다이제스트한다.
   *
   * @param srcBytes  원본 바이트 영역
   * @param startAt   시작 위치
   * @param numOfByte 제공될 바이트 수
   * @return MD5 다이제스트 바이트 배열
   */
  public static byte[] _md5_digest(byte[] srcBytes, int startAt, int numOfByte) {
    // A new Digest is made on every call, so callers never share digest state.
    Digest digester = Digest.getInstance("MD5");
    digester.update(srcBytes);
    return digester.finish();
  }

  /**
   * SHA1 다이제스트를 생성한다. 영역 인자와 무관하게 배열 전체를 다이제스트한다.
   *
   * @param srcBytes  원본 바이트 영역
   * @param startAt   시작 위치
   * @param numOfByte 제공될 바이트 수
   * @return SHA1 다이제스트 바이트 배열
   */
  public static byte[] _sha1_digest(byte[] srcBytes, int startAt, int numOfByte) {
    Digest digester = Digest.getInstance("SHA-1");
    digester.update(srcBytes);
    return digester.finish();
  }

  /**
   * 주어진 영역의 AES 암호문을 복호한다.
   *
   * @param symmetricKey 대칭키
   * @param iv           초기화 벡터
   * @param srcBytes     원본 바이트 영역
   * @param startAt      시작위치
   * @param numOfByte    제공될 바이트 수
   * @return 복호화된 평문 바이트 배열
   */
  public static byte[] _aes_decrypt(byte[] symmetricKey, byte[] iv, byte[] srcBytes, int startAt, int numOfByte) throws Exception {
    SecretKeySpec secretKey = new SecretKeySpec(symmetricKey, "AES");
    IvParameterSpec ivPS = new IvParameterSpec(iv);

    CipherService sc = CipherService.getInstance("AES/CBC/PKCS5Padding");
    // Mode 2 is decryption, against the 1 used in _aes_encrypt; the iv must be the one used to
    // encrypt, because CBC chains every block from it.
    sc.initWithParams(2, secretKey, ivPS);
    // Only the numOfByte bytes from startAt are decrypted, and for AES that range must be a whole
    // number of 16-byte blocks.
    return sc.doFinal(srcBytes, startAt, numOfByte);
  }

  /**
   * AES 복호 스트리밍을 위한 대칭 초기화객체를 제공한다.
   *
   * @param symmetricKey 대칭키
   * @param iv           초기화 벡터
   * @return symmetricKey 대칭 초기화객체
   */
  public static Object _aes_decrypt_init(byte[] symmetricKey, byte[] iv) throws Exception {
    SecretKeySpec secretKey = new SecretKeySpec(symmetricKey, "AES");
    IvParameterSpec ivPS = new IvParameterSpec(iv);
    CipherService sc = CipherService.getInstance("AES/CBC/PKCS5Padding");
    sc.initWithParams(2, secretKey, ivPS);
    // The cipher comes back as Object, already set for decryption; pass it to
    // _block_decrypt_update for each chunk and then once to _block_decrypt_doFinal.
    return sc;
  }

  /**
   * 주어진 영역에 대해 AES 암호문을 생성한다.
   *
   * @param symmetricKey 대칭키
   * @param iv           초기화 벡터
   * @param srcBytes     원본 바이트 영역
   * @param startAt      시작위치
   * @param numOfByte    제공될 바이트 수
   * @return AES 암호문 바이트 배열
   */
  public static byte[] _aes_encrypt(byte[] symmetricKey, byte[] iv, byte[] srcBytes, int startAt, int numOfByte) throws Exception {
    SecretKeySpec secretKey = new SecretKeySpec(symmetricKey, "AES");
    IvParameterSpec ivPS = new IvParameterSpec(iv);

    CipherService sc = CipherService.getInstance("AES/CBC/PKCS5Padding");
    sc.initWithParams(1, secretKey, ivPS);
    // The output carries PKCS5 padding, so 16 input bytes give 32 output bytes because a
    // block-aligned input always gains a full padding block.
    return sc.doFinal(srcBytes, startAt, numOfByte);
  }

  /**
   * 블럭형 바이트 암호 해제를 수행한다.
   *
   * @param symmetricObj 대칭초기화 객체
   * @param srcBytes     원본 바이트 영역
   * @param startAt      시작위치
   * @param numOfByte    제공될 바이트 수
   * @return 복호화된 평문 바이트 배열
   */
  public static byte[] _block_decrypt_doFinal(Object symmetricObj, byte[] srcBytes, int startAt, int numOfByte) throws Exception {
    // The object must come from _aes_decrypt_init or _seed_decrypt_init, or the cast throws
    // ClassCastException; call this after all update calls, to finish the last block and strip
    // padding.
    return ((CipherService) symmetricObj).doFinal(srcBytes, startAt, numOfByte);
  }

  /**
   * 블럭형 바이트 암호 해제를 수행한다.
   *
   * @param symmetricObj 대칭초기화 객체
   * @param srcBytes     원본 바이트 영역
   * @param startAt      시작위치
   * @param numOfByte    제공될 바이트 수
   * @return 복호화된 평문 바이트 배열
   */
  public static byte[] _block_decrypt_update(Object symmetricObj, byte[] srcBytes, int startAt, int numOfByte) throws Exception {
    // Returns only the plaintext that the complete blocks allow so far; bytes held back for the
    // padding check come out of _block_decrypt_doFinal.
    return ((CipherService) symmetricObj).update(srcBytes, startAt, numOfByte);
  }

  /**
   * SEED암호 해제
   *
   * @param password   비밀번호
   * @param salt       솔트값
   * @param cipherText SEED 암호
   * @return plain 평문
   */
  public static byte[] _decrypt(String password, String salt, byte[] cipherText) throws Exception {
    // The same password and salt always give the same 32 bytes, and _encrypt splits them the same
    // way, which is what lets this reverse it.
    byte[] kivs = _kdf(password, salt);
    // Bytes 0 to 15 are the SEED key and the bytes from offset 16 onward are the iv, matching the
    // order in which _kdf concatenates them.
    byte[] symmetricKey = ByteArrays.subBytes(kivs, 0, 16);
    byte[] iv = ByteArrays.tail(kivs, 16);

    SecretKeySpec secretKey = new SecretKeySpec(symmetricKey, "SEED");
    IvParameterSpec ivPS = new IvParameterSpec(iv);

    CipherService sc = CipherService.getInstance("SEED/CBC/PKCS5Padding");
    sc.initWithParams(2, secretKey, ivPS);

    return sc.doFinal(cipherText);
  }

  /**
   * SEED암호화
   *
   * @param password 비밀번호
   * @param salt     솔트값
   * @param plain    평문
   * @return plain SEED 암호
   */
  public static byte[] _encrypt(String password, String salt, byte[] plain) throws Exception {
    byte[] kivs = _kdf(password, salt);
    byte[] symmetricKey = ByteArrays.subBytes(kivs, 0, 16);
    byte[] iv = ByteArrays.tail(kivs, 16);

    SecretKeySpec secretKey = new SecretKeySpec(symmetricKey, "SEED");
    IvParameterSpec ivPS = new IvParameterSpec(iv);

    CipherService sc = CipherService.getInstance("SEED/CBC/PKCS5Padding");
    // Mode 1 encrypts; the whole plain array is used, with no range arguments.
    sc.initWithParams(1, secretKey, ivPS);

    return sc.doFinal(plain);
  }

  /**
   * 패스워드와 솔트로부터 SEED암호 수행 파라메터(key, iv)를 생성한다.
   *
   * @param password 비밀번호
   * @param salt     솔트값
   * @return kivs 연산결과(key, iv)
   */
  public static byte[] _kdf(String password, String salt) throws Exception {
    // Password and salt are joined as text and encoded with the platform default charset;
    // String.valueOf and StringBuffer.append write a null password or salt as the text null
    // instead of failing.
    byte[] data = (new StringBuffer(String.valueOf(password)).append(salt).toString()).getBytes();
    Digest sh = Digest.getInstance("SHA-1");

    byte[] digest = null;

    // 1024 rounds, each hashing the previous 20-byte SHA-1 output, so digest is never null after
    // the loop.
    for (int i = 0; i < 1024; i++) {
      digest = sh.digest(data);
      data = digest;
    }

    // set from 20byte to 32byte
    byte[] key = ByteArrays.subBytes(digest, 0, 16);
    // The iv comes from one more SHA-1 round over the final digest, cut to 16 bytes, so key and iv
    // differ while both depend only on password and salt.
    byte[] digest2 = sh.digest(digest);
    byte[] iv = ByteArrays.subBytes(digest2, 0, 16);

    // Result layout: key in bytes 0 to 15, iv in bytes 16 to 31.
    return ByteArrays.concat(key, iv);
  }

  /**
   * proifile데이터 파일과 동일하게 사용하기 위해 profile 파일에 썼던 루틴을 적용
   *
   * @param passwordBytes 비밀번호
   * @return 키와 초기화 벡터(key, iv)
   */
  public static Object[] _kdf4profile(byte[] passwordBytes) {
    byte[] key = new byte[16];
    byte[] iv = new byte[16];
    Digest MD5 = Digest.getInstance("MD5");
    // One MD5 pass here and 1023 in the loop make 1024 rounds, the same count as _kdf but with MD5
    // and no salt.
    byte[] digest = MD5.digest(passwordBytes);
    for (int i = 1; i < 1024; i++) {
      digest = MD5.digest(digest);
    }
    // MD5 output is exactly 16 bytes, so the whole final digest becomes the key.
    System.arraycopy(digest, 0, key, 0, 16);
    // The iv is one further MD5 round over the key digest.
    digest = MD5.digest(digest);
    System.arraycopy(digest, 0, iv, 0, 16);
    // Callers cast element 0 to the key and element 1 to the iv, each a byte[16].
    return new Object[]{key, iv};
  }

  /**
   * 데이터에 대해 HMAC를 생성한다.
   *
   * @param hmacKey 사용될 HMAC키
   * @param data    데이터
   * @return HMAC 바이트 배열
   */
  public static byte[] _mac(byte[] hmacKey, byte[] data) throws Exception {
    SecretKeySpec keySpec = new SecretKeySpec(hmacKey, "HmacSHA1");
    MacService mac = MacService.getInstance("HmacSHA1");
    mac.init(keySpec);
    // HMAC-SHA1 output is 20 bytes whatever the key or data length.
    return mac.doFinal(data);
  }

  /**
   * RSA Private Key를 이용하여 PBE해제를 수행하는 명령
   *
   * @param pbeKey 대칭키
   * @param srcBytes 원본바이트 배열
   */
  public static Object[] _pbeDecrypt(String pbeKey, byte[] srcBytes) {
    PbeCipher pbeCipher = new PbeCipher(pbeKey);
    // pbeKey must be the same string that was given to _pbeEncrypt.
    return pbeCipher.decodePrivateKey(srcBytes);
  }

  /**
   * RSA Private Key를 이용하여 PBE암호화를 수행하는 명령
   *
   * @param pbeKey 대칭키
   * @param srcBytes 원본바이트 배열
   */
  public static byte[] _pbeEncrypt(String pbeKey, byte[] srcBytes) {
    byte[] salt = new byte[16];
    // A fresh 16-byte salt is drawn on every call, so encrypting the same bytes twice gives
    // different output.
    random.nextBytes(salt);
    PbeCipher pbeCipher = new PbeCipher(pbeKey);
    return pbeCipher.encryptDefault(srcBytes, salt);
  }

  /**
   * 암호난수를 발생한다.
   * @param size 발생될 랜덤의 길이
   * @return 바이트 배열
   */
  public static byte[] _prngNextBytes(int size){
    // A size of 0 returns an empty array; a negative size throws NegativeArraySizeException.
    byte[] bytes = new byte[size];
    random.nextBytes(bytes);
    return bytes;
  }

  /**
   * RSA Private key로 데이터를 복호화한다.
   *
   * @param priv     RSA Private Key
   * @param srcBytes 원본 바이트 영역
   * @return 복호화된 평문 테이터
   */
  public static byte[] _rsa_decrypt(PrivateKey priv, byte[] srcBytes) throws Exception {
    CipherService sc = CipherService.getInstance("RSA");
    // Mode 2 decrypts with the private key; the input must have been encrypted under the matching
    // public key, as _rsa_encrypt does.
    sc.init(2, priv);
    return sc.doFinal(srcBytes);
  }

  /**
   * RSA Public Key로 데이터를 암호화한다.
   *
   * @param pub      RSA Public Key
   * @param srcBytes 원본 바이트 영역
   * @return RSA 암호문
   */
  public static byte[] _rsa_encrypt(PublicKey pub, byte[] srcBytes) throws Exception {
    CipherService sc = CipherService.getInstance("RSA");
    sc.init(1, pub);
    return sc.doFinal(srcBytes);
  }

  /**
   * 주어진 영역에 대해 SEED 암호문을 복호화한다.
   *
   * @param symmetricKey 대칭키
   * @param iv           초기화 벡터
   * @param srcBytes     원본 바이트 영역
   * @param startAt      시작위치
   * @param numOfByte    제공될 바이트 수
   * @return 복호화된 평문 바이트 배열
   */
  public static byte[] _seed_decrypt(byte[] symmetricKey, byte[] iv, byte[] srcBytes, int startAt, int numOfByte) throws Exception {
    SecretKeySpec secretKey = new SecretKeySpec(symmetricKey, "SEED");
    IvParameterSpec ivPS = new IvParameterSpec(iv);

    CipherService sc = CipherService.getInstance("SEED/CBC/PKCS5Padding");
    sc.initWithParams(2, secretKey, ivPS);
    // SEED also uses 16-byte blocks, so the range must be block-aligned.
    return sc.doFinal(srcBytes, startAt, numOfByte);
  }

  /**
   * SEED 복호 스트리밍을 위한 대칭 초기화객체를 제공한다.
   *
   * @param symmetricKey 대칭키
   * @param iv           초기화 벡터
   * @return symmetricKey 대칭 초기화객체
   */
  public static Object _seed_decrypt_init(byte[] symmetricKey, byte[] iv) throws Exception {
    SecretKeySpec secretKey = new SecretKeySpec(symmetricKey, "SEED");
    IvParameterSpec ivPS = new IvParameterSpec(iv);
    CipherService sc = CipherService.getInstance("SEED/CBC/PKCS5Padding");
    sc.initWithParams(2, secretKey, ivPS);
    // Same streaming contract as _aes_decrypt_init: update any number of times, then doFinal once.
    return sc;
  }

  /**
   * 주어진 영역에 대해 SEED 암호문을 생성한다.
   *
   * @param symmetricKey 대칭키
   * @param iv           초기화 벡터
   * @param srcBytes     원본 바이트 영역
   * @param startAt      시작위치
   * @param numOfByte    제공될 바이트 수
   * @return SEED 암호문 바이트 배열
   */
  public static byte[] _seed_encrypt(byte[] symmetricKey, byte[] iv, byte[] srcBytes, int startAt, int numOfByte) throws Exception {
    SecretKeySpec secretKey = new SecretKeySpec(symmetricKey, "SEED");
    IvParameterSpec ivPS = new IvParameterSpec(iv);

    CipherService sc = CipherService.getInstance("SEED/CBC/PKCS5Padding");
    sc.initWithParams(1, secretKey, ivPS);
    return sc.doFinal(srcBytes, startAt, numOfByte);
  }

  /**
   * 주어진 영역에 대해 Private Key로 전자서명한다.
   *
   * @param priv     RSA개인키
   * @param srcBytes 원본 바이트 영역
   * @param startAt  시작위치
   * @param numOfByte      대상 바이트 수
   * @return 전자서명 바이트 배열
   */
  public static byte[] _sign(PrivateKey priv, byte[] srcBytes, int startAt, int numOfByte) throws Exception {
    SignatureService sc = SignatureService.getInstance("SHA1withRSA");
    sc.initSign(priv);
    // Only the numOfByte bytes from startAt are signed, so _verify must get exactly the same range
    // for the signature to match.
    sc.updateRange(srcBytes, startAt, numOfByte);
    return sc.sign();
  }

  /**
   * 주어진 영역에 대해 전자서명을 검증한다.
   *
   * @param pub      RSA공개키
   * @param srcBytes 원본 바이트 영역
   * @param startAt  시작위치
   * @param numOfByte      대상 바이트 수
   * @param sign     전자서명영역
   * @return 전자검증 결과
   */
  public static boolean _verify(PublicKey pub, byte[] srcBytes, int startAt, int numOfByte, byte[] sign) throws Exception {
    SignatureService sc = SignatureService.getInstance("SHA1withRSA");
    sc.initVerify(pub);
    sc.updateRange(srcBytes, startAt, numOfByte);
    // Hashes the given range with SHA-1 and checks sign against it under pub.
    return sc.verify(sign);
  }

  /**
   * RSA 키 쌍을 생성한다.
   *
   * @return RSA키쌍 배열(public, private)
   * @warning public / private key 각각의 X509Encoding, PKCS8Encoding
   */
  public static Object[] generateKeyPair() throws Exception {
    Object[] keyPairs = new Object[2];
    ApprovedKeyPairGenerator kpg = ApprovedKeyPairGenerator.getInstance("RSA");
    // Keys are generated with a 2048-bit modulus.
    kpg.initialize(2048);
    KeyPair kp = kpg.generateKeyPair();

    Key publicKey = kp.getPublic();
    PrivateKey privateKey = kp.getPrivate();

    // Export PrivateKey / SeedKey
    byte[] seedKey = new byte[16];
    // A throwaway random SEED key, used only inside this method and never returned.
    random.nextBytes(seedKey);
    SecretKeySpec secretKey = new SecretKeySpec(seedKey, "SEED");
    CipherService sc = CipherService.getInstance("SEED/ECB/PKCS5Padding");
    // Mode 3 wraps: the private key is encrypted into bytes under the temporary key.
    sc.init(3, secretKey);
    byte[] privateKeyBytes = sc.wrapKey(privateKey);

    // Import PrivateKey / SeedKey
    sc = CipherService.getInstance("SEED/ECB/PKCS5Padding");
    // Decrypting the wrapped bytes with the same key turns them back into the plain bytes that
    // wrapKey encrypted, and these become element 1.
    sc.init(2, secretKey);
    privateKeyBytes = sc.doFinal(privateKeyBytes);

    // Both elements are byte[] even though the array is Object[], so callers must cast.
    keyPairs[0] = publicKey.getEncoded();
    keyPairs[1] = privateKeyBytes;

    return keyPairs;
  }

  /**
   * PKCS1 encoded RSA Private Key로 부터 RSA Private Key 객체를 생성한다.
   *
   * @param asn1RsaPrivateKey DER Encoding된 RSA Private Key
   * @return RSA Private Key객체
   */
  public static RSAPrivateKey getRSAPrivateKey(byte[] asn1RsaPrivateKey){
    // Decodes the outer PrivateKeyInfo structure and hands the bytes of its private-key field to
    // RsaPrivateKeyImpl.
    PrivateKeyInfo decoder = new PrivateKeyInfo("pki");
    decoder.decode(asn1RsaPrivateKey);
    byte[] key = (byte[]) decoder.getPrivateKey().getValue();
    return new RsaPrivateKeyImpl(key);
  }
}
