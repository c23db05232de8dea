/*
 * Produces pseudo-random bytes from a 160-bit state and an offset, hashing with HAS-160 through
 * expandHas160. The constructor fills the state from generateSeed, which stretches gatherEntropy
 * snapshots with repeated SHA-256; seed replaces the offset with a HAS-160 hash of the given
 * bytes, and the offset is zero until then. generate pulls 20-byte blocks from generateNext, which
 * hashes state plus offset to get the output and hashes the output plus offset to advance the
 * state. A repeat check compares each block with the one before, across calls; generate and
 * generateNext are synchronized on the instance, but seed is not.
 */
package crypto.prng;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;

import approved.crypto.CryptoStatus;
import approved.crypto.Digest;
import approved.crypto.RandomEngine;
import util.ThrowableFormatter;
import util.ByteArrays;

/**
 * <p> HAS-160 기반 PRNG(Pseudo Random Number Generator) </p>
 */
public class Has160RandomGenerator extends RandomEngine {
    /**
     * 2^160; all state arithmetic in generateNext is reduced by it.
     */
    public static final BigInteger modulus = BigInteger.valueOf(2).pow(8 * 20);

    public static int outputBits = 160;

    /**
     * 160 / 8 = 20, the byte width that generateNext fits every value to.
     */
    public static int blockBytes = (outputBits / 8);

    public static Random seedRandom = new Random();

    /**
     * Applied to the output hash; at its default of 2^160, a 20-byte hash passes through
     * unchanged.
     */
    public static BigInteger reductionModulus = modulus;

    /**
     * Shared by all instances and incremented by each gatherEntropy call, so successive calls mix
     * in different counter values.
     */
    public static long instanceCounter = 1;

    public boolean skipRepeatCheck = false;

    public byte[] previousOutput = null;

    /**
     * Added to the state before both hashes in generateNext; zero until seed is called.
     */
    public BigInteger offset = BigInteger.ZERO;

    /**
     * Null until the constructor's reseed sets it; generateNext compares it with offset.
     */
    public BigInteger state = null;

