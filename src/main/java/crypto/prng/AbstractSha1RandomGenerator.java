/*
 * Produces pseudo-random bytes from a 160-bit state and a key, running one SHA-1 compression per
 * 20-byte block through the subclass's transform. The constructor fills the state from
 * generateSeed, which stretches gatherEntropy snapshots with repeated SHA-256; seed sets only the
 * key, which stays zero until then. generate pulls blocks from generateNext, which hashes state
 * plus key, reduces the result modulo subgroupOrder and folds that back into the state. A repeat
 * check compares each block with the one before, and previousOutput carries across calls;
 * generate, seed and generateNext are synchronized on the instance.
 */
package crypto.prng;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.net.InetAddress;
import java.security.InvalidKeyException;
import java.util.Enumeration;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import approved.crypto.CryptoStatus;
import approved.crypto.Digest;
import approved.crypto.RandomEngine;
import util.ThrowableFormatter;
import util.ByteArrays;

/**
 * <p> SHA-1 기반 난수생성기 </p>
 */
public abstract class AbstractSha1RandomGenerator extends RandomEngine {
    /**
     * 2^160, the range of a 20-byte block; each state update in generateNext is reduced by it.
     */
    public static final BigInteger modulus = BigInteger.valueOf(2).pow(8 * 20);

    /**
     * Passed to transform as the starting words for every block, so no block is chained from the
     * previous one's hash.
     */
    public static final int[] sha1InitState = { 0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0 };

    /**
     * Shared by all instances and incremented by each gatherEntropy call, so successive calls mix
     * in different counter values.
     */
    public static long instanceCounter = 1;

    /**
     * Each SHA-1 result is reduced modulo this value before it is returned and folded into the
     * state.
     */
    public BigInteger subgroupOrder = new BigInteger("9eedc3fde07ed95848e3e0f0c7e690ad1327e511", 16);

    public BigInteger key = BigInteger.ZERO;

    /**
     * Null until the constructor's reseed sets it; generateNext compares it with key, so it must
     * be set before any block is made.
     */
    public BigInteger state = null;

    /**
     * When true, each block is stored without comparison, and the first block of the first call is
     * used as output instead of being dropped.
     */
    public boolean skipRepeatCheck = false;

    /**
     * Null until the first block, which then only fills it and never reaches the caller.
     */
    public byte[] previousOutput = null;

    public AbstractSha1RandomGenerator() {
        super();

        // Sets the state; the key keeps its zero default until seed is called.
        this.reseed();
    }

    /**
     * Converts the given value to eight big-endian bytes.
     * 
     * @param number
     *            a long int
     * @return the eight bytes of the value, most significant first
     */
    public static byte[] longToBytes(long number) {
        return ByteBuffer.allocate(8).putLong(number).array();
    }

    /**
     * Re-seeds the generator with given seed.
     * 
     * @param seed
     *            A seed as byte array.
     */
    @Override
    public synchronized void seed(byte[] seed) {
        // Read as an unsigned big-endian number, so a set top bit never makes the key negative; it
        // is not reduced here.
        this.key = new BigInteger(1, seed);
    }

