/*
 * Abstract hash engine used by Digest: take bytes, produce the hash, reset, and clone its running
 * state.
 */
package approved.crypto;

public abstract class DigestEngine
{
    public abstract void updateByte(byte b);
    public abstract void updateBytes(byte[] in, int ofs, int len);
    public abstract byte[] doFinal();
    public abstract void reset();
    @Override
    public abstract Object clone() throws CloneNotSupportedException;
}
