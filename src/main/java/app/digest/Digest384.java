package app.digest;

public final class Digest384 extends LongStateDigest implements Cloneable
{
	public Digest384()
	{
		// 48 bytes: six state words of eight bytes each.
		super(48);
	}

	/**
	 * Cloning constructor.
	 *
	 * @param dig the instance to clone
	 */
	public Digest384(Digest384 dig) throws CloneNotSupportedException
	{
		super(dig);
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return new Digest384(this);
	}

	@Override
	public void initState(long[] stb)
	{
		// stb must hold at least eight words.
		stb[0] = 0xCBBB9D5DC1059ED8L;
		stb[1] = 0x629A292A367CD507L;
		stb[2] = 0x9159015A3070DD17L;
		stb[3] = 0x152FECD8F70E5939L;
		stb[4] = 0x67332667FFC00B31L;
		stb[5] = 0x8EB44A8768581511L;
		stb[6] = 0xDB0C2E0D64F98FA7L;
		stb[7] = 0x47B5481DBEFA4FA4L;
	}

	@Override
	public void writeState(long[] stb, byte[] buf, int off)
	{
		// only the first six state words make up the 48-byte output
		for (int i = 0; i < stb.length - 2; i ++) {
			// Most significant byte first, as in Digest512. With eight state words, buf needs off
			// + 48 bytes.
			for (int j = 0; j < 8; j ++) {
				buf[off + (i << 3) + (7 - j)] =
					(byte)(stb[i] >>> (j << 3));
			}
		}
	}

}
