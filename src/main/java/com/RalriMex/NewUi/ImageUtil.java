package com.RalriMex.NewUi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks photos before upload: the image is decoded at most MAX_SIZE pixels on its longer side,
 * turned upright from its EXIF orientation and re-encoded as JPEG.
 */
public class ImageUtil {

    private static final int MAX_SIZE = 1024;
    private static final int JPEG_QUALITY = 80;

    /**
     * Returns the compressed JPEG bytes of the image at filePath. Throws IllegalArgumentException
     * when the file is not an image that can be decoded.
     */
    public static byte[] compressImage(String filePath) {
        Bitmap bitmap = decodeScaled(filePath);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /**
     * Writes the compressed JPEG to a new file in the temporary directory and returns its path.
     * The original file is left as it is.
     */
    public static String compressImageFilePath(String filePath) throws IOException {
        File compressed = File.createTempFile("compressed_", ".jpg");
        FileOutputStream out = new FileOutputStream(compressed);
        try {
            out.write(compressImage(filePath));
        } finally {
            out.close();
        }
        return compressed.getAbsolutePath();
    }

    private static Bitmap decodeScaled(String filePath) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);

        int sampleSize = 1;
        while (bounds.outWidth / (sampleSize * 2) >= MAX_SIZE
                || bounds.outHeight / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            throw new IllegalArgumentException("Cannot decode image " + filePath);
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > MAX_SIZE) {
            float scale = (float) MAX_SIZE / longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }

        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            // No readable EXIF data: keep the image as it is.
        }
        int degrees = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = rotated;
        }
        return bitmap;
    }
}
