/*
 * Computes a 160-bit digest by buffering input into 64-byte blocks and folding each full block
 * into the five-word state through compress. updateByte and updateBytes hand their bytes to
 * absorb, which advances the bit count in count, fills buffer and calls compress each time a block
 * completes. doFinal pads the tail, appends the byte-swapped bit count, byte-swaps the state into
 * a 20-byte result and then calls reset. The public fields state, count and buffer are read and
 * written by all of these methods. The constructor and doFinal both end in reset, so every message
 * starts from the same fixed state.
 */
package app.digest;

import app.util.ByteUtils;
import memory.Zeroizer;
import approved.crypto.DigestEngine;

/**
 * A 160-bit message digest working on 64-byte blocks, with four rounds
 * of twenty steps each.
 */
public class Digest160 extends DigestEngine implements Cloneable
{
	/**
	 * Internal state of this instance.
	 */
	public int[] state = new int[5];
        /**
         * Message length in bits, split over two words: count[0] takes len << 3 and count[1] takes
         * len >> 29 (and the carry out of count[0]) on each absorb.
         */
        public int[] count = new int[2];
        /**
         * Holds the current partial block; only its first (count[0] >> 3) & 63 bytes are pending
         * input, and the rest is left over from earlier blocks.
         */
        public byte[] buffer = new byte[64];

	public Digest160()
	{
		// Sets state, count and buffer to their starting values, so a new instance is ready for
		// updates.
		reset();
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// The fresh instance is reset by its constructor, then its three arrays are replaced by
		// copies, so updates to the clone and the original do not affect each other.
		Digest160 digest = new Digest160();
			digest.state = state.clone();
                        digest.count = count.clone();
                        digest.buffer = buffer.clone();
		return digest;
	}

        /**
         * Left-rotation amounts, one per step: step j of every round rotates the incoming word by
         * permutation[j], so all 20 entries are used in each of the four rounds.
         */
        public static int[] permutation =
         { 5, 11, 7, 15, 6, 13, 8, 14, 7, 12, 9, 11, 8, 15, 6, 12, 9, 14, 5, 13};
	
        /**
         * Bitwise select: each result bit comes from y where x is 1 and from z where x is 0; e.g.
         * x=1100, y=1010, z=0110 gives 0110 ^ (1100 & 1100) = 1010.
         */
        public static int choose(int x, int y, int z)
	{
		return z ^ (x & (y ^ z));
	}
	/**
	 * Round-three function: ORs x with the complement of z, then XORs with y.
	 */
	public static int notOrXor(int x, int y, int z)
	{
		return (x | ~z) ^ y;
	}
	/**
	 * Round-two function: each result bit is 1 when an odd number of the three input bits are 1.
	 */
	public static int parity(int x, int y, int z)
	{
		return x ^ y ^ z;
	}
        /**
         * Round-four function; it gives the same three-way XOR result as parity.
         */
        public static int xor3(int x, int y, int z)
	{
		return (x ^ y ^ z);
	}

        /**
         * One additive constant per round: round r adds roundConstants[r] in all 20 of its steps,
         * and entry 0 is zero, so round one adds no constant.
         */
        public static int[] roundConstants =
        { 0, 1518500249, 1859775393, -1894007588};

        /**
         * Output size in bytes, i.e. five 32-bit state words.
         */
        public static int digestLength = 20;
	
