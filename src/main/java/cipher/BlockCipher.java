/*
 * Runs ECB or CBC, with or without PKCS#5 padding, over any subclass's block function. init or
 * initWithParams picks the IV and calls start, which builds a BufferedBlockCipher around an inner
 * ModeBlocks. BufferedBlockCipher feeds whole blocks to ModeBlocks.processBlock, which applies the
 * mode using the outer object's chain and block function. update returns the blocks that are
 * ready, and doFinal pads or unpads and then always calls restart, so the next message starts
 * again from the same key and IV.
 */
package cipher;

import approved.crypto.CipherEngine;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

/**
 * The CipherEngine side of every block cipher: ECB or CBC, PKCS5Padding or NoPadding (ECB with
 * PKCS5Padding unless the transformation names others). Whole blocks go through a
 * BufferedBlockCipher; decryption with padding holds the last plain block back for doFinal.
 */
public abstract class BlockCipher extends CipherEngine {

    public final String name;
    public final int blockSize;
    /**
     * ECB by default; ModeBlocks reads this on every block.
     */
    public boolean cbc = false;
    /**
     * PKCS5Padding by default; update and doFinal read it to decide on holding back, padding and
     * unpadding.
     */
    public boolean padding = true;
    /**
     * True only for Cipher.ENCRYPT_MODE; every other opmode decrypts.
     */
    public boolean encrypting;
    /**
     * The IV as given to start, kept so restart can rebuild chain from it.
     */
    public byte[] iv;
    /**
     * CBC's running value: first the IV, then the last ciphertext block.
     */
    public byte[] chain;
    /**
     * When decrypting with padding, this is the last plain block update has produced but not
     * returned, because it may carry the padding doFinal must strip.
     */
    public byte[] heldBlock;
    /**
     * Null until start, which is what checkInitialized tests.
     */
    public BufferedBlockCipher blocks;

    public BlockCipher(String name, int blockSize) {
        this.name = name;
        this.blockSize = blockSize;
    }

    public BlockCipher(int blockSize) {
        // Same as the other constructor, with the runtime class's simple name used in exception
        // messages.
        this.name = getClass().getSimpleName();
        this.blockSize = blockSize;
    }

    /**
     * Keys the block function for one direction; ModeBlocks.init forwards here when
     * BufferedBlockCipher is initialized.
     */
    public abstract void init(Key key, boolean encrypt) throws CloneNotSupportedException, InvalidKeyException;

    public abstract void processBlock(byte[] inBuf, int inOff, byte[] outBuf, int outOff);

    @Override
    public void setMode(String mode) throws NoSuchAlgorithmException {
        if (mode.equalsIgnoreCase("ECB")) {
            cbc = false;
        } else if (mode.equalsIgnoreCase("CBC")) {
            cbc = true;
        } else {
            throw new NoSuchAlgorithmException("mode not supported: " + mode);
        }
    }

    @Override
    public void setPadding(String paddingName) throws NoSuchPaddingException {
        if (paddingName.equalsIgnoreCase("PKCS5Padding")) {
            padding = true;
        } else if (paddingName.equalsIgnoreCase("NoPadding")) {
            padding = false;
        } else {
            throw new NoSuchPaddingException("padding not supported: " + paddingName);
        }
    }

    @Override
    public void init(int opmode, Key key, SecureRandom random) throws CloneNotSupportedException, InvalidKeyException {
        // The SecureRandom is not used; the IV is a zero-filled array of blockSize bytes.
        start(opmode, key, new byte[blockSize]);
    }

