/*
 * Encodes a payload string as a QR bitmap with error-correction level H through QrEncoder. It then
 * either covers the center with a white box and logo, or lays the QR, a title, an optional amount,
 * a divider, label and value rows, and a footer logo onto one PDF page. buildPayloadUrl adds sum
 * and currency parameters to the payment payload when the amount is positive. Vertical placement
 * in the PDF follows one running offset that grows after each line.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.util.Pair;

import app.account.AmountFormatter;
import app.account.AmountTextFormatter;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.valritix.mbcphone.structures.CreateQRCodePetition;

import com.google.zxing.EncodeHintType;

import java.util.List;

import app.qr.QrEncoder;

/**
 * Builds QR bitmaps with optional center logo and converts them into PDF pages.
 */
public final class QrCodeRenderer {

    /**
     * Encodes with amount 0.0, so this payload never carries a sum parameter. The white box covers
     * a third of the inner width and a quarter of the inner height; for example, 600x600 with
     * margin 4 gives clearX 197 and clearY 148. The logo is scaled to 0.8148 of clearX, keeps its
     * aspect ratio, and is centered over the box.
     */
    public static Bitmap renderQrWithLogo(CreateQRCodePetition resp, int width, int height, int margin, Bitmap bmLogo) {
        Bitmap bmQr = encodeQr(buildPayloadUrl(resp, 0.0), width, height, margin);
        if (bmLogo == null) {
            return bmQr;
        }
        int clearX = (width - 2 * margin) / 3;
        int clearY = (height - 2 * margin) / 4;
        float newLogoWidth = 0.8148f * clearX;
        float newLogoHeight = newLogoWidth / (1f * bmLogo.getWidth() / bmLogo.getHeight());

        Bitmap logoScaled = Bitmap.createScaledBitmap(bmLogo, (int) newLogoWidth, (int) newLogoHeight, true);
        Bitmap newbmp = Bitmap.createBitmap(bmQr.getWidth(), bmQr.getHeight(), bmQr.getConfig());
        Canvas cv = new Canvas(newbmp);
        cv.drawBitmap(bmQr, new Matrix(),null );
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        cv.drawRect(bmQr.getWidth() / 2F - clearX / 2F, bmQr.getHeight() / 2F - clearY / 2F,
                bmQr.getWidth() / 2F + clearX / 2F, bmQr.getHeight() / 2F + clearY / 2F, paint);
        cv.drawBitmap(logoScaled,
                bmQr.getWidth() / 2F - newLogoWidth / 2F,
                bmQr.getHeight() / 2F - newLogoHeight / 2F,
                null);
        return newbmp;
    }


    /**
     * H is the highest QR error-correction level, which tolerates the largest damaged or covered
     * area.
     */
    public static Bitmap encodeQr(String data, int width, int height, int margin) {
        return QrEncoder.create(data)
                .setMargin(EncodeHintType.MARGIN, margin)
                .setSize(width, height)
                .setErrorLevel(ErrorCorrectionLevel.H)
                .build();
    }

    /**
     * The page is as wide as the encoded bitmap and twice as tall, leaving the lower half for
     * text. A null amountValue skips the amount row, a null bmLogo skips the footer logo, and
     * details must not be null. The document is returned open, so the caller must write it out and
     * close it.
     */
    public static PdfDocument buildPdf(String data, int amountColor, int textColor, Double amountValue,
                                 String currency, String transactionName, List<Pair<String, String>> details,
                                 Bitmap bmLogo) {
        Bitmap bmQr = encodeQr(data, 800, 800, 4);

        PdfDocument pdfDocument = new PdfDocument();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bmQr.getWidth(), 2 * bmQr.getHeight(), 1).create();
        PdfDocument.Page page = pdfDocument.startPage(pageInfo);

        Canvas canvas = page.getCanvas();
        canvas.drawBitmap(bmQr, 0, 0, null);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setTextSize(30);
        int offset = bmQr.getHeight() + 20;
        paint.setColor(textColor);
        float txtSize = paint.measureText(transactionName);
        canvas.drawText(transactionName, (pageInfo.getPageWidth() * 1f - txtSize) / 2f, offset, paint);

