/*
 * Builds and strips PKCS #1 v1.5 encryption blocks laid out as 00, block type, padding, 00, data.
 * pad checks sizes and type, fills the padding with zeros, 0xFF bytes or nonzero random bytes, and
 * copies the parts into a k-byte array. unpad checks the header, skips the padding by type and
 * returns the remaining bytes, or null for a malformed block. The privateKey flag works in
 * opposite senses: pad with true demands type 02, while unpad with true rejects it.
 */
package crypto.rsa;

import approved.crypto.ApprovedRandom;

public abstract class Pkcs1Padding {

    /**
     * pad method, for public-key operation, block type should be 00, 01
     * for private-key operation, block type should be 02
     * @param k modulus octet length
     * @param data message data, octet length should be no more than (k-11)
     * @param blockType block type
     * @param privateKey boolean identifying the key category
     * @return PKCS1 encryption block
     * RSA modulus length should be at least 328 bits, maximal message length is the k-11
     */
    public static byte[] pad(int k, byte[] data, byte blockType, boolean privateKey){

        //Parameters check
        try{
            //modulus length check
            if(k < 11 + 30)
                throw new RsaException("The length of the RSA modulus should be at least 328 bits(41 octets).");

            //message data length check
            if(data.length > k - 11)
                throw new RsaException("The length of Data shall not be more than (k-1). k = the length of the RSA modulus.");

            //block type check
            if(blockType != 0x00 && blockType != 0x01 && blockType != 0x02)
                throw new RsaException("BlockType is not 00,01 or 02");

        }
        catch(RsaException re){
            throw new IllegalArgumentException(re.getMessage());
        }

        //block type consistence check
        try{

            if(privateKey == true && blockType !=0x02)
                throw new RsaException("For a public-key operation, the blocktype shall be 02");

            if(privateKey == false && blockType ==0x02)
                throw new RsaException("For a private-key operation, the blocktype shall be 00 or 01");

            // unpad finds type 00 data as the first nonzero byte after the zero run, hence this
            // rule; empty data throws ArrayIndexOutOfBoundsException here.
            if(blockType == 0x00 && data[0] == 0x00)
                throw new RsaException("For blocktype 00, the data must begin with a nonzero octet, so that the encryption block can be parsed.");

        }
        catch(RsaException re){
            throw new IllegalArgumentException(re.getMessage());
        }

        //padding string length
        int psLen = k - data.length - 3 ;

        // psLen leaves three bytes for the leading 00, the block type and the separator. With k =
        // 64 and 20 data bytes it is 41, and the k-11 limit keeps it at least 8.
        byte [] padding = new byte[psLen];
        byte [] encryptionBlock = new byte[k];

        if(blockType == 0x00){
            for(int i = 0; i < padding.length; i++)
                padding[i] = (byte) 0x00;
        }


        if(blockType == 0x01){
            for(int i = 0; i < padding.length; i++)
                padding[i] = (byte) 0xFF;
        }

        if(blockType == 0x02){

            ApprovedRandom random = ApprovedRandom.getInstance("DSA-RNG-SHA1");
            random.nextBytes(padding);
            int i = 0;
            byte b = 0;
            //zero octets in the random padding are replaced by 0xFF
            while(i < padding.length){
                b = padding[i];
                if(b == 0)
                    b = (byte) 0xFF;
                padding[i] = b;
                i++;
            }
        }

        //produce the block
        int i = 0;
        int j = 2;
        encryptionBlock[0] = 0x00;
        encryptionBlock[1] = blockType;

        while(i < psLen){
            encryptionBlock[j] = padding[i];
            i++;
            j++;
        }

        // j is now psLen + 2 = k - data.length - 1, so the data ends exactly at k; for k = 64 and
        // 20 data bytes the separator is at 43 and the data fills 44 to 63.
        encryptionBlock[j] = 0x00;
        i = 0;
        j++;
        while(i < data.length){
            encryptionBlock[j] = data[i];
            i++;
            j++;
        }

        return encryptionBlock;

    }



    /**
     * Removes the PKCS1 padding from a block
     * @return the content data, or null when the block header or padding is invalid
     */
    public static byte[] unpad(int k, byte[] Text, boolean privateKey){
        //Text length check
        try{
            // Unlike pad, this method returns null for header faults instead of throwing.
            if(k != Text.length)
                throw new RsaException("BlockSize is not equal to the length of PKCS1 Text");

            if(Text[0] != 0){
                throw new RsaException("The leading octet of PKCS1Text should be 00");
            }

            byte blockType = Text[1];
            if(blockType != 0x00 && blockType != 0x01 && blockType != 0x02)
                throw new RsaException("The blockType is not 00, 01, or 02");

            if(privateKey == true && blockType == 0x02)
                throw new RsaException("The decryption process is a public-key operation and the block type is not 00 or 01");

            if(privateKey == false && blockType!= 0x02)
                throw new RsaException("The decryption process is a private-key operation and the block type is not 02");
        }

        catch(RsaException re){
            return null;
        }

        int i = 2;
        byte[] data;

        int len = Text.length;

        if(Text[1] == 0x00){
            while(i < len && Text[i] == 0x00){
                i++;
            }

            //eight padding octets plus the leading octet, block type and separator
            if(i < 8 + 3)
                return null;

            // Reaching this point means at least nine zero bytes followed the header: the eight
            // padding bytes plus the separator that pad writes. All bytes from i on are returned,
            // possibly none.
            data = new byte[len - i];

            int j = 0;
            while(j < data.length){
                data[j] = Text[i];
                i++;
                j++;
            }

        }

        else if(Text[1] == 0x01){

            while(i < len && Text[i] == (byte) 0xFF)
                i++;

            //the byte between padding Data and Content Data must be 00
            if(i >= len || Text[i] != 0x00)
                return null;

            // Stepping over the separator first means eight 0xFF bytes put it at index 10 and
            // leave i at 11, the minimum.
            i++;
            if (i < 8 + 3)
                return null;

            data = new byte[len - i];

            int j = 0;

            while(j < data.length){
                data[j] = Text[i];

                i++;
                j++;
            }
        }

        else{
            // Any nonzero byte counts as random padding; the first 00 is the separator.
            while(i < len && Text[i] != (byte) 0x00)
                i++;

            if(i >= len)
                return null;

            i++;

            // A 00 within the first eight padding bytes leaves i below 11 and rejects the block.
            if(i < 8 + 3)
                return null;

            data = new byte[len - i];

            int j = 0;
            while(j < data.length){
                data[j] = Text[i];
                i++;
                j++;
            }

        }

        return data;
    }

}
