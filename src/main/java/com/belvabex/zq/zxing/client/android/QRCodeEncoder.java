/*
 * Turns a string into a QR code bitmap with QRCodeWriter. It picks the character set from the
 * content and the error correction from whether a logo is given. It then paints the module matrix
 * pixel by pixel and draws the logo over its centre.
 */
package com.belvabex.zq.zxing.client.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR code encoder.
 */
public final class QRCodeEncoder {

    /**
     * Draws content as a QR code of size x size pixels, dark modules in color on white, with the
     * logo, if any, over its middle fifth; null when the content cannot be encoded. Text that
     * ISO-8859-1 holds (binary payloads included) is encoded byte for byte, any other as UTF-8.
     */
    public static Bitmap encodeAsBitmap(String content, int size, int color, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Without this hint QRCodeWriter uses ISO-8859-1, which would lose characters outside it.
        if (!StandardCharsets.ISO_8859_1.newEncoder().canEncode(content)) {
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        }
        // The high level still reads with the logo covering the middle.
        hints.put(EncodeHintType.ERROR_CORRECTION, logo == null ? ErrorCorrectionLevel.M : ErrorCorrectionLevel.H);
        // A quiet zone one module wide around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // Empty content throws IllegalArgumentException here, so the method returns null.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException ex) {
            return null;
        }
        // The matrix's own size is used, since QRCodeWriter never returns less than the code's
        // minimum size, even when size is smaller.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order: pixel (x, y) sits at y * width + x.
                pixels[y * width + x] = matrix.get(x, y) ? color : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // Example: a 500 px code gives a 100 by 100 logo at (200, 200), covering 4% of the
            // area.
            float logoWidth = width / 5f;
            float logoHeight = height / 5f;
            float left = (width - logoWidth) / 2;
            float top = (height - logoHeight) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new RectF(left, top, left + logoWidth, top + logoHeight), null);
        }
        return bitmap;
    }
}
