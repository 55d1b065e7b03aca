/*
 * Decodes images from a file path, content Uri, file descriptor or byte array into bitmaps sized
 * to a requested box, and reads or copies EXIF metadata. The two loaders open a read-only
 * descriptor and pass it to decodeBitmap. decodeBitmap first reads only the bounds, then picks a
 * power-of-two sample size from the fit mode and may reuse a pooled bitmap. After the full decode
 * it may rescale or round corners through getScaledBitmap and drawBitmapScaleToFit. The caller's
 * JobContext can abort a decode through DecodeCanceller, and orientation is read either through
 * ExifInterface or by walking a stream's JPEG segments by hand.
 */
package com.meizu.media.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;

public class BitmapUtils {

    /**
     * Fit modes accepted by decodeBitmap; values 2 to 5 map in order onto scaleTypes, so these
     * constants and that array must stay aligned.
     */
    public static final int FIT_LENGTH_SMALLER = 0;
    public static final int FIT_LENGTH_LARGGER = 1;
    public static final int FIT_LENGTH_SCALE_FILL = 2;
    public static final int FIT_LENGTH_SCALE_START = 3;
    public static final int FIT_LENGTH_SCALE_CENTER = 4;
    public static final int FIT_LENGTH_SCALE_END = 5;
    public static final int FIT_PIXEL_COUNT = 6;

    /**
     * Indexed by fitMode - 2, so FIT_LENGTH_SCALE_FILL (2) selects FILL and FIT_LENGTH_SCALE_END
     * (5) selects END.
     */
    private static final Matrix.ScaleToFit[] scaleTypes = {
        Matrix.ScaleToFit.FILL,
        Matrix.ScaleToFit.START,
        Matrix.ScaleToFit.CENTER,
        Matrix.ScaleToFit.END,
    };

    public static Bitmap loadBitmapFromFile(String filePath, int width,
            int height, int fitMode, int pool, int corner) {
        // Form for callers without a job of their own; the result and the null-on-failure behavior
        // are those of the JobContext overload.
        return loadBitmapFromFile(ThreadPool.JOB_CONTEXT_STUB, filePath, width, height, fitMode, pool, corner);
    }
    public static Bitmap loadBitmapFromFile(ThreadPool.JobContext jc,String filePath,int width, int height, int fitMode, int pool, int corner){
        ParcelFileDescriptor pfd = null;
        try {
            // A file that cannot be opened yields null; the descriptor is closed in finally only
            // after decodeBitmap has returned, because both decode passes read from it.
            pfd = ParcelFileDescriptor.open(new File(filePath),ParcelFileDescriptor.MODE_READ_ONLY);
            FileDescriptor fd = pfd.getFileDescriptor();
            return decodeBitmap(jc, fd, width, height, fitMode, pool,corner);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }finally{
            Utils.closeSilently(pfd);
        }
        return null;
    }

    public static Bitmap loadBitmapFromUri(Context cxt, Uri uri,
            int width, int height, int fitMode, int pool, int corner) {
        return loadBitmapFromUri(ThreadPool.JOB_CONTEXT_STUB, cxt, uri, width, height, fitMode, pool, corner);
    }
    public static Bitmap loadBitmapFromUri(ThreadPool.JobContext jc, Context cxt, Uri uri,
            int width, int height, int fitMode, int pool, int corner){
        ParcelFileDescriptor pfd = null;
        try {
            // Opens the Uri read-only through the content resolver; a FileNotFoundException is
            // printed and the method returns null.
            pfd =  cxt.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fd = pfd.getFileDescriptor();
            return  decodeBitmap(jc, fd, width, height, fitMode, pool,corner);
        } catch (FileNotFoundException ex){
            ex.printStackTrace();
        }finally{
            Utils.closeSilently(pfd);
        }
        return null;
    }

    public static Bitmap decodeBitmap(ThreadPool.JobContext jc, byte[] data, int width, int height, int fitMode, int pool, int corner) {
        return decodeBitmap(jc, null, data, width, height, fitMode, pool, corner);
    }

