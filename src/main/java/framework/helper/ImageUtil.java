package framework.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap files on disk. Pictures are written as JPEG.
 */
public class ImageUtil {

    /**
     * Writes bitmap to filePath, creating missing parent directories.
     */
    public static boolean saveMyBitmap(String filePath, Bitmap bitmap) {
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Null when the file is missing or cannot be decoded.
     */
    public static Bitmap getDiskBitmap(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * Writes a copy of the picture whose longer side is at most maxSide pixels next to it, e.g.
     * "a.jpg" gives "a_1280.jpg", and returns the copy's path. A picture that cannot be decoded
     * gives srcPath back unchanged.
     */
    public static String zoomImage(String srcPath, int maxSide) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        int side = Math.max(opts.outWidth, opts.outHeight);
        // Decoding at a power-of-two subsample first keeps large photos out of memory.
        int sample = 1;
        while (side / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
        if (bitmap == null) {
            return srcPath;
        }
        side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > maxSide) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSide / side,
                    bitmap.getHeight() * maxSide / side, true);
        }
        String path = baseName(srcPath) + "_" + maxSide + ".jpg";
        return saveMyBitmap(path, bitmap) ? path : srcPath;
    }

    /**
     * Saves bitmap beside path, e.g. "a.jpg" gives "a_water.jpg", and returns the saved file's
     * path, or null when there is no bitmap or it could not be written.
     */
    public static String saveImage(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        String savePath = baseName(path) + "_water.jpg";
        return saveMyBitmap(savePath, bitmap) ? savePath : null;
    }

    private static String baseName(String path) {
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
    }
}
