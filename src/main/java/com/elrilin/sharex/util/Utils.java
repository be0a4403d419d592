package com.elrilin.sharex.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.elrilin.sharex.XShareApplication;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * App-wide helpers: string resources, delayed work on the main thread, storage folders and QR
 * codes.
 */
public class Utils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Reads from the application context, so it works outside activities but needs
     * XShareApplication.onCreate to have run.
     */
    public static String getString(int resId) {
        return XShareApplication.app.getString(resId);
    }

    /**
     * Runs the task on the main thread after ms milliseconds, so it may touch views.
     */
    public static void setTimeout(Runnable runnable, int ms) {
        mainHandler.postDelayed(runnable, ms);
    }

    // Root folder of the file browser
    public static String getExternalDirFolder() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Public Downloads folder; from Android 10 received files are written there through
     * MediaStore.
     */
    public static String getExternalDirFolderAndroidQUp() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    /**
     * External storage root; before Android 10 received files go straight under it.
     */
    public static String getExternalDirFolderAndroidQDown() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static BitMatrix generateQRCodeImage(String text, int width, int height) throws WriterException, IOException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 so user names outside Latin-1 survive the scan
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        return qrCodeWriter.encode(text, BarcodeFormat.QR_CODE, width, height, hints);
    }

    /**
     * Returns null when the text cannot be encoded.
     */
    public static Bitmap createQrCode(String text, int width, int height) {
        BitMatrix matrix;
        try {
            matrix = generateQRCodeImage(text, width, height);
        } catch (WriterException | IOException e) {
            e.printStackTrace();
            return null;
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Work to run when a started activity returns, passed along as an Intent extra. The action is
     * transient: the extra can be written to a parcel, but a copy read back from one has no
     * action.
     */
    public static class Callback implements Serializable {
        private final transient Runnable action;

        public Callback(Runnable action) {
            this.action = action;
        }
    }
}