    @Override
    public void initWithParams(int opmode, Key key, AlgorithmParameterSpec paramSpec, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException, CloneNotSupportedException {
        // Only the IV is read here; the effective key bits of an RC2ParameterSpec are handled by
        // Rc2Cipher before it calls this.
        byte[] givenIv = null;
        if (paramSpec instanceof IvParameterSpec) {
            givenIv = ((IvParameterSpec) paramSpec).getIV();
        } else if (paramSpec instanceof RC2ParameterSpec) {
            givenIv = ((RC2ParameterSpec) paramSpec).getIV();
        } else if (paramSpec != null) {
            throw new InvalidAlgorithmParameterException("parameters not supported: " + paramSpec);
        }
        // No IV (a null spec, or a spec whose IV is null) means a zero-filled IV; a wrong length,
        // such as 8 bytes for a 16-byte block, is rejected.
        if (givenIv == null) {
            givenIv = new byte[blockSize];
        } else if (givenIv.length != blockSize) {
            throw new InvalidAlgorithmParameterException("IV must be " + blockSize + " bytes");
        }
        start(opmode, key, givenIv);
    }

    public void start(int opmode, Key key, byte[] initialVector) throws CloneNotSupportedException, InvalidKeyException {
        encrypting = opmode == Cipher.ENCRYPT_MODE;
        // A fresh buffer per start, so nothing from an earlier message is left in it.
        blocks = new BufferedBlockCipher(new ModeBlocks());
        // blocks.init reaches ModeBlocks.init and then this object's init(Key, boolean), which
        // keys the engine; a bad key throws before iv is set.
        blocks.init(encrypting, key, null, null);
        // Copied so later changes to the caller's array do not alter this cipher's IV.
        iv = initialVector.clone();
        restart();
    }

    public void restart() {
        // Cloned because CBC encryption writes each ciphertext block into chain in place; without
        // the copy it would overwrite iv, and the next message would start from the wrong value.
        chain = iv.clone();
        // Also empties the buffer's partial block, so a failed doFinal leaves no bytes behind.
        heldBlock = new byte[0];
        blocks.bufferedLength = 0;
    }

    public void checkInitialized() {
        if (blocks == null) {
            throw new IllegalArgumentException("object not initialized");
        }
    }

    @Override
    public byte[] update(byte[] input, int offset, int length) throws CloneNotSupportedException {
        checkInitialized();
        // Trace, decrypting AES with padding: 32 bytes in give n = 32, and with nothing held,
        // produced is those 32 bytes. The last 16 are held and the first 16 returned. A following
        // update of 0 bytes produces just the held 16, holds them again and returns nothing.
        byte[] out = new byte[blocks.getOutputSize(length)];
        int n = blocks.update(input, offset, length, out, 0);
        byte[] produced = concat(heldBlock, out, n);
        // If nothing was produced there is no block to hold, and heldBlock stays empty.
        if (!encrypting && padding && produced.length > 0) {
            heldBlock = Arrays.copyOfRange(produced, produced.length - blockSize, produced.length);
            return Arrays.copyOf(produced, produced.length - blockSize);
        }
        heldBlock = new byte[0];
        return produced;
    }

    @Override
    public byte[] doFinal(byte[] input, int offset, int length)
            throws CloneNotSupportedException, BadPaddingException, IllegalBlockSizeException {
        checkInitialized();
        try {
            // One extra block of room for the padding block that encryption may add.
            byte[] out = new byte[blocks.getOutputSize(length) + blockSize];
            int n = blocks.update(input, offset, length, out, 0);
            if (encrypting && padding) {
                // The pad length is blockSize minus the bytes still waiting for a whole block, so
                // it is always 1 to blockSize. With a 16-byte block and 5 bytes waiting, 11 bytes
                // of value 11 go in; with none waiting, a whole block of 16s is added.
                byte[] pad = new byte[blockSize - blocks.bufferedLength];
                Arrays.fill(pad, (byte) pad.length);
                n += blocks.update(pad, 0, pad.length, out, n);
            }
            // Bytes left over mean the input was not whole blocks. This can only happen without
            // padding or when decrypting.
            if (blocks.bufferedLength != 0) {
                throw new IllegalBlockSizeException(name + ": input is not a multiple of " + blockSize + " bytes");
            }
            byte[] produced = concat(heldBlock, out, n);
            // Encrypted output and unpadded decryption are returned whole; in both cases update
            // left heldBlock empty.
            if (encrypting || !padding) {
                return produced;
            }
            // Padded decryption with no data at all has no padding to check.
            if (produced.length == 0) {
                throw new IllegalBlockSizeException(name + ": no block to unpad");
            }
            // The last byte gives the pad length, and every one of the last pad bytes must equal
            // it. For example, a plain block ending 03 03 03 loses three bytes, while a last byte
            // of 00 or one above blockSize is rejected.
            int pad = produced[produced.length - 1] & 0xFF;
            if (pad < 1 || pad > blockSize) {
                throw new BadPaddingException(name + ": bad padding");
            }
            for (int i = produced.length - pad; i < produced.length; i++) {
                if ((produced[i] & 0xFF) != pad) {
                    throw new BadPaddingException(name + ": bad padding");
                }
            }
            return Arrays.copyOf(produced, produced.length - pad);
        } finally {
            // Runs on success and on every exception, so the cipher is always ready for a new
            // message with the same key and IV.
            restart();
        }
    }

    /**
     * Encrypts the key's encoding: PKCS#1 for the module's RSA private key, CopyableBytes' copy
     * for an EncodableRsaKey.
     */
    @Override
    public byte[] wrap(Key key) throws CloneNotSupportedException, IllegalBlockSizeException {
        byte[] bytes;
        if (key instanceof crypto.rsa.RsaPrivateKey) {
            bytes = ((crypto.rsa.RsaPrivateKey) key).encodePkcs1();
        } else if (key instanceof crypto.keys.EncodableRsaKey) {
            bytes = new crypto.rsa.CopyableBytes((crypto.keys.EncodableRsaKey) key).toBytes();
        } else {
            // EncodableRsaKey is tested before this point because its getEncoded always throws.
            bytes = key.getEncoded();
        }
        try {
            return doFinal(bytes, 0, bytes.length);
        } catch (BadPaddingException e) {
            throw new IllegalBlockSizeException(e.getMessage());
        }
    }

    /**
     * Joins head with the first n bytes of out; for example, a 16-byte head and n = 32 give 48
     * bytes.
     */
    public static byte[] concat(byte[] head, byte[] out, int n) {
        byte[] r = Arrays.copyOf(head, head.length + n);
        System.arraycopy(out, 0, r, head.length, n);
        return r;
    }

    /**
     * The block function under the chosen mode, as BufferedBlockCipher sees it.
     */
    public final class ModeBlocks extends BlockCipher {

        /**
         * Shares the outer name and block size; its own mode fields go unused, because
         * processBlock reads the outer object's.
         */
        public ModeBlocks() {
            super(BlockCipher.this.name, BlockCipher.this.blockSize);
        }

        @Override
        public void init(Key key, boolean encrypt) throws CloneNotSupportedException, InvalidKeyException {
            // Keying goes to the outer object's block function; ModeBlocks keeps no key of its
            // own.
            BlockCipher.this.init(key, encrypt);
        }

        @Override
        public void processBlock(byte[] inBuf, int inOff, byte[] outBuf, int outOff) {
            BlockCipher outer = BlockCipher.this;
            // ECB: each block goes through the block function alone.
            if (!outer.cbc) {
                BlockCipher.this.processBlock(inBuf, inOff, outBuf, outOff);
            } else if (outer.encrypting) {
                // CBC encryption: the plain block is XORed with chain and encrypted, and the
                // ciphertext becomes the next chain.
                byte[] x = new byte[blockSize];
                for (int i = 0; i < blockSize; i++) {
                    x[i] = (byte) (inBuf[inOff + i] ^ outer.chain[i]);
                }
                BlockCipher.this.processBlock(x, 0, outBuf, outOff);
                System.arraycopy(outBuf, outOff, outer.chain, 0, blockSize);
            } else {
                // CBC decryption: the ciphertext is copied before decrypting so it survives as the
                // next chain even if outBuf overlaps inBuf; the decrypted block is then XORed with
                // the previous chain.
                byte[] c = Arrays.copyOfRange(inBuf, inOff, inOff + blockSize);
                BlockCipher.this.processBlock(c, 0, outBuf, outOff);
                for (int i = 0; i < blockSize; i++) {
                    outBuf[outOff + i] ^= outer.chain[i];
                }
                outer.chain = c;
            }
        }
    }
}