	/**
	 * Mixes one 64-byte block starting at hoffset into state; msg must hold at least 64 bytes from
	 * that offset, and all additions wrap modulo 2^32 as plain int arithmetic.
	 */
	public final void compress(byte[] msg, int hoffset)
	{

                int a,b,c,d,e;
		// Slots 0..15 hold the block's message words and 16..19 hold four XOR-derived words that
		// are rebuilt before each round.
		int[] x = new int[21];
                // Scratch arrays for turning each message word's bytes around.
                byte[] tempb=new byte[4];
                byte[] temp = new byte[4];
                int[] tempi={0};
		a = state[0];
		b = state[1];
		c = state[2];
		d = state[3];
		e = state[4];

		// Reads the 64 bytes as sixteen ints in whatever byte order ByteUtils uses; the loop below
		// reverses each one.
		ByteUtils.bytesToInts(x,0,msg, hoffset,64);
                // reverse the byte order of each message word
                for (int i = 0; i < 16; ++i)
                {
                        ByteUtils.intsToBytes(tempb,0,x,i,4);
                        for (int k=4;k>0;k--){
                                // Copies byte k-1 of the word to position 4-k, so tempb[3] lands
                                // in temp[0] and tempb[0] in temp[3].
                                ByteUtils.copy(temp,4-k,tempb,k-1,1);
                        }
                        ByteUtils.bytesToInts(tempi,0,temp,0,4);
                        x[i] = tempi[0];
                }
		// x[16..19] are extra words mixed into each round
		x[16] = x[0] ^ x[1] ^ x[2] ^ x[3];
		// In round one the four extra words each XOR four consecutive message words, so every
		// message word feeds exactly one of them.
		x[17] = x[4] ^ x[5] ^ x[6] ^ x[7];
		x[18] = x[8] ^ x[9] ^ x[10] ^ x[11];
		x[19] = x[12] ^ x[13] ^ x[14] ^ x[15];
                // each step: A' = rotl(A, s) + F(B, C, D) + E + X + K, then C' = rotl(B, round shift);
                // the roles of a..e rotate by one variable per step
                e=ByteUtils.rotateLeft(a,permutation[0])+choose(b,c,d)+e+x[18]+roundConstants[0]; b=ByteUtils.rotateLeft(b,10);
                // In every round, step 0 uses x[18], step 5 x[19], step 10 x[16] and step 15
                // x[17]; the other sixteen steps each take one message word.
                d=ByteUtils.rotateLeft(e,permutation[1])+choose(a,b,c)+d+x[0]+roundConstants[0]; a=ByteUtils.rotateLeft(a,10);
                c=ByteUtils.rotateLeft(d,permutation[2])+choose(e,a,b)+c+x[1]+roundConstants[0]; e=ByteUtils.rotateLeft(e,10);
                b=ByteUtils.rotateLeft(c,permutation[3])+choose(d,e,a)+b+x[2]+roundConstants[0]; d=ByteUtils.rotateLeft(d,10);
                a=ByteUtils.rotateLeft(b,permutation[4])+choose(c,d,e)+a+x[3]+roundConstants[0]; c=ByteUtils.rotateLeft(c,10);
                e=ByteUtils.rotateLeft(a,permutation[5])+choose(b,c,d)+e+x[19]+roundConstants[0]; b=ByteUtils.rotateLeft(b,10);
                d=ByteUtils.rotateLeft(e,permutation[6])+choose(a,b,c)+d+x[4]+roundConstants[0]; a=ByteUtils.rotateLeft(a,10);
                c=ByteUtils.rotateLeft(d,permutation[7])+choose(e,a,b)+c+x[5]+roundConstants[0]; e=ByteUtils.rotateLeft(e,10);
                b=ByteUtils.rotateLeft(c,permutation[8])+choose(d,e,a)+b+x[6]+roundConstants[0]; d=ByteUtils.rotateLeft(d,10);
                a=ByteUtils.rotateLeft(b,permutation[9])+choose(c,d,e)+a+x[7]+roundConstants[0]; c=ByteUtils.rotateLeft(c,10);
                e=ByteUtils.rotateLeft(a,permutation[10])+choose(b,c,d)+e+x[16]+roundConstants[0]; b=ByteUtils.rotateLeft(b,10);
                d=ByteUtils.rotateLeft(e,permutation[11])+choose(a,b,c)+d+x[8]+roundConstants[0]; a=ByteUtils.rotateLeft(a,10);
                c=ByteUtils.rotateLeft(d,permutation[12])+choose(e,a,b)+c+x[9]+roundConstants[0]; e=ByteUtils.rotateLeft(e,10);
                b=ByteUtils.rotateLeft(c,permutation[13])+choose(d,e,a)+b+x[10]+roundConstants[0]; d=ByteUtils.rotateLeft(d,10);
                a=ByteUtils.rotateLeft(b,permutation[14])+choose(c,d,e)+a+x[11]+roundConstants[0]; c=ByteUtils.rotateLeft(c,10);
                e=ByteUtils.rotateLeft(a,permutation[15])+choose(b,c,d)+e+x[17]+roundConstants[0]; b=ByteUtils.rotateLeft(b,10);
                d=ByteUtils.rotateLeft(e,permutation[16])+choose(a,b,c)+d+x[12]+roundConstants[0]; a=ByteUtils.rotateLeft(a,10);
                c=ByteUtils.rotateLeft(d,permutation[17])+choose(e,a,b)+c+x[13]+roundConstants[0]; e=ByteUtils.rotateLeft(e,10);
                b=ByteUtils.rotateLeft(c,permutation[18])+choose(d,e,a)+b+x[14]+roundConstants[0]; d=ByteUtils.rotateLeft(d,10);
                a=ByteUtils.rotateLeft(b,permutation[19])+choose(c,d,e)+a+x[15]+roundConstants[0]; c=ByteUtils.rotateLeft(c,10);
		
		// Round two regroups the message words as 3,6,9,12 / 15,2,5,8 / 11,14,1,4 / 7,10,13,0,
		// again using each word once; the message-word order of its steps follows the same
		// sequence.
		x[16] = x[3] ^ x[6] ^ x[9] ^ x[12];
		x[17] = x[15] ^ x[2] ^ x[5] ^ x[8];
		x[18] = x[11] ^ x[14] ^ x[1] ^ x[4];
		x[19] = x[7] ^ x[10] ^ x[13] ^ x[0];
		
                // Round two uses parity and rotates the second word by 17 instead of round one's
                // 10.
                e=ByteUtils.rotateLeft(a,permutation[0])+parity(b,c,d)+e+x[18]+roundConstants[1]; b=ByteUtils.rotateLeft(b,17);
                d=ByteUtils.rotateLeft(e,permutation[1])+parity(a,b,c)+d+x[3]+roundConstants[1]; a=ByteUtils.rotateLeft(a,17);
                c=ByteUtils.rotateLeft(d,permutation[2])+parity(e,a,b)+c+x[6]+roundConstants[1]; e=ByteUtils.rotateLeft(e,17);
                b=ByteUtils.rotateLeft(c,permutation[3])+parity(d,e,a)+b+x[9]+roundConstants[1]; d=ByteUtils.rotateLeft(d,17);
                a=ByteUtils.rotateLeft(b,permutation[4])+parity(c,d,e)+a+x[12]+roundConstants[1]; c=ByteUtils.rotateLeft(c,17);
                e=ByteUtils.rotateLeft(a,permutation[5])+parity(b,c,d)+e+x[19]+roundConstants[1]; b=ByteUtils.rotateLeft(b,17);
                d=ByteUtils.rotateLeft(e,permutation[6])+parity(a,b,c)+d+x[15]+roundConstants[1]; a=ByteUtils.rotateLeft(a,17);
                c=ByteUtils.rotateLeft(d,permutation[7])+parity(e,a,b)+c+x[2]+roundConstants[1]; e=ByteUtils.rotateLeft(e,17);
                b=ByteUtils.rotateLeft(c,permutation[8])+parity(d,e,a)+b+x[5]+roundConstants[1]; d=ByteUtils.rotateLeft(d,17);
                a=ByteUtils.rotateLeft(b,permutation[9])+parity(c,d,e)+a+x[8]+roundConstants[1]; c=ByteUtils.rotateLeft(c,17);
                e=ByteUtils.rotateLeft(a,permutation[10])+parity(b,c,d)+e+x[16]+roundConstants[1]; b=ByteUtils.rotateLeft(b,17);
                d=ByteUtils.rotateLeft(e,permutation[11])+parity(a,b,c)+d+x[11]+roundConstants[1]; a=ByteUtils.rotateLeft(a,17);
                c=ByteUtils.rotateLeft(d,permutation[12])+parity(e,a,b)+c+x[14]+roundConstants[1]; e=ByteUtils.rotateLeft(e,17);
                b=ByteUtils.rotateLeft(c,permutation[13])+parity(d,e,a)+b+x[1]+roundConstants[1]; d=ByteUtils.rotateLeft(d,17);
                a=ByteUtils.rotateLeft(b,permutation[14])+parity(c,d,e)+a+x[4]+roundConstants[1]; c=ByteUtils.rotateLeft(c,17);
                e=ByteUtils.rotateLeft(a,permutation[15])+parity(b,c,d)+e+x[17]+roundConstants[1]; b=ByteUtils.rotateLeft(b,17);
                d=ByteUtils.rotateLeft(e,permutation[16])+parity(a,b,c)+d+x[7]+roundConstants[1]; a=ByteUtils.rotateLeft(a,17);
                c=ByteUtils.rotateLeft(d,permutation[17])+parity(e,a,b)+c+x[10]+roundConstants[1]; e=ByteUtils.rotateLeft(e,17);
                b=ByteUtils.rotateLeft(c,permutation[18])+parity(d,e,a)+b+x[13]+roundConstants[1]; d=ByteUtils.rotateLeft(d,17);
                a=ByteUtils.rotateLeft(b,permutation[19])+parity(c,d,e)+a+x[0]+roundConstants[1]; c=ByteUtils.rotateLeft(c,17);

		// Round-three grouping, again covering all sixteen message words once, with the steps
		// below taking them in the same order.
		x[16] = x[12] ^ x[5] ^ x[14] ^ x[7];
		x[17] = x[0] ^ x[9] ^ x[2] ^ x[11];
		x[18] = x[13] ^ x[4] ^ x[6] ^ x[15];
		x[19] = x[1] ^ x[8] ^ x[10] ^ x[3];
                // Round three uses notOrXor, the third constant and a second rotation of 25.
                e=ByteUtils.rotateLeft(a,permutation[0])+notOrXor(b,c,d)+e+x[18]+roundConstants[2]; b=ByteUtils.rotateLeft(b,25);
                d=ByteUtils.rotateLeft(e,permutation[1])+notOrXor(a,b,c)+d+x[12]+roundConstants[2]; a=ByteUtils.rotateLeft(a,25);
                c=ByteUtils.rotateLeft(d,permutation[2])+notOrXor(e,a,b)+c+x[5]+roundConstants[2]; e=ByteUtils.rotateLeft(e,25);
                b=ByteUtils.rotateLeft(c,permutation[3])+notOrXor(d,e,a)+b+x[14]+roundConstants[2]; d=ByteUtils.rotateLeft(d,25);
                a=ByteUtils.rotateLeft(b,permutation[4])+notOrXor(c,d,e)+a+x[7]+roundConstants[2]; c=ByteUtils.rotateLeft(c,25);
                e=ByteUtils.rotateLeft(a,permutation[5])+notOrXor(b,c,d)+e+x[19]+roundConstants[2]; b=ByteUtils.rotateLeft(b,25);
                d=ByteUtils.rotateLeft(e,permutation[6])+notOrXor(a,b,c)+d+x[0]+roundConstants[2]; a=ByteUtils.rotateLeft(a,25);
                c=ByteUtils.rotateLeft(d,permutation[7])+notOrXor(e,a,b)+c+x[9]+roundConstants[2]; e=ByteUtils.rotateLeft(e,25);
                b=ByteUtils.rotateLeft(c,permutation[8])+notOrXor(d,e,a)+b+x[2]+roundConstants[2]; d=ByteUtils.rotateLeft(d,25);
                a=ByteUtils.rotateLeft(b,permutation[9])+notOrXor(c,d,e)+a+x[11]+roundConstants[2]; c=ByteUtils.rotateLeft(c,25);
                e=ByteUtils.rotateLeft(a,permutation[10])+notOrXor(b,c,d)+e+x[16]+roundConstants[2]; b=ByteUtils.rotateLeft(b,25);
                d=ByteUtils.rotateLeft(e,permutation[11])+notOrXor(a,b,c)+d+x[4]+roundConstants[2]; a=ByteUtils.rotateLeft(a,25);
                c=ByteUtils.rotateLeft(d,permutation[12])+notOrXor(e,a,b)+c+x[13]+roundConstants[2]; e=ByteUtils.rotateLeft(e,25);
                b=ByteUtils.rotateLeft(c,permutation[13])+notOrXor(d,e,a)+b+x[6]+roundConstants[2]; d=ByteUtils.rotateLeft(d,25);
                a=ByteUtils.rotateLeft(b,permutation[14])+notOrXor(c,d,e)+a+x[15]+roundConstants[2]; c=ByteUtils.rotateLeft(c,25);
                e=ByteUtils.rotateLeft(a,permutation[15])+notOrXor(b,c,d)+e+x[17]+roundConstants[2]; b=ByteUtils.rotateLeft(b,25);
                d=ByteUtils.rotateLeft(e,permutation[16])+notOrXor(a,b,c)+d+x[8]+roundConstants[2]; a=ByteUtils.rotateLeft(a,25);
                c=ByteUtils.rotateLeft(d,permutation[17])+notOrXor(e,a,b)+c+x[1]+roundConstants[2]; e=ByteUtils.rotateLeft(e,25);
                b=ByteUtils.rotateLeft(c,permutation[18])+notOrXor(d,e,a)+b+x[10]+roundConstants[2]; d=ByteUtils.rotateLeft(d,25);
                a=ByteUtils.rotateLeft(b,permutation[19])+notOrXor(c,d,e)+a+x[3]+roundConstants[2]; c=ByteUtils.rotateLeft(c,25);

		// Round-four grouping, covering all sixteen message words once.
		x[16] = x[7] ^ x[2] ^ x[13] ^ x[8];
		x[17] = x[14] ^ x[3] ^ x[9] ^ x[4];
		x[18] = x[15] ^ x[10] ^ x[5] ^ x[0];
		x[19] = x[11] ^ x[6] ^ x[1] ^ x[12];
                // Round four uses xor3, the last constant and a second rotation of 30.
                e=ByteUtils.rotateLeft(a,permutation[0])+xor3(b,c,d)+e+x[18]+roundConstants[3]; b=ByteUtils.rotateLeft(b,30);
                d=ByteUtils.rotateLeft(e,permutation[1])+xor3(a,b,c)+d+x[7]+roundConstants[3]; a=ByteUtils.rotateLeft(a,30);
                c=ByteUtils.rotateLeft(d,permutation[2])+xor3(e,a,b)+c+x[2]+roundConstants[3]; e=ByteUtils.rotateLeft(e,30);
                b=ByteUtils.rotateLeft(c,permutation[3])+xor3(d,e,a)+b+x[13]+roundConstants[3]; d=ByteUtils.rotateLeft(d,30);
                a=ByteUtils.rotateLeft(b,permutation[4])+xor3(c,d,e)+a+x[8]+roundConstants[3]; c=ByteUtils.rotateLeft(c,30);
                e=ByteUtils.rotateLeft(a,permutation[5])+xor3(b,c,d)+e+x[19]+roundConstants[3]; b=ByteUtils.rotateLeft(b,30);
                d=ByteUtils.rotateLeft(e,permutation[6])+xor3(a,b,c)+d+x[3]+roundConstants[3]; a=ByteUtils.rotateLeft(a,30);
                c=ByteUtils.rotateLeft(d,permutation[7])+xor3(e,a,b)+c+x[14]+roundConstants[3]; e=ByteUtils.rotateLeft(e,30);
                b=ByteUtils.rotateLeft(c,permutation[8])+xor3(d,e,a)+b+x[9]+roundConstants[3]; d=ByteUtils.rotateLeft(d,30);
                a=ByteUtils.rotateLeft(b,permutation[9])+xor3(c,d,e)+a+x[4]+roundConstants[3]; c=ByteUtils.rotateLeft(c,30);
                e=ByteUtils.rotateLeft(a,permutation[10])+xor3(b,c,d)+e+x[16]+roundConstants[3]; b=ByteUtils.rotateLeft(b,30);
                d=ByteUtils.rotateLeft(e,permutation[11])+xor3(a,b,c)+d+x[15]+roundConstants[3]; a=ByteUtils.rotateLeft(a,30);
                c=ByteUtils.rotateLeft(d,permutation[12])+xor3(e,a,b)+c+x[10]+roundConstants[3]; e=ByteUtils.rotateLeft(e,30);
                b=ByteUtils.rotateLeft(c,permutation[13])+xor3(d,e,a)+b+x[5]+roundConstants[3]; d=ByteUtils.rotateLeft(d,30);
                a=ByteUtils.rotateLeft(b,permutation[14])+xor3(c,d,e)+a+x[0]+roundConstants[3]; c=ByteUtils.rotateLeft(c,30);
                e=ByteUtils.rotateLeft(a,permutation[15])+xor3(b,c,d)+e+x[17]+roundConstants[3]; b=ByteUtils.rotateLeft(b,30);
                d=ByteUtils.rotateLeft(e,permutation[16])+xor3(a,b,c)+d+x[11]+roundConstants[3]; a=ByteUtils.rotateLeft(a,30);
                c=ByteUtils.rotateLeft(d,permutation[17])+xor3(e,a,b)+c+x[6]+roundConstants[3]; e=ByteUtils.rotateLeft(e,30);
                b=ByteUtils.rotateLeft(c,permutation[18])+xor3(d,e,a)+b+x[1]+roundConstants[3]; d=ByteUtils.rotateLeft(d,30);
                a=ByteUtils.rotateLeft(b,permutation[19])+xor3(c,d,e)+a+x[12]+roundConstants[3]; c=ByteUtils.rotateLeft(c,30);
		
		// Adds the round outputs to the saved state so the block's effect accumulates rather than
		// replacing the state.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
		state[4] += e;
	}

