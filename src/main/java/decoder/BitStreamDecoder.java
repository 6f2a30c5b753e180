/*
 * Turns a BitArray into text by walking it in three modes, numeric, alpha and byte, with a
 * BitCursor holding the read position and current mode. Each parse method consumes tokens while
 * its latch test accepts the next bits, appending characters to the shared buffer, then looks for
 * a bit pattern that switches mode. decodeMainLoop repeats these steps until one reports done or
 * leaves the position unchanged, and decodeSegment wraps that loop with a fresh buffer. decode
 * chains segments, carrying a remainder forward and passing each chunk's text through
 * TextConverter.
 */
package decoder;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

final class BitStreamDecoder {

    private final BitArray bits;
    private final BitCursor state;
    /**
     * Holds the characters of the current segment only; decodeSegment clears it each time.
     */
    private final StringBuilder buffer;

    BitStreamDecoder(BitArray bits) {
        this.state = new BitCursor();
        this.buffer = new StringBuilder();
        this.bits = bits;
    }

    private CharToken decodeAlphanumeric(int position) {
        // Five bits are tried first: 15 gives '$' and 5 to 14 give digits, for example 7 + 48 - 5
        // = 50, which is '2'.
        int temp = readBits(position, 5);
        if (temp == 15) return new CharToken(position + 5, '$');
        if (temp >= 5 && temp < 15) return new CharToken(position + 5, (char) (temp + 48 - 5));
        // Otherwise the same position is reread as six bits: 32 + 33 = 65 gives 'A', up to 57
        // giving 'Z', then 58 to 62 give punctuation; anything else throws the unchecked
        // IllegalStateException rather than FormatException.
        temp = readBits(position, 6);
        if (temp >= 32 && temp < 58) return new CharToken(position + 6, (char) (temp + 33));
        return switch (temp) {
            case 58 -> new CharToken(position + 6, '*');
            case 59 -> new CharToken(position + 6, ',');
            case 60 -> new CharToken(position + 6, '-');
            case 61 -> new CharToken(position + 6, '.');
            case 62 -> new CharToken(position + 6, '/');
            default -> throw new IllegalStateException("Decoding invalid alphanumeric value: ".concat(String.valueOf(temp)));
        };
    }

    private CharToken decodeByte(int position) throws FormatException {
        int temp = readBits(position, 5);
        if (temp == 15) return new CharToken(position + 5, '$');
        if (temp >= 5 && temp < 15) return new CharToken(position + 5, (char) (temp + 48 - 5));
        // Seven bits cover letters: 64 to 89 plus 1 give 'A' to 'Z', and 90 to 115 plus 7 give 'a'
        // to 'z'; 8-bit values 232 to 252 map to the symbols below, and others raise
        // FormatException.
        temp = readBits(position, 7);
        if (temp >= 64 && temp < 90) return new CharToken(position + 7, (char) (temp + 1));
        if (temp >= 90 && temp < 116) return new CharToken(position + 7, (char) (temp + 7));

        temp = readBits(position, 8);
        return switch (temp) {
            case 232 -> new CharToken(position + 8, '!');
            case 233 -> new CharToken(position + 8, '"');
            case 234 -> new CharToken(position + 8, '%');
            case 235 -> new CharToken(position + 8, '&');
            case 236 -> new CharToken(position + 8, '\'');
            case 237 -> new CharToken(position + 8, '(');
            case 238 -> new CharToken(position + 8, ')');
            case 239 -> new CharToken(position + 8, '*');
            case 240 -> new CharToken(position + 8, '+');
            case 241 -> new CharToken(position + 8, ',');
            case 242 -> new CharToken(position + 8, '-');
            case 243 -> new CharToken(position + 8, '.');
            case 244 -> new CharToken(position + 8, '/');
            case 245 -> new CharToken(position + 8, ':');
            case 246 -> new CharToken(position + 8, ';');
            case 247 -> new CharToken(position + 8, '<');
            case 248 -> new CharToken(position + 8, '=');
            case 249 -> new CharToken(position + 8, '>');
            case 250 -> new CharToken(position + 8, '?');
            case 251 -> new CharToken(position + 8, '_');
            case 252 -> new CharToken(position + 8, ' ');
            default -> throw FormatException.getFormatInstance();
        };
    }

