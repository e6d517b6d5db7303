/*
 * Static bitmap and asset helpers: writing a bitmap to a PNG file, shrinking it so its longer side
 * fits a limit, and converting to and from Base64 PNG text. They also read an asset as one
 * space-free string and close streams while ignoring errors. Most failures come back as false,
 * null or partial text rather than as exceptions.
 */
package com.nortator.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BitmapUtils {
    /**
     * 保存位图到 path 指定的路径
     * @param bitmap 需要保存的位图
     * @param path 图片保存的路径
     * @return 图片保存成功或者SD卡上已经存在同名文件返回true
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }

        FileOutputStream fOut = null;
        try {
            File file = new File(path);
            // An existing file is deleted first. If deletion fails, nothing is written yet true is
            // still returned, and the compress result is never checked. A missing parent folder
            // makes the stream constructor throw, which gives false.
            if (!file.exists() || file.delete()) {
                fOut = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            }

            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(fOut);
        }
    }

    /**
     * 位图缩放
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize, boolean recycle) {
        //需要进行缩放
        if (bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize) {
            // The longer side sets the scale. A 4000x3000 bitmap with maxSize 1000 gives 1000/4000
            // = 0.25 and a 1000x750 result; a square uses its height, which comes to the same.
            float scale;
            if (bitmap.getWidth() > bitmap.getHeight()) {
                scale = (float) maxSize / bitmap.getWidth();
            } else {
                scale = (float) maxSize / bitmap.getHeight();
            }

            Matrix m = new Matrix();
            m.postScale(scale, scale);
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, false);

            // When recycle is true the source is freed and must not be used again. A bitmap that
            // needs no scaling is returned as-is and is not recycled.
            if (recycle) {
                bitmap.recycle();
            }

            return scaledBitmap;
        }
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        return scaleBitmap(bitmap, maxSize, true);
    }

    /**
     * 图片编码为base64
     */
    public static String encodeBase64(Bitmap bitmap) {
        String result = null;

        if (bitmap != null) {
            ByteArrayOutputStream baos = null;

            try {
                baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument is ignored. Base64.DEFAULT wraps the
                // output with line breaks.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                byte[] bytes = baos.toByteArray();
                result = Base64.encodeToString(bytes, Base64.DEFAULT);
            } catch (Exception e) {
                if (LogUtils.isEnabled()) {
                    e.printStackTrace();
                }
            } finally {
                closeQuietly(baos);
            }
        }
        return result;
    }

    /**
     * 图片解码
     */
    public static Bitmap decodeBase64(String base64Str) {
        // BitmapFactory returns null when the bytes are not a decodable image.
        byte[] bytes = Base64.decode(base64Str, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }


    public static String readAssetText(Context context, String fileName) {
        BufferedReader reader = null;
        InputStream stream = null;
        StringBuilder result = new StringBuilder();

        try {
            stream = context.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(stream));
            String line;

            while ((line = reader.readLine()) != null) {
                // Every space is stripped and lines are joined with no separator, so lines "a b"
                // and "c" give "abc". Tabs are kept, and on a read error the text read so far is
                // returned.
                result.append(line.replaceAll(" ", ""));
            }
        } catch (Exception e) {
            if (LogUtils.isEnabled()) {
                e.printStackTrace();
            }
        } finally {
            closeQuietly(reader);
            closeQuietly(stream);
        }

        return result.toString();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

}
