/*
 * Encodes a text string as a QR code and renders it as an Android bitmap through a fluent builder.
 * Settings are collected in fields and an encode-hint map until build() hands them all to ZXing's
 * QRCodeWriter in one call. The resulting bit matrix is copied into a pixel array that becomes the
 * bitmap.
 */
package app.qr;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Builds a QR code bitmap with ZXing's QRCodeWriter: create(data), then margin, size and error
 * correction level, then build(). Dark modules are black, the rest white.
 */
public final class QrEncoder {

    private final String data;
    /**
     * Shared by setMargin and setErrorLevel; setMargin stores its value under whatever hint key
     * the caller passes.
     */
    private final Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
    /**
     * Stays 0 without setSize; ZXing then draws the code at its own minimum size, since it never
     * renders smaller than the matrix needs.
     */
    private int width;
    private int height;

    private QrEncoder(String data) {
        this.data = data;
    }

    public static QrEncoder create(String data) {
        return new QrEncoder(data);
    }

    public QrEncoder setMargin(EncodeHintType hint, int margin) {
        hints.put(hint, margin);
        return this;
    }

    public QrEncoder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public QrEncoder setErrorLevel(ErrorCorrectionLevel level) {
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        return this;
    }

    public Bitmap build() {
        BitMatrix matrix;
        try {
            // A WriterException, such as data too long for the chosen error correction level, is
            // rethrown unchecked.
            matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        // Sizes are read back from the matrix because ZXing may return a larger one than
        // requested.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major index: with w = 3, module (x = 1, y = 2) lands at 2 * 3 + 1 = 7.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