    public static Bitmap decodeBitmap(ThreadPool.JobContext jc, FileDescriptor fd, int width, int height, int fitMode, int pool, int corner){
        return decodeBitmap(jc, fd, null, width, height, fitMode, pool, corner);
    }
    /**
     * Uses fd when it is non-null, otherwise data; when both are null nothing is decoded and null
     * is returned. When width or height is zero or negative, no subsampling is applied.
     */
    public static Bitmap decodeBitmap(ThreadPool.JobContext jc, FileDescriptor fd, byte[] data,
            int width, int height, int fitMode, int pool, int corner) {
        Bitmap bitmap = null;
        BitmapFactory.Options op = new BitmapFactory.Options();
        // The canceller holds this same Options object, so cancelling the job asks BitmapFactory
        // to abort whichever pass is running.
        jc.setCancelListener(new DecodeCanceller(op));

        // The first pass fills only outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        op.inJustDecodeBounds = true;
        if (fd != null) {
            BitmapFactory.decodeFileDescriptor(fd, null, op);
        } else if (data != null){
            BitmapFactory.decodeByteArray(data, 0, data.length, op);
        }
        // Checked between the two passes so that a job cancelled during the bounds read skips the
        // costly pixel decode.
        if (jc.isCancelled()) {
            return null;
        }

        int w = op.outWidth;
        int h = op.outHeight;

        double scale = 1.0;
        // For FIT_PIXEL_COUNT, width*height is a pixel budget: a 4000x3000 source with a 1000x1000
        // budget gives scale = sqrt(1000000/12000000) ≈ 0.289. The image is later resized to
        // 1154x866, computed from the original bounds rather than the subsampled size.
        if (fitMode == FIT_PIXEL_COUNT && w * h > 0 && w * h > (width * height)) {
            scale = Math.sqrt((double) (width * height) / (w * h));
        }
        op.inSampleSize = 1;
        if (width > 0 && height > 0) {
            // Doubles the sample size until the image fits inside the box: 4000x3000 into
            // 1000x1000 goes 1, 2, 4 and decodes to 1000x750.
            if (fitMode == FIT_LENGTH_SMALLER) {
                int tmpW = width;
                int tmpH = height;
                while (w > tmpW || h > tmpH) {
                    tmpW = 2 * tmpW;
                    tmpH = 2 * tmpH;
                    op.inSampleSize = 2 * op.inSampleSize;
                }
            } else {
                // Doubles only while a side is at least twice the box side times the current
                // sample: 4000x3000 into 1000x1000 also stops at 4, while 1999x1999 stays at 1.
                int tmpW = 2 * width;
                int tmpH = 2 * height;
                while (w >= tmpW || h >= tmpH) {
                    tmpW = 2 * tmpW;
                    tmpH = 2 * tmpH;
                    op.inSampleSize = 2 * op.inSampleSize;
                }
            }
        }
        op.inJustDecodeBounds = false;
        // Asks for a mutable result, so the decoded bitmap can later be drawn into or handed to a
        // pool.
        op.inMutable = true;
        BitmapPool bmpPool = null;
        // A pooled bitmap is offered only when no subsampling happens, because the pool is asked
        // for the full w x h size.
        if (op.inSampleSize == 1) {
            bmpPool = BitmapPool.getPool(pool);
            op.inBitmap = bmpPool.getBitmap(w, h);
        }
        try {
            // The mode stays set only for the duration of the decode; the finally block resets it
            // to 0 on every path, including exceptions.
            jc.setMode(1);
            if (fd != null) {
                bitmap = BitmapFactory.decodeFileDescriptor(fd, null, op);
            } else if (data != null){
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, op);
            }
            // If the decoder produced a different bitmap from the one offered, the unused pooled
            // bitmap is handed back to the pool.
            if (bmpPool != null && op.inBitmap != null) {
                if (op.inBitmap != bitmap) {
                    bmpPool.recycle(op.inBitmap);
                    op.inBitmap = null;
                }
            }
        } catch (IllegalArgumentException e) {
            // BitmapFactory throws IllegalArgumentException when it cannot reuse inBitmap. In that
            // case the pooled bitmap is returned and the decode is retried once into a fresh
            // allocation. Without a pooled bitmap the exception propagates to the caller.
            if (op.inBitmap != null) {
                Log.w("Utils", "decode fail with a given bitmap, try decode to a new bitmap");
                bmpPool.recycle(op.inBitmap);
                op.inBitmap = null;
                if (fd != null) {
                    bitmap = BitmapFactory.decodeFileDescriptor(fd, null, op);
                } else if (data != null){
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, op);
                }
            } else {
                throw e;
            }
        } catch (Exception ex) {
        } finally {
            jc.setMode(0);
        }

        // Resizes the result to exactly (int)(w*scale) by (int)(h*scale) with FILL and no corners;
        // recycle=true hands the intermediate bitmap to the pool.
        if (fitMode == FIT_PIXEL_COUNT && bitmap != null && scale != 1.0) {
            bitmap = getScaledBitmap(bitmap, (int) (w * scale),
                    (int) (h * scale),0, Matrix.ScaleToFit.FILL, pool, true);
        }

        Bitmap scaledBitmap = null;
        // Box-fit modes 2 to 5 redraw only when the decoded size differs from the box. A positive
        // corner radius forces a redraw in every mode, so a mode outside 2 to 5 must fall back to
        // a valid scaleTypes index.
        if (bitmap != null && ((fitMode >= 2 && fitMode <= 5 &&
                (bitmap.getWidth() != width || bitmap.getHeight() != height))
                || corner > 0)) {

            //If no mode set, use center.
            if (fitMode < 2 || fitMode > 5) fitMode = 4;
            // Produces exactly width x height; recycle=true hands the decoded bitmap to the pool,
            // so only the scaled copy is returned.
            scaledBitmap = getScaledBitmap(bitmap, width, height, corner, scaleTypes[fitMode - 2], pool, true);
        }

        if (scaledBitmap != null) {
            bitmap = scaledBitmap;
        }

        return bitmap;
    }

    /**
     * Tags that copyExif copies verbatim from the source to the destination whenever the source
     * has a value for them.
     */
    private static final String[] exifTags = new String[]{"DateTime","Make","Model","Flash","GPSLatitude",
        "GPSLongitude","GPSLatitudeRef","GPSLongitudeRef","GPSAltitude","GPSAltitudeRef","GPSTimeStamp",
        "GPSDateStamp","WhiteBalance","FocalLength","GPSProcessingMethod"};

    /**
     * Exif date layout; HH is the hour from 0 to 23.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other value, a missing tag or
     * an IOException gives 0.
     */
    public static int getBitmapOrientation(String path) {
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            if (null != exif) {
                switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientation = 270;
                        break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return orientation;
    }

    /**
     * Parses the JPEG segments of the stream by hand rather than through ExifInterface; the stream
     * is always closed, and an unopenable Uri gives 0.
     */
    public static int getBitmapOrientation(Context cxt, Uri uri) {
        InputStream input = null;
        int orientation = 0;
        try {
            input = cxt.getContentResolver().openInputStream(uri);
            orientation = getBitmapOrientation(input);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } finally {
            Utils.closeSilently(input);
        }
        return orientation;
    }

    /**
     * True only if a single read call delivers exactly count bytes; a short read or an IOException
     * yields false, which callers treat as end of data.
     */
    private static boolean readBytes(InputStream is, byte[] data, int count) {
        boolean ret = false;
        try {
            ret = is.read(data, 0, count) == count;
        } catch (IOException e) {
        }
        return ret;
    }

    /**
     * Packs length bytes into an int, each new byte shifted into the low end. Without reverse the
     * first byte is most significant, so bytes 12 34 give 0x1234 (big-endian). With reverse the
     * bytes are taken from the end backwards, so the same bytes give 0x3412 (little-endian).
     */
    private static int readIntFromBytes(byte[] data, int off, int length, boolean reverse) {
        int ret = 0;
        int i = reverse ? off + length - 1:off;
        int d = reverse ? -1 : 1;
        while (length-- > 0) {
            ret = (ret << 8) | (data[i] & 0XFF);
            i = i + d;
        }
        return ret;
    }

    /**
     * Scans JPEG segments for the APP1 Exif block, then walks the first IFD of its TIFF data for
     * tag 0x0112; malformed, truncated or missing data gives 0.
     */
    public static int getBitmapOrientation(InputStream is) {
        // Starting true makes every !reverse read big-endian, which JPEG segment fields require;
        // after the TIFF header it is set to that header's byte order.
        boolean reverse = true;
        int orientation = 0;
        if (null != is) {
            byte[] segmentHeader = new byte[8];
            int layerLength;
            for (;;) {
                //Check the marker prefix
                if (!readBytes(is, segmentHeader, 2) || (segmentHeader[0] & 0XFF) != 0XFF) {
                    // A zero length makes the Exif parsing below skip straight to returning 0.
                    layerLength = 0;
                    break;
                }
                int marker = segmentHeader[1] & 0XFF;
                //Fill bytes, SOI and TEM markers carry no length
                if (marker == 0XFF || marker == 0XD8 || marker == 0X01) {
                    continue;
                }
                //EOI or SOS reached, no EXIF layer
                if (marker == 0XD9 || marker == 0XDA || !readBytes(is, segmentHeader, 2)) {
                    return orientation;
                }
                //Read layer length
                layerLength = readIntFromBytes(segmentHeader, 0, 2, !reverse);
                if (layerLength < 2) {
                    return orientation;// error exit, because length is illegal
                }
                layerLength -= 2;
                //Check whether APP1 layer
                if (marker == 0XE1 && layerLength >= 6) {
                    // Reads the 6-byte identifier. On a match, the stream is left at the start of
                    // the TIFF data and layerLength holds the bytes still left in the segment.
                    if (!readBytes(is, segmentHeader, 6)) {
                        return orientation; //error
                    }
                    layerLength -= 6;
                    if (readIntFromBytes(segmentHeader, 0, 4, !reverse) == 0X45786966 // 'Exif'
                            && readIntFromBytes(segmentHeader, 4, 2, !reverse) == 0X0000) {
                        break;
                    }
                }
                //Skip the rest of the layer
                try {
                    // Any other segment is skipped by its remaining length, so the next read lands
                    // on the following marker.
                    is.skip(layerLength);
                } catch (IOException e) {
                    return orientation;
                }
            }

            //Continue check when the EXIF header found
            if (layerLength > 8) {
                // The whole payload is buffered, so TIFF offsets, which are relative to the start
                // of the TIFF data, index this array directly.
                byte[] layer = new byte[layerLength];
                if (readBytes(is, layer, layerLength)) {
                    //Check the segment TIFF header
                    int header = readIntFromBytes(layer, 0, 4, !reverse);
                    if (header != 0X49492A00 // "II*\0"
                            && header != 0X4D4D002A) { // "MM\0*"
                        return orientation;
                    }
                    // II data keeps reverse true for little-endian reads, and MM data switches to
                    // big-endian.
                    if (header != 0X49492A00) {
                        reverse = false;
                    }
                    //Get the offset of the tags
                    int offset = readIntFromBytes(layer, 4, 4, reverse) + 2;
                    if (offset >= 10 && offset <= layerLength) {
                        int tagCount = readIntFromBytes(layer, offset - 2, 2, reverse);
                        int remaining = layerLength - offset;
                        // Each IFD entry is 12 bytes: tag (2), type (2), count (4) and value (4).
                        // A short value sits at offset + 8, and remaining keeps every read within
                        // the buffer.
                        while (tagCount-- > 0 && remaining >= 12) {
                            //Tag 0x0112 is the orientation
                            if (readIntFromBytes(layer, offset, 2, reverse) == 0X0112) {
                                switch(readIntFromBytes(layer, offset + 8, 2, reverse)) { //Retrieve orientation
                                    case 3:
                                        return 180;
                                    case 6:
                                        return 90;
                                    case 8:
                                        return 270;
                                    default:
                                        return orientation;
                                }
                            }
                            remaining -= 12;
                            offset += 12;
                        }
                    }
                }
            }
        }
        return orientation;
    }
    /**
     * Rewrites the destination's EXIF with the new size, orientation 0, the listed source tags
     * and, optionally, the current time. Any Throwable is printed and ignored, and a failure
     * before saveAttributes leaves the destination file unchanged.
     */
    public static void copyExif(String srcFilePath, String dstFilePath, int newWidth, int newHeight, boolean keepDateTimeTag){
        try{
            ExifInterface exif = new ExifInterface(srcFilePath);
            ExifInterface dstExif = new ExifInterface(dstFilePath);
            dstExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(newWidth));
            dstExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(newHeight));
            dstExif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(0));
            for (String tag : exifTags) {
                String value = exif.getAttribute(tag);
                if (value != null) {
                    dstExif.setAttribute(tag, value);
                }
            }
            // Overrides any DateTime copied from the source with the current time in the exif
            // layout.
            if(!keepDateTimeTag){
                long timestamp = System.currentTimeMillis();
                dstExif.setAttribute(ExifInterface.TAG_DATETIME, dateFormat.format(timestamp));
            }
            //Store FNumber as a rational value
            String fnum = exif.getAttribute("FNumber");
            // Stores the f-number as a rational in tenths, rounded: "2.8" becomes 28/10, and
            // "1.75" gives (int)(17.5 + 0.5) = 18, so 18/10.
            if (fnum != null) {
                try {
                    dstExif.setAttribute("FNumber",
                            String.valueOf((int) (Float.parseFloat(fnum) * 10 + 0.5f)) + "/10");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            dstExif.saveAttributes();
        }catch(Throwable ex){
            ex.printStackTrace();
        }
    }
    /**
     * Uses the pooled bitmap only if its config equals the requested one; otherwise a new bitmap
     * of the requested size and config is allocated.
     */
    public static Bitmap createBitmap(int width, int height, int pool, Bitmap.Config config) {
        BitmapPool bmpPool = BitmapPool.getPool(pool);
        Bitmap bitmap = bmpPool.getBitmap(width, height);
        Bitmap.Config oldConfig = bitmap == null ? null : bitmap.getConfig();
        if (oldConfig == null || oldConfig != config) {
            bitmap = Bitmap.createBitmap(width, height, config);
        }

        return bitmap;
    }
    /*
     * Generate bitmap with fixed specification, if corner not set, value to ZERO.
     * NOTE*: if set recycle type to TRUE, old one will recycled.
     */
    public static Bitmap getScaledBitmap(Bitmap bitmap, int sw, int sh, int corner, Matrix.ScaleToFit type, int pool, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        // The output is always ARGB_8888: a pooled bitmap in any other config is ignored and a
        // fresh one allocated.
        BitmapPool bmpPool = BitmapPool.getPool(pool);
        Bitmap sBitmap  = bmpPool.getBitmap(sw, sh);
        Bitmap.Config oldConfig = sBitmap == null ? null : sBitmap.getConfig();

        if (oldConfig == null || oldConfig != Bitmap.Config.ARGB_8888) {
            sBitmap = Bitmap.createBitmap(sw,sh , Bitmap.Config.ARGB_8888);
        }
        if (sBitmap != null) {
            drawBitmapScaleToFit(new Canvas(sBitmap), 0, 0, sw, sh, bitmap, corner, type);
        }
        // With recycle=true the source goes to the pool, so callers must not touch that bitmap
        // afterwards.
        if(recycle) {
            bmpPool.recycle(bitmap);
        }
        return sBitmap;
    }
    /**
     * Draws bmp into the given rectangle, cropping the source for non-FILL types so its aspect
     * ratio matches, and optionally masks it to a rounded rectangle. The crop treats right and
     * bottom as the target size, so it matches the destination only when left and top are 0.
     */
    public static void drawBitmapScaleToFit(Canvas canvas, int left, int top, int right,
            int bottom, Bitmap bmp, int corner, Matrix.ScaleToFit type) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);

        int soleft = 0;
        int sotop  = 0;
        int soright= bmp.getWidth();
        int sobottom = bmp.getHeight();

        if (type != Matrix.ScaleToFit.FILL) {
            int sw = right;
            int sh = bottom;
            int bw = soright - soleft;
            int bh = sobottom - sotop;
            // When the source is wider than the target, equal amounts are cropped from left and
            // right for every type. For example, 400x200 into 100x100 gives width =
            // round(200*100/100) = 200, so soleft = 100 and the source columns are 100 to 300.
            if (bw * sh > bh * sw) {
                int width = Math.round((float) (bh * sw) / sh);
                soleft = (bw - width) / 2;
                soright = soleft + width;
            } else if (bw * sh < bh * sw) {
                // When the source is taller, START keeps the top rows, CENTER the middle rows and
                // END the bottom rows. For example, 200x400 into 100x100 gives height = 200, and
                // CENTER takes rows 100 to 300.
                int height = Math.round((float) (bw * sh) / sw);
                if (type == Matrix.ScaleToFit.START) {
                    sobottom = height;
                } else if(type == Matrix.ScaleToFit.CENTER) {
                    sotop = (bh - height) / 2;
                    sobottom = sotop + height;
                } else {
                    sotop = sobottom - height;
                }
            }
        }
        Rect s = new Rect(soleft, sotop, soright, sobottom);
        RectF d = new RectF(left,top, right, bottom);

        // Paints an opaque rounded rectangle first, then switches to SRC_IN so the bitmap lands
        // only where that shape has alpha, which produces rounded corners.
        if (corner > 0) {
            p.setColor(0xFF424242);
            canvas.drawARGB(0, 0, 0, 0);
            p.setXfermode(null);
            canvas.drawRoundRect(d, corner, corner, p);
            p.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(bmp, s, d , p);
    }
}
