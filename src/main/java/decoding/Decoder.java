package decoding;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

/**
 * Decodes codewords read from a {@link BitMatrix}, correcting errors with a Reed-Solomon decoder.
 */
public final class Decoder
{

    private final ReedSolomonDecoder decoder;


    public Decoder()
    {
        this.decoder = new ReedSolomonDecoder( GenericGF.MAXICODE_FIELD_64 );
    }


    /**
     * <p>
     * Corrects errors in the given bytes in place. With a non-zero shift only every second byte,
     * starting at index shift - 1, is taken.
     * </p>
     * 
     * @throws ChecksumException if the errors cannot be corrected
     */
    private void correctErrors(byte[] codewordBytes, int start, int dataCodewords, int ecCodewords, int shift) throws ChecksumException
    {
        // With shift 1 the even indices are used, and with shift 2 the odd ones. For example, 124
        // codewords with shift 1 give 62 ints, and 40 EC codewords become 20.
        int codewords = dataCodewords + ecCodewords;
        int divisor = shift == 0 ? 1 : 2;

        // First read into an array of ints
        int[] codewordsInts = new int[codewords / divisor];

        for (int i = 0; i < codewords; i++)
        {
            if ((shift == 0) || (i % 2 == (shift - 1)))
            {
                // The mask reads the byte as unsigned, 0..255, as the field arithmetic expects.
                codewordsInts[i / divisor] = codewordBytes[i + start] & 0xFF;
            }
        }

        try
        {
            // Corrects codewordsInts in place. Any failure is reported as a CorrectionException.
            decoder.decode( codewordsInts, ecCodewords / divisor );
        }
        catch (ReedSolomonException ignored)
        {
            throw ChecksumException.getChecksumInstance();
        }
        // Only data positions are written back. EC bytes are left as they were read.
        for (int i = 0; i < dataCodewords; i++)
        {
            if ((shift == 0) || (i % 2 == (shift - 1)))
            {
                codewordBytes[i + start] = (byte) codewordsInts[i / divisor];
            }
        }
    }


    /**
     * <p>
     * Decodes the code represented by a {@link BitMatrix}.
     * </p>
     * 
     * @param bits the encoded codeword
     * 
     * @return the decoded result
     */
    public DecoderResult decode(BitMatrix bits, Map<DecodeHintType, ?> hints) throws ChecksumException, FormatException
    {
        // Read the bits
        BitMatrixReader br = new BitMatrixReader( bits );
        byte[] codewordsUnInterleaved = br.readCodewords();

        // Correct errors in the first 20 bytes
        correctErrors( codewordsUnInterleaved, 0, 10, 10, 0 );

        // Only the low four bits of the corrected first byte select the layout.
        int encodeType = codewordsUnInterleaved[0] & 0x0f; // encoding type in the low 4 bits

        int total_data_bytes = 0;

        switch (encodeType)
        {
            case 2 :
            case 3 :
            case 4 :
            {
                // 124 bytes from index 20, corrected as two interleaved halves of 42 data and 20
                // EC codewords each.
                correctErrors( codewordsUnInterleaved, 20, 84, 40, 1 );

                correctErrors( codewordsUnInterleaved, 20, 84, 40, 2 );

                // 10 header data bytes plus 84 gives 94.
                total_data_bytes = 94;
                break;
            }
            case 5 :
            {
                // 124 bytes again, split into halves of 34 data and 28 EC codewords. 10 plus 68
                // gives 78.
                correctErrors( codewordsUnInterleaved, 20, 68, 56, 1 );

                correctErrors( codewordsUnInterleaved, 20, 68, 56, 2 );

                total_data_bytes = 78;
                break;
            }
            default :
            {
                // Any other encoding type cannot be decoded.
                throw FormatException.getFormatInstance();
            }
        }

        // Put the bits back together again
        byte[] total_data_Bytes = new byte[total_data_bytes];
        System.arraycopy( codewordsUnInterleaved, 0, total_data_Bytes, 0, 10 );
        // Skips the header EC bytes at 10..19 and copies 84 or 68 data bytes.
        System.arraycopy( codewordsUnInterleaved, 20, total_data_Bytes, 10, total_data_Bytes.length - 10 );

        // 开始解码
        return BitStreamDecoder.decode( total_data_Bytes, encodeType );
    }
}