    private SegmentInfo readBlockInfo(int position) throws FormatException {
        int size;
        int temp;

        // With fewer than 7 bits left, a 4-bit value is read and the position jumps to the end: 0
        // yields the values 10 and 10, and any other value v yields v - 1 and 10.
        if (position + 7 > bits.getSize()) {
            temp = readBits(position, 4);
            if (temp == 0) {
                return new SegmentInfo(bits.getSize(), 10, 10);
            } else {
                return new SegmentInfo(bits.getSize(), temp - 1, 10);
            }
        } else {
            // Otherwise 7 bits minus 8 are split by 11; for example, 100 gives 92, so 8 and 4, and
            // the position moves 7 bits on.
            temp = readBits(position, 7);
            size = temp - 8;
            return new SegmentInfo(position + 7, size / 11, size % 11);
        }
    }

    static int extractBits(BitArray bits, int position, int number) {
        int temp = 0;
        // Bits are read most significant first: 1, 0, 1 from the position gives 5.
        for (int index = 0; index < number; ++index) {
            if (bits.get(index + position)) {
                temp |= 1 << (number - index - 1);
            }
        }

        return temp;
    }

    private boolean isTerminator(int position) {

        // True only when three bits remain and all are clear.
        int end = position + 3;
        if (end > bits.getSize()) return false;
        for (int index = position; index < end; ++index) {
            if (bits.get(index)) return false;
        }
        return true;
    }

    private boolean isFiveBitPad(int position) {

        if (position + 1 > bits.getSize()) return false;
        for (int index = 0; index < 5; ++index) {
            int next = index + position;
            if (next >= bits.getSize()) break;
            if (index == 2) {
                if (!bits.get(position + 2)) {
                    return false;
                }
            } else {
                if (bits.get(next)) return false;
            }
        }
        return true;
    }

    private boolean isFourBitPad(int position) {

        if (position + 1 > bits.getSize()) return false;
        for (int index = 0; index < 4; ++index) {
            int next = index + position;
            if (next >= bits.getSize()) break;
            if (bits.get(next)) {
                return false;
            }
        }
        return true;
    }

    private boolean isAlphaLatch(int position) {

        // Accepts 5-bit values 5 to 15 or 6-bit values 16 to 62, each read only when enough bits
        // are left.
        if (position + 5 > bits.getSize()) return false;
        int temp = readBits(position, 5);
        if (temp >= 5 && temp < 16) return true;
        if (position + 6 > bits.getSize()) return false;
        temp = readBits(position, 6);
        return temp >= 16 && temp < 63;
    }

    private boolean isByteLatch(int position) {
        // Accepts 5-bit 5 to 15, 7-bit 64 to 115 or 8-bit 232 to 252, each read only if its bits
        // fit.
        if (position + 5 > bits.getSize()) return false;

        int temp = readBits(position, 5);
        if (temp >= 5 && temp < 16) return true;
        if (position + 7 > bits.getSize()) return false;

        temp = readBits(position, 7);
        if (temp >= 64 && temp < 116) return true;
        if (position + 8 > bits.getSize()) return false;

        temp = readBits(position, 8);
        return temp >= 232 && temp < 253;
    }

    private boolean isNumericLatch(int position) {

        // With 4 to 6 bits left any content counts as numeric; with fewer than 4, none does.
        if (position + 7 > bits.getSize()) {
            return position + 4 <= bits.getSize();
        }

        // With 7 or more bits left, numeric continues unless the first four bits are all clear,
        // which is the pad parseNumericMode tests next.
        for (int index = position; index < position + 3; ++index) {
            if (bits.get(index)) {
                return true;
            }
        }
        return bits.get(position + 3);
    }

    private StepOutcome parseAlphaMode() {

        while (isAlphaLatch(state.getPosition())) {
            CharToken token = decodeAlphanumeric(state.getPosition());
            state.seek(token.getNext());
            // When the token reports isEnd, the segment closes with the text so far and the
            // token's own character is not appended.
            if (token.isEnd()) {
                DecodedChunk chunk =
                        new DecodedChunk(state.getPosition(), buffer.toString());
                return new StepOutcome(chunk, true);
            } else {
                buffer.append(token.getChar());
            }
        }

        // Three clear bits switch to numeric mode. The 0,0,1,0,0 pad switches to byte mode and
        // stops at the data end when at most 5 bits remain.
        if (isTerminator(state.getPosition())) {
            state.advance(3);
            state.switchToNumeric();
        } else if (isFiveBitPad(state.getPosition())) {
            if (state.getPosition() + 5 < bits.getSize()) {
                state.advance(5);
            } else {
                state.seek(bits.getSize());
            }
            state.switchToByte();
        }
        return new StepOutcome(false);
    }