    public Has160RandomGenerator() {
        reseed();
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

    @Override
    public void seed(byte[] seed) {
        // With 160 bits, expandHas160 returns the 20-byte HAS-160 hash of the seed followed by a
        // zero byte, so a seed of any length gives an offset of at most 160 bits.
        this.offset = new BigInteger(1, this.expandHas160(seed, 160));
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
                nextBytes = generateNext();

                if (this.skipRepeatCheck) {
                    this.previousOutput = new byte[nextBytes.length];
                    System.arraycopy(nextBytes, 0, this.previousOutput, 0, nextBytes.length);
                }
                else if (this.previousOutput == null) {
                    // the very first block only primes the repeat check
                    this.previousOutput = new byte[nextBytes.length];
                    System.arraycopy(nextBytes, 0, this.previousOutput, 0, nextBytes.length);

                    // Skips the copy and the counter, so the very first block never reaches data.
                    continue;
                }
                else {
                    if (CryptoStatus.getInstance().checkDiffer(this.previousOutput, nextBytes)) {
                        System.arraycopy(nextBytes, 0, this.previousOutput, 0, nextBytes.length);
                    }
                    else {
                        throw new Exception("should not beforeBytes is same with nextBytes");
                    }
                }

                // The last, possibly partial block is copied after the loop: for 45 bytes the loop
                // exits at i = 2 and 45 - 40 = 5 bytes are copied below. For an empty array it
                // exits after one block and copies 0 bytes.
                if (i >= sourceCount - 1) {
                    break;
                }

                System.arraycopy(nextBytes, 0, data, i * 20, nextBytes.length);

                i++;
            }

            System.arraycopy(nextBytes, 0, data, i * 20, length - (20 * i));

        }
        catch (Exception e) {
            // Every failure, including a rejected repeat, reaches the caller as an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException("random generation failure.\n<caused> " + ThrowableFormatter.format(e));
        }
    }

    public final synchronized byte[] generateNext() {
        BigInteger state, mixed;
        byte[] value, seedBytes, tempData1, tempData2;

        // A state equal to the offset draws a fresh seed until the two differ.
        while (this.offset.compareTo(this.state) == 0) {
            this.reseed();
        }

        // Input to the output hash: (state + offset) mod 2^160, which the loops below fit to
        // exactly 20 bytes.
        state = this.state.add(this.offset).mod(modulus);

        value = state.toByteArray();

        while (value.length > Has160RandomGenerator.blockBytes) {
            value = ByteArrays.tail(value, 1);
        }
        while (value.length < blockBytes) {
            value = ByteArrays.concat(new byte[1], value);
        }

        tempData1 = this.expandHas160(value, outputBits);

        value = tempData1;

        mixed = new BigInteger(1, value).mod(reductionModulus);

        // The state update hashes the output plus the offset rather than the state, so the
        // returned block and the next state come from two separate hashes.
        state = mixed.add(this.offset).mod(modulus);

        seedBytes = state.toByteArray();

        while (seedBytes.length > blockBytes) {
            seedBytes = ByteArrays.tail(seedBytes, 1);
        }

        while (seedBytes.length < blockBytes) {
            seedBytes = ByteArrays.concat(new byte[1], seedBytes);
        }

        tempData2 = this.expandHas160(seedBytes, outputBits);

        // Next state = (state + HAS-160 value) mod 2^160; on the first call this also cuts the
        // 192-byte seed state down to 160 bits.
        state = this.state.add(new BigInteger(1, tempData2));

        state = state.mod(modulus);

        this.state = state;

        // The returned block is mixed, fitted to 20 bytes, because toByteArray may add a sign byte
        // or drop leading zero bytes.
        tempData1 = mixed.toByteArray();

        while (tempData1.length > 20) {
            tempData1 = ByteArrays.tail(tempData1, 1);
        }

        while (tempData1.length < 20) {
            tempData1 = ByteArrays.concat(new byte[1], tempData1);
        }

        value = tempData1;

        return value;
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
            // six 32-byte SHA-256 outputs.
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
     * Stretches data to the given number of bits by hashing it with HAS-160 once per 160-bit block, each time
     * followed by the block counter.
     */
    public final byte[] expandHas160(byte[] data, int bits) {
        // For bits = 170: blockCount = 1, outputBytes = (10 + 7) / 8 = 2 and totalCrumbsBitCount =
        // (8 - 2) % 8 = 6. For bits = 160 the partial part is 0 bytes and no bits are cleared.
        int blockCount = bits / 160;
        int outputBytes = (bits % 160 + Byte.SIZE - 1) / Byte.SIZE;
        int totalCrumbsBitCount = (8 - (bits % Byte.SIZE)) % Byte.SIZE;
        Digest digest = Digest.getInstance("HAS-160");

        byte[][] blocks = new byte[blockCount + 1][];

        // Each full block hashes data followed by its index as one byte, so indexes past 255 wrap
        // around.
        for (int i = 0; i < blockCount; i++) {
            digest.update(data);
            digest.updateByte((byte) i);

            blocks[i] = digest.finish();
        }

        digest.update(data);
        digest.updateByte((byte) blockCount);

        blocks[blockCount] = digest.finish();

        // The extra block is cut to outputBytes bytes so that the copies fill result exactly; for
        // bits = 160 it becomes empty.
        blocks[blockCount] = ByteArrays.tail(blocks[blockCount], 160 / Byte.SIZE - outputBytes);

        byte[] result = new byte[outputBytes + blockCount * 20];

        int offset = 0;

        // Copies from the highest block down, so the partial block leads: for 170 bits, 2 bytes of
        // block 1 come first, then the 20 bytes of block 0.
        for (int i = blockCount; i >= 0; i--) {
            System.arraycopy(blocks[i], 0, result, offset, blocks[i].length);

            offset += blocks[i].length;
        }

        // Clears the unused high bits of the first byte: 0xff >>> 6 = 0x03 keeps 2 bits, giving 2
        // + 8 + 160 = 170 bits.
        if (totalCrumbsBitCount > 0) {
            result[0] = (byte) ((0xff >>> totalCrumbsBitCount) & result[0]);
        }

        return result;
    }

    public void setState(byte[] state) {
        this.state = new BigInteger(1, state);
    }

    /** Collects SHA-256 snapshots over time, system properties, host, hash codes and memory figures. */
    public final byte[] gatherEntropy() {
        byte[] result = new byte[0];
        Runtime runtime;
        Properties p;
        Digest md = null;

        try {
            md = Digest.getInstance("SHA256");
            // One running SHA-256 digest takes every source, and each finished clone adds a
            // snapshot of all input so far, while the running digest keeps going.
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
            // A failing step still adds the error text and one byte of its hash code as two more
            // snapshots, and the earlier snapshots are kept.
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
