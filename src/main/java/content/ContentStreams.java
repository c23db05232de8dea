/*
 * Decrypts a stream in 8192-byte chunks, writing each chunk's output at once, then makes a final
 * call that ends the decryption.
 */
package content;

import app.crypto.CryptoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Streaming AES/CBC/PKCS5Padding decryption (encryption scheme 2), chunk by chunk.
 */
public abstract class ContentStreams {

    public static final int CHUNK_SIZE = 8192;


    public static void decryptStream(InputStream in, byte[] key, byte[] iv, OutputStream out) throws IOException {
        try {
            Object decryptor = CryptoUtils._aes_decrypt_init(key, iv);
            byte[] buf = new byte[CHUNK_SIZE];
            int n;
            // The loop ends when read returns -1 at end of stream, or 0.
            while ((n = in.read(buf)) > 0) {
                out.write(CryptoUtils._block_decrypt_update(decryptor, buf, 0, n));
            }
            // Called with zero input bytes to finish the decryption.
            out.write(CryptoUtils._block_decrypt_doFinal(decryptor, buf, 0, 0));
            out.flush();
        } catch (IOException e) {
            // I/O failures pass through unchanged; any other failure is wrapped in an IOException
            // with the cause kept.
            throw e;
        } catch (Exception e) {
            throw new IOException("content decryption failed: " + e, e);
        }
    }
}