    @Override
    public synchronized void generate(byte[] data) {
        int i = 0;
        int length = data.length;
        // Number of 20-byte blocks needed, rounded up: 45 bytes need (45 + 19) / 20 = 3.
        int sourceCount = (length + 19) / 20;
        byte[] nextBytes = null;

        try {
            while (true) {
                nextBytes = this.generateNext();

                if (this.skipRepeatCheck) {
                    this.previousOutput = new byte[nextBytes.length];
                    System.arraycopy(nextBytes, 0, this.previousOutput, 0, nextBytes.length);
                }
                else if (this.previousOutput == null) {
                    // the very first block only primes the repeat check
                    this.previousOutput = new byte[nextBytes.length];
                    System.arraycopy(nextBytes, 0, this.previousOutput, 0, nextBytes.length);

                    // Skips the copy and the counter, so this block never reaches data.
                    continue;
                }
                else {
                    // A block that checkDiffer rejects against the previous block aborts the whole
                    // request.
                    if (CryptoStatus.getInstance().checkDiffer(this.previousOutput, nextBytes)) {
                        System.arraycopy(nextBytes, 0, this.previousOutput, 0, nextBytes.length);
                    }
                    else {
                        throw new Exception("should not beforeBytes is same with nextBytes");
                    }
                }

                // The last block is copied after the loop because it may be partial: for 45 bytes,
                // blocks 0 and 1 fill bytes 0 to 39 and the loop exits at i = 2. For an empty
                // array sourceCount - 1 is -1, so it exits after one block.
                if (i >= sourceCount - 1) {
                    break;
                }

                System.arraycopy(nextBytes, 0, data, i * 20, nextBytes.length);

                i++;
            }

            // Copies only what remains: 45 - 40 = 5 bytes of the third block, or 0 bytes for an
            // empty array.
            System.arraycopy(nextBytes, 0, data, i * 20, length - (20 * i));

        }
        catch (Exception e) {
            // Every failure, including a checked exception from transform, reaches the caller as
            // an unchecked IllegalArgumentException.
            throw new IllegalArgumentException("random generation failure.\n<caused> " + ThrowableFormatter.format(e));
        }
    }

    public byte[] generateSeed(int keyBytes) {
        byte[] result = new byte[keyBytes];
        Digest digest;
        byte[] temp, seedPhrase = "wntlrghltkqlxldnjrtm".getBytes();

        try {
            digest = Digest.getInstance("SHA256");

            temp = ByteArrays.concat(seedPhrase, this.gatherEntropy());

            // 1024 chained SHA-256 rounds over the fixed phrase and the entropy snapshots; only
            // the last digest is kept.
            for (int i = 0; i < 1024; i++) {
                temp = digest.digest(temp);
            }

            int copyOffset = 0;
            // Fills result chunk by chunk, hashing again between chunks: reseed's 192 bytes take
            // six 32-byte SHA-256 outputs, and a request of 0 returns an empty array.
            while (copyOffset < keyBytes) {
                int copySize = Math.min(keyBytes - copyOffset, temp.length);

                System.arraycopy(temp, 0, result, copyOffset, copySize);

                copyOffset += copySize;
                temp = digest.digest(temp);
            }

            return result;
        }
        catch (Exception e) {
            throw new IllegalArgumentException("seed-generator is unavailable : \n" + ThrowableFormatter.format(e));
        }
    }

    /**
     * Executes a SHA-1 compression step over one block.
     * 
     * @param intermediateHash0
     *            intermediateHash[0].
     * @param intermediateHash1
     *            intermediateHash[1].
     * @param intermediateHash2
     *            intermediateHash[2].
     * @param intermediateHash3
     *            intermediateHash[3].
     * @param intermediateHash4
     *            intermediateHash[4].
     * @param data
     *            data to be processed.
     * @param offset
     *            offset in data array.
     * @return A new intermediateHash[i] value.
     */
    public abstract int[] transform(int intermediateHash0, int intermediateHash1, int intermediateHash2,
            int intermediateHash3, int intermediateHash4, byte[] data, int offset)
            throws CloneNotSupportedException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException;

    public void setState(byte[] state) {
        this.state = new BigInteger(1, state);
    }

    public final synchronized byte[] generateNext() throws CloneNotSupportedException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        BigInteger temp = null;
        byte[] r1, r = null;

        // A state equal to the key draws a fresh seed until the two differ.
        while (this.key.compareTo(this.state) == 0) {
            this.reseed();
        }

        temp = this.state.add(this.key);

        // toByteArray is signed big-endian, so it may add a leading zero byte, and the sum may run
        // past 20 bytes because it is not reduced first.
        r1 = temp.toByteArray();

        if (r1[0] == 0x00) {
            r1 = ByteArrays.tail(r1, 1);
        }

        // These two loops force exactly 20 bytes, the block transform reads from offset 0.
        while (r1.length > 20) {
            r1 = ByteArrays.tail(r1, 1);
        }
        while (r1.length < 20) {
            r1 = ByteArrays.concat(new byte[1], r1);
        }

