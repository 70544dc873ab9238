package im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * Makes QR code pictures and reads the text of QR codes in pictures (ZXing).
 */
public class QRCodeUtil {

    private static final int SIZE = 600;

    /**
     * The QR code of the text, black on white; a logo, when given, covers its middle fifth (the
     * high error correction still reads it). Null when the text cannot be encoded.
     */
    public static Bitmap encodeAsBitmapT(String content, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        } catch (WriterException | IllegalArgumentException e) {
            Log.w("QRCodeUtil", "encode failed:" + e.getMessage());
            return null;
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        if (logo != null) {
            int side = w / 5;
            Rect dst = new Rect((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
            new Canvas(bitmap).drawBitmap(logo, null, dst, null);
        }
        return bitmap;
    }

    /** The QR code of the text, made when subscribed to. */
    public static Observable<Bitmap> getQRCode(String content) {
        return Observable.fromCallable(() -> {
            Bitmap bitmap = encodeAsBitmapT(content, null);
            if (bitmap == null) {
                throw new IllegalArgumentException("cannot encode " + content);
            }
            return bitmap;
        });
    }

    /** The text of the QR code in the picture file; an error when there is none. */
    public static Observable<String> recognizeQRCode(String picturePath) {
        return Observable.fromCallable(() -> {
            Bitmap bitmap = FileUtil.readBitmapFromLocalFile(picturePath);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(picturePath);
            }
            return decode(bitmap);
        });
    }

    /** The text of the QR code in the bitmap; an error when there is none. */
    public static Observable<String> readQRCodeInfoFromBitmapByRX(Bitmap bitmap) {
        return Observable.fromCallable(() -> decode(bitmap));
    }

    private static String decode(Bitmap bitmap) throws NotFoundException {
        if (bitmap == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
            return result.getText();
        } catch (com.google.zxing.ChecksumException | com.google.zxing.FormatException e) {
            throw NotFoundException.getNotFoundInstance();
        }
    }
}
