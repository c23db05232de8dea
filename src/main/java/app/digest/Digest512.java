/*
 * Supplies the fixed starting words and the output encoding for a digest over eight 64-bit state
 * words, writing all eight words as 64 bytes.
 */
package app.digest;

public final class Digest512 extends LongStateDigest implements Cloneable
{
	public Digest512()
	{
		// The 64 matches the eight words of eight bytes that writeState emits.
		super(64);
	}

	/**
	 * Cloning constructor.
	 *
	 * @param dig the instance to clone
	 */
	public Digest512(Digest512 dig) throws CloneNotSupportedException
	{
		super(dig);
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return new Digest512(this);
	}

	@Override
	public void initState(long[] stb)
	{
		stb[0] = 0x6A09E667F3BCC908L;
		stb[1] = 0xBB67AE8584CAA73BL;
		stb[2] = 0x3C6EF372FE94F82BL;
		stb[3] = 0xA54FF53A5F1D36F1L;
		stb[4] = 0x510E527FADE682D1L;
		stb[5] = 0x9B05688C2B3E6C1FL;
		stb[6] = 0x1F83D9ABFB41BD6BL;
		stb[7] = 0x5BE0CD19137E2179L;
	}

	@Override
	public void writeState(long[] stb, byte[] buf, int off)
	{
		// Writes each word most significant byte first: byte j of the value (counting from the low
		// end) goes to position 7 - j of its 8-byte slot.
		for (int i = 0; i < stb.length; i ++) {
			for (int j = 0; j < 8; j ++) {
				buf[off + (i << 3) + (7 - j)] =
					(byte)(stb[i] >>> (j << 3));
			}
		}
	}

}