        int[] resultInts = this.transform(sha1InitState[0], sha1InitState[1], sha1InitState[2], sha1InitState[3],
                sha1InitState[4], r1, 0);

        r = new byte[20];

        int offset = 0;

        // big-endian serialization of the five result words
        for (int index = 0; index < 5; index++) {
            int i = resultInts[index];
            r[offset++] = (byte) (i >>> 24);
            r[offset++] = (byte) (i >>> 16);
            r[offset++] = (byte) (i >>> 8);
            r[offset++] = (byte) (i);
        }

        // Read as unsigned, so a set top bit in the first word still gives a positive value before
        // the reduction.
        temp = new BigInteger(1, r);

        temp = temp.mod(this.subgroupOrder);

        r = temp.toByteArray();

        // After the reduction the value can be shorter than 20 bytes or carry a sign byte, so it
        // is fitted to 20 again.
        while (r.length > 20) {
            r = ByteArrays.tail(r, 1);
        }

        while (r.length < 20) {
            r = ByteArrays.concat(new byte[1], r);
        }

        // Next state = (old state + reduced output + 1) mod 2^160; on the first call this also
        // cuts the 192-byte seed state down to 160 bits.
        temp = this.state.add(temp).add(BigInteger.ONE);

        temp = temp.mod(modulus);

        this.state = temp;

        return r;
    }

    /** Collects SHA-256 snapshots over time, system properties, host, hash codes and memory figures. */
    public final byte[] gatherEntropy() {
        byte[] result = new byte[0];
        Runtime runtime;
        Properties p;
        Digest md = null;

        try {
            md = Digest.getInstance("SHA256");
            // One running SHA-256 digest takes every source; after each stage a clone is finished,
            // so the running digest keeps going and result gains one snapshot covering all input
            // so far.
            md.update(longToBytes(System.currentTimeMillis()));
            result = ByteArrays.concat(result, ((Digest) md.clone()).finish());

            // System properties are OK source of many variable bytes.
            p = System.getProperties();
            for (Enumeration e = p.propertyNames(); e.hasMoreElements();) {
                String t = (String) e.nextElement();
                String val = p.getProperty(t);
                md.update(t.getBytes());
                md.update(val.getBytes());
            }

            result = ByteArrays.concat(result, ((Digest) md.clone()).finish());

            md.update(InetAddress.getLocalHost().toString().getBytes());
            result = ByteArrays.concat(result, ((Digest) md.clone()).finish());

            // Mixes in this object's hash code, a fresh object's hash code and the shared counter,
            // as text.
            md.update((((Object) this).hashCode()
                    + "::"
                    + new Object().hashCode() + "::"
                    + instanceCounter++).getBytes());
            result = ByteArrays.concat(result, ((Digest) md.clone()).finish());

            runtime = Runtime.getRuntime();
            md.update(longToBytes(runtime.totalMemory()));
            result = ByteArrays.concat(result, ((Digest) md.clone()).finish());

            md.update(longToBytes(runtime.freeMemory()));
            result = ByteArrays.concat(result, ((Digest) md.clone()).finish());
        }
        catch (Exception e) {
            // A failing step still contributes: the error text and one byte of its hash code are
            // added as two more snapshots, and the snapshots gathered before the failure are kept.
            md.update(e.toString().getBytes());

            try {
                result = ByteArrays.concat(result, ((Digest) md.clone()).finish());
            }
            catch (CloneNotSupportedException cnse) {
                // OK
            }

            md.updateByte((byte) e.hashCode());
            try {
                result = ByteArrays.concat(result, ((Digest) md.clone()).finish());
            }
            catch (CloneNotSupportedException cnse2) {
                // OK
            }
        }

        return result;
    }

    public final void reseed() {
        // 192 seed bytes become the state, which stays wider than modulus until generateNext
        // reduces it.
        this.setState(this.generateSeed(24 * 8));
    }
}