        if (amountValue != null) {
            // The offset grows by the current line height (descent minus ascent) plus a gap; the
            // paint's text size is still 30 at this point.
            offset += paint.descent() - paint.ascent() + 30;
            String txtValue = AmountFormatter.formatWithPrefix(amountValue, null);
            drawAmount(canvas, paint, pageInfo.getPageWidth(), offset, txtValue, currency, amountColor, textColor);
        }

        // The text size here is 32 if drawAmount ran and 30 otherwise, so the gap above the
        // divider depends on whether an amount was drawn.
        offset += paint.descent() - paint.ascent() + 10;
        paint.setColor(textColor);
        canvas.drawLine(30, offset, pageInfo.getPageWidth() * 1f - 30, offset, paint);

        offset += paint.descent() - paint.ascent() + 10;

        for (int i = 0; i < details.size(); i++) {
            Pair<String, String> pair = details.get(i);
            paint.setColor(textColor);
            paint.setTextSize(18);
            canvas.drawText(pair.first, 30, offset, paint);

            offset += paint.descent() - paint.ascent() + 4;

            paint.setColor(amountColor);
            paint.setTextSize(24);
            canvas.drawText(pair.second, 30, offset, paint);

            offset += paint.descent() - paint.ascent() + 4;
            // Every row but the first gets 12 extra units of space below it.
            if (i > 0) offset += 12;
        }
        if (bmLogo != null) {
            drawLogo(canvas, pageInfo, bmLogo);
        }

        pdfDocument.finishPage(page);
        return pdfDocument;
    }

    /**
     * Only a positive amount adds parameters. The amount is written in minor units and joined with
     * "?" or "&", depending on whether the payload already has a query. For example, payload "p"
     * becomes "p?sum=<minor units>&cur=<CurrCode>".
     */
    public static String buildPayloadUrl(CreateQRCodePetition resp, double transactionAmount) {
        String payload = resp.getStringValue("Payload");
        if (Double.compare(transactionAmount, 0.0) > 0) {
            String currCode = resp.getStringValue("CurrCode");
            String txtSum = String.valueOf(AmountFormatter.toMinorUnits(transactionAmount));
            payload = String.format("%s%ssum=%s&cur=%s", payload, payload.contains("?")? "&" : "?", txtSum, currCode);
        }
        return payload;
    }


    /**
     * Splits the formatted amount at its first '.', so the text must contain one or substring
     * throws. The integer part is drawn at size 50 in amountColor and the fraction plus currency
     * sign at size 32 in textColor, centered together on one baseline.
     */
    private static void drawAmount(Canvas canvas, Paint paint, int pageWidth, int offset, String amount, String currency, int amountColor, int textColor) {
        String integer = amount.substring(0, amount.indexOf('.'));
        String cents = amount.substring(amount.indexOf('.'));
        if (currency != null) {
            cents = cents.concat(" " + AmountTextFormatter.currencySign(currency));
        }
        paint.setTextSize(50);
        float metricsIn = paint.measureText(integer);
        paint.setTextSize(32);
        float metricsCent = paint.measureText(cents);

        float left = (pageWidth * 1f - (metricsCent + metricsIn)) / 2;
        float height = 0;
        paint.setTextSize(50);
        paint.setColor(amountColor);
        canvas.drawText(integer, left, offset + height, paint);
        paint.setTextSize(32);
        paint.setColor(textColor);
        canvas.drawText(cents, left + metricsIn, offset + height , paint);
    }

    /**
     * The logo takes a quarter of the page width, keeps its aspect ratio, and sits centered 30
     * units above the page bottom. For example, an 800-wide page gives a 200-wide logo with its
     * left edge at 300.
     */
    private static void drawLogo(Canvas c, PdfDocument.PageInfo pi, Bitmap bmLogo) {
        float aspectRatio = 1.0f * bmLogo.getWidth() / bmLogo.getHeight();
        int scaledWidth = pi.getPageWidth() / 4;
        int scaledHeight = (int) (scaledWidth / aspectRatio);
        int left = (pi.getPageWidth() - scaledWidth) / 2;
        int top = pi.getPageHeight() - scaledHeight - 30;
        c.drawBitmap(bmLogo, null, new Rect(left, top, left + scaledWidth, top + scaledHeight), null);
    }
}