    private DecodedChunk decodeMainLoop() throws FormatException {
        boolean done;
        int oldPosition;
        StepOutcome outcome;

        // A mode switch always moves the cursor, so the loop goes on in the new mode; it stops
        // when a step neither reads nor switches, or reports done.
        do {
            oldPosition = state.getPosition();
            if (state.isAlphaMode()) {
                outcome = parseAlphaMode();
            } else if (state.isByteMode()) {
                outcome = parseByteMode();
            } else {
                outcome = parseNumericMode();
            }
            done = outcome.isDone();
        } while (oldPosition != state.getPosition() && !done);

        // The chunk may come from a step that returned StepOutcome(false); decodeSegment checks it
        // for null.
        return outcome.getChunk();
    }

    private StepOutcome parseByteMode() throws FormatException {

        while (isByteLatch(state.getPosition())) {
            CharToken token = decodeByte(state.getPosition());
            state.seek(token.getNext());
            if (token.isEnd()) {
                DecodedChunk chunk =
                        new DecodedChunk(state.getPosition(), buffer.toString());
                return new StepOutcome(chunk, true);
            } else {
                buffer.append(token.getChar());
            }
        }

        // In byte mode a terminator switches to numeric, and the pad returns to alpha.
        if (isTerminator(state.getPosition())) {
            state.advance(3);
            state.switchToNumeric();
        } else if (isFiveBitPad(state.getPosition())) {
            if (state.getPosition() + 5 < bits.getSize()) {
                state.advance(5);
            } else {
                state.seek(bits.getSize());
            }
            state.switchToAlpha();
        }
        return new StepOutcome(false);
    }

    private StepOutcome parseNumericMode() throws FormatException {

        while (isNumericLatch(state.getPosition())) {

            SegmentInfo segment = readBlockInfo(state.getPosition());
            state.seek(segment.getNext());

            // isEnd closes the segment, keeping the remainder in the chunk unless the segment is
            // the last.
            if (segment.isEnd()) {

                DecodedChunk chunk =
                        segment.isLast()
                                ? new DecodedChunk(state.getPosition(), buffer.toString())
                                : new DecodedChunk(state.getPosition(), buffer.toString(), segment.getRemainder());

                return new StepOutcome(chunk, true);
            }

            // Each pair appends its text and then its remainder, but a last pair contributes only
            // its text before finishing.
            buffer.append(segment.getText());
            if (!segment.isLast()) {
                buffer.append(segment.getRemainder());
            } else {
                DecodedChunk chunk =
                        new DecodedChunk(state.getPosition(), buffer.toString());
                return new StepOutcome(chunk, true);
            }
        }

        // Four clear bits switch to alpha mode.
        if (isFourBitPad(state.getPosition())) {
            state.switchToAlpha();
            state.advance(4);
        }
        return new StepOutcome(false);
    }

    String decode(StringBuilder string, int pos) throws FormatException, NotFoundException {
        String buff = null;
        while (true) {

            DecodedChunk chunk = decodeSegment(pos, buff);

            String result = TextConverter.convert(chunk.getText());

            // concatenate
            if (result != null) {
                string.append(result);
            }
            // An ending chunk's remainder is carried as text to start the next segment's buffer;
            // otherwise nothing carries over.
            buff = chunk.isEnd() ? String.valueOf(chunk.getRemainder()) : null;

            // The loop ends once a segment leaves the position unchanged.
            if (pos == chunk.getPosition()) {
                break;
            }
            pos = chunk.getPosition();
        }
        return string.toString();
    }

    DecodedChunk decodeSegment(int pos, String buff) throws FormatException {
        buffer.setLength(0);
        if (buff != null) {
            buffer.append(buff);
        }

        state.seek(pos);

        DecodedChunk chunk = decodeMainLoop();

        // The chunk is rebuilt from the cursor and the full buffer, so any carried prefix is
        // included; a remainder survives only for an ending chunk.
        if (chunk != null && chunk.isEnd()) {
            return new DecodedChunk(
                    state.getPosition(),
                    buffer.toString(),
                    chunk.getRemainder()
            );
        } else {
            return new DecodedChunk(
                    state.getPosition(),
                    buffer.toString());
        }
    }

    int readBits(int position, int number) {
        return extractBits(bits, position, number);
    }

}
