/*
 * A mutable holder with public, unchecked fields; each field stays null, false or zero until
 * something sets it.
 */
package pbe;

/**
 * What PbeCipher reads out of an encryption algorithm's parameters.
 */
public class PbeParams {
    public byte[] encryptedData;
    public boolean isPbes2;
    public String kdfAlgorithm;
    public byte[] salt;
    public int iterations;
    public int keyLength;
    public String prfAlgorithm;
    public String encAlgorithm;
    public byte[] iv;
    public boolean trueIv;
}
