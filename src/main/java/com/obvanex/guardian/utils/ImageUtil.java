/*
 * Static helpers that decode image files at reduced size, save bitmaps as JPEG, rescale bitmaps,
 * tile several bitmaps onto one canvas and crop a composed picture to a marked region. Most file
 * decoders use two passes: the first sets inJustDecodeBounds to read only outWidth and outHeight,
 * and the second picks an inSampleSize from those numbers, often through computeSampleSize, before
 * decoding pixels. compressBitMap saves one decode through saveBmp into each of the two directory
 * constants, so those directories must already exist. The class keeps no mutable state, and every
 * method is static.
 */
package com.obvanex.guardian.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.List;

public class ImageUtil {
    /**
     * Prefix for the full-size copy written by compressBitMap, which appends the caller's file
     * name; saveBmp does not create directories.
     */
    public static final String IMAGE_PATH_BIG = "/sdcard/guardian/images/";
    /**
     * Prefix for the reduced copy; compressBitMap gives it the same file name as the full-size
     * copy.
     */
    public static final String IMAGE_PATH_SMALL = "/sdcard/guardian/images/small/";

    public static final int BITMAP_SQUARE = 1;
    public static final int BITMAP_PORTRAIT = 2;
    public static final int BITMAP_LANDSCAPE = 3;