	@Override
        public void reset() {
                // Clears the bit count, so the next absorb starts filling buffer at offset 0.
                count[1] = count[0] = 0;
                // Fixed starting words for every message; state[0] is simply written in decimal.
                state[0] =  1732584193;
                state[1] =  0xefcdab89;
                state[2] =  0x98badcfe;
                state[3] =  0x10325476;
                state[4] =  0xc3d2e1f0;
                // Clears leftover block bytes so they do not stay in memory after a digest.
                Zeroizer.zeroize(buffer);
        }
	
	@Override
        public void updateByte(byte input) {
                // Wraps the single byte in a one-element array because absorb only takes whole
                // arrays.
                byte[] buf = { input };
                absorb(buf);

        }
	
	@Override
        public void updateBytes(byte[] input, int offset, int len) {
                byte[] tempbyte=new byte[len];
                // Copies the requested slice into its own array so absorb sees exactly len bytes;
                // an out-of-range offset or len makes System.arraycopy throw before count changes.
                System.arraycopy(input,offset,tempbyte,0,len);
                absorb(tempbyte);
        }
	
	@Override
        public byte[] doFinal() {
		int i;
                byte[] digest=new byte[Digest160.digestLength] ;
                byte[] msgLength=new byte[8];
                byte[] temp=new byte[4];
                byte[] temp1=new byte[4];
                int[] temp5={0};
                
                int even, offset;
                // Number of bytes already waiting in the partial block (0..63).
                even = (count[0] >> 3) & 63;
                // Pads so the partial block reaches byte 56, leaving room for the 8-byte length;
                // e.g. 3 buffered bytes give 53, and 60 buffered bytes give 60 because 56 is
                // already passed, spilling into a second block.
                offset = (even < 56) ? (56 - even) : (120 - even);
                // message length in bits, each count word byte-swapped
                for (i = 0; i < 2; i++) {
                        ByteUtils.intsToBytes(temp,0,count,i,4);
                        for (int k=4;k>0;k--){
                                ByteUtils.copy(temp1,4-k,temp,k-1,1);
                        }
                        ByteUtils.bytesToInts(temp5,0,temp1,0,4);
                        ByteUtils.intsToBytes(msgLength,i*4,temp5,0,4);
                }
                byte[] tempbyte=new byte[offset];
                // The pad starts with a single 0x80 byte (-128 as a signed byte) and is followed
                // by zeros from the new array.
                tempbyte[0]=-128;
                absorb(tempbyte);
                // After the padding 56 bytes are pending, so these eight bytes complete the block
                // and force the final compress.
                absorb(msgLength);
                // Byte-swaps each state word in place to set the output byte order; this
                // overwrites state, which is why the reset afterwards is needed.
                for (i = 0; i < 5; i++) {
			ByteUtils.intsToBytes(temp,0,state,i,4);
                        for (int k=4;k>0;k--){
                                ByteUtils.copy(temp1,4-k,temp,k-1,1);
                        }
                        ByteUtils.bytesToInts(temp5,0,temp1,0,4);
                        state[i]=temp5[0];
		}
                // Writes all five swapped words, 20 bytes, into the result.
                ByteUtils.intsToBytes(digest,0,state,0,Digest160.digestLength);
                // Any further updates start a new message rather than extending this one.
                reset();
                return digest;
        }