    /**
     * 判断图片大小
     *
     * @param path
     * @return
     */
    public static boolean judgeSize(String path) {
        boolean flag = false;

        long len = FileUtils.getFileSizeValue(path);
        System.out.println("file len=" + len);
        // The dimensions are read only when the file size from FileUtils is at least 20 KiB, so a
        // small file returns false whatever its size in pixels; for example, a 30 KiB file of 80
        // by 120 pixels returns true because its height exceeds 100.
        if (len >= 20 * 1024) {
            Options options = new Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            options.inJustDecodeBounds = false;
            int bitmapWidth = options.outWidth;
            int bitmapHeight = options.outHeight;
            if (bitmapWidth > 100 || bitmapHeight > 100) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 缩放view
     *
     * @param v
     * @param newWidth
     * @param newHeight
     */
    public static void setViewBounds(View v, int newWidth, int newHeight, int defaultWidth, int defaultHeight) {
        try {
            // Each value of -1 is replaced by its default, and because
            // ViewGroup.LayoutParams.MATCH_PARENT is also -1, a caller cannot pass MATCH_PARENT
            // through this method.
            if (newWidth == -1) {
                newWidth = defaultWidth;
            }

            if (newHeight == -1) {
                newHeight = defaultHeight;
            }

            // A view with no layout params gives null here, and the resulting exception is caught
            // and printed, which leaves the view unchanged.
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = newWidth;
            params.height = newHeight;
            v.setLayoutParams(params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 保存图片
     *
     * @param bmp
     * @param fileName
     */
    public static void saveBmp(Bitmap bmp, String fileName) throws IOException {
        File myCaptureFile = new File(fileName);
        try (FileOutputStream bos = new FileOutputStream(myCaptureFile)) {
            // Writes a JPEG at quality 80, and try-with-resources closes the stream on every path.
            if (bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos)) {
                bos.flush();
            } else {
                // A false result from compress becomes an IOException, so callers such as
                // compressBitMap see the failure instead of an empty file passing as success.
                throw new IOException("compress failed: " + fileName);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 保存图片
     *
     * @param bmp
     * @param fileName
     */
    public static void saveDrawBmp(Bitmap bmp, String fileName) {
        File myCaptureFile = new File(fileName);
        // Writes a JPEG at quality 100, and a failed compress or write is only printed, so the
        // caller cannot tell whether the file was written.
        try (FileOutputStream bos = new FileOutputStream(myCaptureFile)) {
            if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                bos.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean compressBitMap(String url, String path) {
        try{
            // A null or empty path returns false before any decoding.
            if ("".equals(url) || url == null) {
                return false;
            }
            Options options = new Options();
            options.inJustDecodeBounds = true;
            // This bounds-only pass fills outWidth and outHeight without allocating pixels, and
            // computeSampleSize depends on those values.
            BitmapFactory.decodeFile(url, options);

            options.inJustDecodeBounds = false;

            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inTempStorage = new byte[16 * 1024];
            options.inPurgeable = true;
            options.inInputShareable = true;

            // Targets about 512*512 pixels; for a 4000 by 3000 source, sqrt(12,000,000 / 262,144)
            // is about 6.77, which gives 7 and is rounded to 8, so the decode is about 500 by 375.
            int bigSampSize = computeSampleSize(options, -1, 512 * 512);
            System.out.println("bigSampSize="+bigSampSize);
            // Doubling the factor gives a quarter of the pixels, so the 4000 by 3000 example
            // becomes about 250 by 187.
            int smallSampleSize = bigSampSize * 2;
            System.out.println("smallSampleSize="+smallSampleSize);
            options.inSampleSize = bigSampSize;
            // The file is decoded again from disk for each output, and only inSampleSize changes
            // between the two passes.
            Bitmap bmptemp = BitmapFactory.decodeFile(url, options);
            saveBmp(bmptemp, IMAGE_PATH_BIG + path);
            // Recycling each bitmap before the next decode means only one of them holds pixel
            // memory at a time.
            bmptemp.recycle();

            options.inSampleSize = smallSampleSize;
            bmptemp = BitmapFactory.decodeFile(url, options);
            saveBmp(bmptemp, IMAGE_PATH_SMALL + path);
            bmptemp.recycle();
        }catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }catch(OutOfMemoryError e) {
            return false;
        }
        
        return true;
    }

    /**
     * 任务涂鸦图片压缩
     *
     * @param url
     * @return
     */
    public static Bitmap compressScrawBitmap(String url, int width, int height) {
        Bitmap bmp = null;
        try {
            // A null or empty path returns null.
            if (StringUtil.isEmpty(url)) {
                return null;
            }
            Options options = new Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(url, options);

            options.inJustDecodeBounds = false;
            int bitmapWidth = options.outWidth;
            int bitmapHeight = options.outHeight;

            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inTempStorage = new byte[16 * 1024];
            options.inPurgeable = true;
            options.inInputShareable = true;

            float len = 1;
            int simpleSize;
            // Only the longer side is compared with its own limit, width for square or landscape
            // images and height for portrait ones, and the ratio is rounded up; for example, 3000
            // by 2000 with a width of 800 gives 3.75, so the sample size is 4 and the result is
            // about 750 by 500.
            if (bitmapWidth >= bitmapHeight) {
                if (bitmapWidth > width) {
                    len = ((float) bitmapWidth / (float) width);
                    simpleSize = (int) len;
                    if (len > simpleSize) {
                        simpleSize += 1;
                    }
                    len = simpleSize;
                }
            } else {
                if (bitmapHeight > height) {
                    len = ((float) bitmapHeight / (float) height);
                    simpleSize = (int) len;
                    if (len > simpleSize) {
                        simpleSize += 1;
                    }
                    len = simpleSize;
                }
            }

            // When the longer side is already within its limit, len stays 1 and the image is
            // decoded at full size.
            options.inSampleSize = (int) len;
            Bitmap bmptemp = BitmapFactory.decodeFile(url, options);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless and ignores the quality argument. Decoding the encoded bytes without
            // options produces a separate bitmap in the decoder's default config, so bmptemp can
            // be recycled afterwards.
            bmptemp.compress(Bitmap.CompressFormat.PNG, 30, baos);
            InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            bmp = BitmapFactory.decodeStream(isBm);
            bmptemp.recycle();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bmp;
    }

    /**
     * 文字压缩
     *
     * @param bmp
     * @return
     */
    public static Bitmap bmpForText(Bitmap bmp) {
        // The input goes through PNG bytes so that it can be decoded again with inSampleSize 5,
        // and zoomBitmap then halves each side; ARGB_8888 keeps the alpha channel. The caller
        // still owns the input bitmap.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inTempStorage = new byte[16 * 1024];
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inSampleSize = 5;
        Bitmap resetBmp = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bmptemp = BitmapFactory.decodeStream(isBm, null, opt);
        resetBmp = zoomBitmap(bmptemp);
        return resetBmp;
    }

    /**
     * 缩放位图
     *
     * @param bitmap
     * @return
     */
    public static Bitmap zoomBitmap(Bitmap bitmap) {
        // Returns a new bitmap scaled by 0.5 on each axis with filtering, so 400 by 300 becomes
        // 200 by 150; the source bitmap is left unchanged.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = 0.5f;
        float scaleHeight = 0.5f;
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbmp;
    }

    /**
     * 读取位图
     *
     * @param url
     * @return
     */
    public static Bitmap readBitmap(String url) {
        // Uses the same 512*512 pixel budget as compressBitMap; on OutOfMemoryError it asks for
        // garbage collection and returns null.
        Bitmap bitmap = null;
        try {
            Options options = new Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(url, options);

            options.inJustDecodeBounds = false;

            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inTempStorage = new byte[16 * 1024];
            options.inPurgeable = true;
            options.inInputShareable = true;

            options.inSampleSize = computeSampleSize(options, -1, 512 * 512);
            bitmap = BitmapFactory.decodeFile(url, options);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            System.gc();
            bitmap = null;
        }

        return bitmap;
    }

    // Rounds the initial size up to a power of two up to 8, otherwise to a multiple of 8.
    public static int computeSampleSize(Options options, int minSideLength, int maxNumOfPixels) {
        // For example, an initial size of 3 gives 4, 8 stays 8, 9 gives 16 and 17 gives 24; an
        // initial size of 0 or 1 gives 1.
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * lowerBound is the smallest factor that keeps w*h/s² within maxNumOfPixels. upperBound is the
     * largest factor that keeps both sides at least minSideLength, and it falls back to 512 when
     * there is no side limit.
     */
    private static int computeInitialSampleSize(Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 512 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // When the two bounds conflict, the pixel cap wins; for 4000 by 3000 with minSideLength
        // 100 and no pixel cap, upperBound is min(40, 30) = 30 and that value is returned.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * 读取位图
     *
     * @param context
     * @param resId
     * @return
     */
    public static Bitmap readBitMap(Context context, int resId) {
        // Decodes the raw resource at half size and then scales it back up by the same factor, so
        // a 300 by 200 resource comes back as 300 by 200 with half the detail.
        BitmapFactory.Options opt = new Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inTempStorage = new byte[16 * 1024];
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inSampleSize = 2;
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bmp = BitmapFactory.decodeStream(is, null, opt);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap resetBmp = null;
        Matrix matrix = new Matrix();
        // The scale is tied to inSampleSize, and that factor has to stay above 1, because with an
        // identity matrix createBitmap can return the same bitmap that the next step recycles.
        matrix.postScale(opt.inSampleSize, opt.inSampleSize);
        resetBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        bmp.recycle();
        return resetBmp;
    }

    /**
     * Returns null for a null drawable. Otherwise the string is "/" plus name, and an image span
     * covers all of it; for example, "smile" gives "/smile" with a span from 0 to 6.
     */
    public static SpannableString appendDrawable(Drawable bmp, String name) {
        SpannableString temp = null;
        if (bmp != null) {
            // ImageSpan draws within the drawable's bounds, so the bounds are set to its intrinsic
            // size here; without this step the image would have zero size.
            bmp.setBounds(0, 0, bmp.getIntrinsicWidth(), bmp.getIntrinsicHeight());
            temp = new SpannableString("/" + name);
            ImageSpan span = new ImageSpan(bmp, ImageSpan.ALIGN_BASELINE);
            temp.setSpan(span, 0, ("/" + name).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return temp;
    }

    /**
     * 合并位图
     *
     * @param array
     * @param screenWidth
     * @param screenHeight
     * @param width
     * @param height
     * @return
     */
    public static Bitmap combineBmp(List<SoftReference<Bitmap>> array, int screenWidth, int screenHeight, int width, int height) {
        // width and height count columns and rows, and width must be positive because it is used
        // as a modulus. p is the 1-based row number and t is the column index.
        int i = 0, p = 0, t = 0;
        Bitmap newbmp = null;
        if (array.size() <= 0) {
            return null;
        }

        if (height > 1) {
            // With several rows, each row is screenHeight/10 tall with a 10 pixel gap between
            // rows; for a screen height of 1920 and 3 rows that is 192*3 + 20 = 596.
            newbmp = Bitmap.createBitmap(screenWidth, screenHeight / 10 * height + (height - 1) * 10, Bitmap.Config.ARGB_8888);
        } else {
            // A single row is screenWidth/10 per column and screenHeight/10 + 10 tall; 4 columns
            // on a 1080 by 1920 screen give 432 by 202.
            newbmp = Bitmap.createBitmap(screenWidth / 10 * width, screenHeight / 10 * height + (height * 10), Bitmap.Config.ARGB_8888);
        }

        Canvas cv = new Canvas(newbmp);
        cv.drawColor(Color.WHITE);

        for (i = 0; i < array.size(); i++) {
            // p increases at i = 0, width, 2*width and so on, and t is reset at those same points,
            // so t always equals i % width.
            if (i % width == 0) {
                p++;
            }
            if (t % width == 0) {
                t = 0;
            }
            Bitmap item = array.get(i).get();
            // A cleared reference leaves a blank cell, because t still advances below.
            if (item == null) {
                // 已被系统回收, 留出它的位置
            } else if (height > 1) {

                // x is the column times screenWidth/width plus 10, so the third of 3 columns on a
                // 1080 wide screen starts at 730. y uses the item's own height, not the row
                // spacing from the canvas size.
                cv.drawBitmap(item, screenWidth / width * t + 10, item.getHeight() * (p - 1), null);
            } else {
                cv.drawBitmap(item, (item.getWidth() * t), item.getHeight() * (p - 1), null);
            }

            cv.save(Canvas.ALL_SAVE_FLAG);
            cv.restore();
            t++;
        }

        return newbmp;
    }

    public static Bitmap toConformBitmap(Bitmap bitmap, Bitmap background, float[] boder, int color, int screenW, int screenH) {
        // boder holds left, top, right and bottom in screen coordinates and needs at least four
        // entries; when all four are zero or less, bitmap is returned unchanged, even if it is
        // null.
        if (boder[0] <= 0 && boder[1] <= 0 && boder[2] <= 0 && boder[3] <= 0) {
            return bitmap;
        }
        // background must not be null; the canvas takes the larger of the two widths and the
        // larger of the two heights.
        int srcWidth = background.getWidth();
        int srcHeight = background.getHeight();
        int bgWidth, bgHeight;
        if (bitmap == null) {
            bgWidth = srcWidth;
            bgHeight = srcHeight;
        } else {
            bgWidth = bitmap.getWidth();
            bgHeight = bitmap.getHeight();
        }
        int width, height;
        if (bgWidth > srcWidth) {
            width = bgWidth;
        } else {
            width = srcWidth;
        }
        if (bgHeight > srcHeight) {
            height = bgHeight;
        } else {
            height = srcHeight;
        }

        Bitmap newbmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // 创建一个指定的新颜色的画布
        Canvas cv = new Canvas(newbmp);
        cv.drawColor(Color.WHITE);
        if (bitmap != null) {
            // Both bitmaps are centred on the canvas, and background is drawn last, so it covers
            // bitmap.
            cv.drawBitmap(bitmap, width / 2 - bgWidth / 2, height / 2 - bgHeight / 2, null);
        }
        cv.drawBitmap(background, width / 2 - srcWidth / 2, height / 2 - srcHeight / 2, null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();

        int wid = 0, high = 0;
        int left = 0, top = 0;
        // The horizontal crop spans from the smaller of boder[0] and the left edge of bitmap
        // centred on the screen to the larger of boder[2] and its right edge. For screenW 1080 and
        // bgWidth 600 the edges are 240 and 840; boder 100 to 900 gives left 100 and wid 800,
        // while 300 to 700 gives left 240 and wid 600.
        if (boder[0] > screenW / 2 - bgWidth / 2) {
            left = screenW / 2 - bgWidth / 2;
            if (boder[2] > screenW / 2 + bgWidth / 2) {
                wid = (int) (boder[2] - left);
            } else {
                wid = bgWidth;
            }
        } else {
            left = (int) boder[0];
            if (boder[2] > screenW / 2 + bgWidth / 2) {
                wid = (int) (boder[2] - boder[0]);
            } else {
                wid = screenW / 2 + bgWidth / 2 - (int) boder[0];
            }
        }

        // When boder[1] is above the screen middle, top is the smaller of boder[1] and the image's
        // top edge; otherwise it is the image's top edge. The bottom extends to boder[3] if that
        // lies below the image; for screenH 1920 and bgHeight 800, boder 400 to 1000 gives top 400
        // and high 960.
        if (boder[1] < screenH / 2) {
            if (screenH / 2 - bgHeight / 2 > boder[1]) {
                top = (int) boder[1];
            } else {
                top = screenH / 2 - bgHeight / 2;
            }
            if (boder[3] > screenH / 2 + bgHeight / 2) {
                high = (int) (boder[3] - top);
            } else {
                high = (screenH / 2 + bgHeight / 2) - top;
            }
        } else {
            top = screenH / 2 - bgHeight / 2;
            if (boder[3] > screenH / 2 + bgHeight / 2) {
                high = (int) (boder[3] - top);
            } else {
                high = bgHeight;
            }
        }

        // The rectangle is clamped to newbmp so that createBitmap is not called with a region
        // outside the source.
        if (left < 0) {
            left = 0;
        }
        if (top < 0) {
            top = 0;
        }
        if (left + wid > newbmp.getWidth()) {
            wid = newbmp.getWidth() - left;
        }
        if (top + high > newbmp.getHeight()) {
            high = newbmp.getHeight() - top;
        }

        // An OutOfMemoryError while cropping returns null.
        try {
            bitmap = Bitmap.createBitmap(newbmp, left, top, wid, high);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * 保存头像图片
     *
     * @param bmp
     * @param fileName
     */
    public static void saveHeadBmp(Bitmap bmp, String fileName) {
        // Same as saveDrawBmp: writes a JPEG at quality 100 and only prints failures.
        File myCaptureFile = new File(fileName);
        try (FileOutputStream bos = new FileOutputStream(myCaptureFile)) {
            if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                bos.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 压缩头像图片
     *
     * @param url
     * @return
     */
    public static Bitmap compressHeadBitMap(String url) {
        Bitmap bitmap = null;
        if (url == null || "".equals(url)) {
            return bitmap;
        }
        try {
            Options options = new Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(url, options);
            options.inJustDecodeBounds = false;
            int bitmapLen = options.outWidth;
            // Only the width sets the sample size, aiming for about 50 pixels wide, so a 1000
            // pixel wide image uses 20. Images narrower than 50 give 0, which the decoder treats
            // as 1.
            int simple = bitmapLen / 50;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inTempStorage = new byte[16 * 1024];
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inSampleSize = simple;
            bitmap = BitmapFactory.decodeFile(url, options);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bitmap;
    }
}