        /**
         * Core input path: counts the bytes, tops up the partial block, compresses every completed
         * block and keeps the remainder in buffer.
         */
        public void absorb(byte[] inbuf){
                int inbufLen = inbuf.length;
		int 	i, index, copyStart;

		copyStart = 0;
		// Offset where new bytes go in buffer, taken from the byte count before this call.
		index = (count[0] >> 3) & 0x3F;

		// If the unsigned sum is smaller than the amount added, count[0] wrapped, so the carry
		// goes into count[1].
		if (Integer.compareUnsigned(count[0] += (inbufLen << 3), inbufLen << 3) < 0)
			count[1]++;
		// Adds the bits that len << 3 shifted out; e.g. len = 2^29 makes len << 3 wrap to 0 while
		// len >> 29 adds 1 here.
		count[1] += (inbufLen >> 29);

		// Free space left in the current block.
		i = 64 - index;
		if (inbufLen >= i) {
			// E.g. with index 60 and 10 input bytes, i is 4: those 4 bytes fill the block, and it
			// is compressed.
			System.arraycopy(inbuf,0,buffer,index, i);
			compress(buffer, 0);
			copyStart = i;
			// Each remaining full 64-byte run is staged through buffer and compressed; in the
			// example, 4 + 63 < 10 fails, so no more blocks are processed.
			for (i = copyStart; i + 63 < inbufLen; i += 64) {
				System.arraycopy(inbuf,i,buffer,0,64);
				compress(buffer, 0);
			}
			index = 0;
		}
		else {
			i = 0;
		}
		// Stores the tail: in the example 6 bytes from inbuf[4] go to buffer[0]; when the input
		// did not fill the block, i is 0 and all of it is appended at index.
		System.arraycopy(inbuf,i+0,buffer,index, inbufLen-i);
	}
}
