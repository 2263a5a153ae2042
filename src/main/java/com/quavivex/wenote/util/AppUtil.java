/*
 * Static helpers for the note app: number and dp conversion, date parsing and formatting, byte and
 * file reading, thumbnail decoding with EXIF rotation, avatar loading into ImageViews through
 * Glide, newest-first list sorting, a main-process check and a retry flow for notes whose upload
 * failed. The class keeps no state of its own beyond the log tag and a decode size cap.
 * extractThumbNail reads the EXIF tag through getImageOrientation and turns pictures through
 * rotatePicture. checkNoteFailedProgress looks a failed note up in the note content provider and
 * then either hands it to showNoteFailedDialog, which resets progress on the server before
 * uploading again, or runs the caller's runnable.
 */
package com.quavivex.wenote.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.base.BaseModel;
import com.elranex.library.util.CommonUtil;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.application.NoteUploader;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.manager.event.NoteChangeEvent;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Profile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import junit.framework.Assert;

import org.greenrobot.eventbus.EventBus;

public class AppUtil {
    /**
     * Log tag for the android Log calls; the LogUtil calls in isMainProcess and
     * checkNoteFailedProgress prepend it by hand.
     */
    private static final String TAG = "oss100.Util";

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Throws NumberFormatException on null or non-numeric text; parseInt further down is the
     * variant that falls back to a default instead.
     */
    public static int string2int(String str) {
        return Integer.parseInt(str);
    }

    public static String int2string(int a) {
        return Integer.toString(a);
    }

    /**
     * Throws on null or unparsable text, as Double.parseDouble does; nothing here catches it.
     */
    public static double string2double(String str) {
        return Double.parseDouble(str);
    }

    /**
     * Reads a timestamp whose zone is written as a numeric offset such as +0800 (pattern letter
     * Z), then prints the same instant as yyyy-MM-dd HH:mm:ss in GMT. Any failure is swallowed and
     * null is returned.
     */
    public static String parseDateStr(String datestring) {
        String dateStr = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            Date date = sdf.parse(datestring);
            SimpleDateFormat sdfNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdfNew.setTimeZone(TimeZone.getTimeZone("GMT"));
            dateStr = sdfNew.format(date);
        } catch (Exception e) {

        }
        return dateStr;
    }

    /**
     * Here the trailing Z is a quoted literal, so no offset is parsed and the text is read as GMT
     * through setTimeZone. Failures are logged through LogUtil and yield null.
     */
    public static Date parseDate(String datestring) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = sdf.parse(datestring);
            return date;
        } catch (Exception e) {
            LogUtil.e("parseDate " + e.toString());
            return null;
        }
    }

    /**
     * Formats in the device's default time zone; any exception, such as one from an invalid
     * pattern, is swallowed and the result is null.
     */
    public static String parseDateStr(Date date, String format) {
        String dateStr = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.setTimeZone(TimeZone.getDefault());
            dateStr = sdf.format(date);
        } catch (Exception e) {
        }
        return dateStr;
    }

    /**
     * Compares era, year and day-of-year in the default calendar and time zone, so two instants
     * match only when they fall on the same local calendar date; a null argument on either side
     * gives false.
     */
    public static boolean isSameDay(Date date1, Date date2) {

        // 日历对象
        Calendar cal1 = null;
        Calendar cal2 = null;
        boolean tag = false;

        if (date1 == null || date2 == null) {
            return tag;
        } else {
            cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            cal2 = Calendar.getInstance();
            cal2.setTime(date2);
        }
        // 只有cal1和cal2 不为null的情况才比较
        if (cal1 != null && cal2 != null) {
            if ((cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA))
                    && (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
                    && (cal1.get(Calendar.DAY_OF_YEAR) == cal2
                    .get(Calendar.DAY_OF_YEAR)))
                tag = true;
        }
        return tag;

    }

    /**
     * Encodes as PNG, which is lossless, so the quality value 100 has no effect. With needRecycle
     * set, the source is recycled right after compressing and the caller must not use it again.
     */
    public static byte[] bmpToByteArray(Bitmap image, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            image.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a tag from the type followed by the current epoch milliseconds, e.g. type img at 1000
     * ms gives img1000; a null type gives just the digits. Two calls with the same type in the
     * same millisecond produce the same value.
     */
    public static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * Copies the stream one byte at a time until read returns -1. On an exception the partial data
     * is dropped and null is returned; the input stream itself is not closed here.
     */
    public static byte[] inputStreamToByte(InputStream iStrm) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int ch;
            while ((ch = iStrm.read()) != -1) {
                bo.write(ch);
            }
            byte data[] = bo.toByteArray();
            bo.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns len bytes read from offset, with len -1 standing for the whole file length. Null
     * comes back for a null name, a missing file, a negative offset, a non-positive len, a range
     * past the end of the file, or any read error.
     */
    public static byte[] readFromFile(String fileName, int offset, int len) {
        byte[] ret = null;

        if (null == fileName) {
            return null;
        }

        // check file
        File file = new File(fileName);
        if (!file.exists()) {
            Log.i(TAG, "readFromFile: file not found");
            return null;
        }

        if (len == -1) { // read remain file
            len = (int) file.length();
        }

        int newoffset = offset + len;
        Log.d(TAG, "readFromFile : offset = " + offset + " len = " + len + " offset + len = " + newoffset);

        // check length
        if (offset < 0) {
            Log.e(TAG, "readFromFile invalid offset:" + offset);
            return null;
        }
        if (len <= 0) {
            Log.e(TAG, "readFromFile invalid len:" + len);
            return null;
        }
        // Example: a 100-byte file with offset 90 and len 20 gives 110 > 100, so null is returned
        // before the file is opened.
        if ((offset + len) > (int) file.length()) {
            Log.e(TAG, "readFromFile invalid file len:" + file.length());
            return null;
        }

        // read file
        try {
            RandomAccessFile rFile = new RandomAccessFile(fileName, "r");
            byte[] buffer = new byte[len];
            // readFully either fills the whole buffer or throws; the catch turns that into a null
            // result.
            rFile.seek(offset);
            rFile.readFully(buffer);
            rFile.close();
            ret = buffer;
        } catch (Exception e) {
            Log.e(TAG, "readFromFile : errMsg = " + e.getMessage());
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Pixel-count threshold for decoding; extractThumbNail compares against four times this value,
     * 11,059,200 pixels.
     */
    private static final int MAX_DECODE_PICTURE_SIZE = 1920 * 1440;

    /**
     * Decodes the image at path so that it fits inside (crop false) or fills and is center-cut to
     * (crop true) a reqWidth x reqHeight box, then turns it upright from EXIF. The steps are: read
     * bounds only, pick a power-of-two sample size, decode, scale to the aspect-kept target size,
     * cut the center for crop, rotate. It returns null if the decode fails or memory runs out;
     * when a later step fails, the last good bitmap is returned instead.
     */
    public static Bitmap extractThumbNail(final String path, final int reqWidth, final int reqHeight, final boolean crop) {
        // junit Assert throws AssertionFailedError for a null or empty path or a non-positive
        // size, rather than returning null.
        Assert.assertTrue(path != null && !path.equals("") && reqHeight > 0 && reqWidth > 0);
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {

            // With inJustDecodeBounds the first decode only fills outWidth and outHeight; a bitmap
            // is not expected back, and one is recycled if it does come.
            options.inJustDecodeBounds = true;

            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                bitmap.recycle();
            }

            Log.d(TAG, "extractThumbNail: round=" + reqWidth + "x" + reqHeight
                    + ", crop=" + crop);

            // beX and beY say how many times larger the source is than the request on each axis.
            final double beY = options.outHeight * 1.0 / reqHeight;
            final double beX = options.outWidth * 1.0 / reqWidth;

            Log.d(TAG, "extractThumbNail: extract beX = " + beX + ", beY = "
                    + beY);

            // Crop takes the smaller ratio so the scaled image still covers the box on both axes;
            // fit takes the larger so the image lies inside it. Example: a 4000x3000 source with a
            // 200x200 request gives beX 20 and beY 15, so crop picks 15 and fit picks 20.
            final double scale = crop ? (beY > beX ? beX : beY)
                    : (beY < beX ? beX : beY);
            options.inSampleSize = 1;
            // The sample size is the largest power of two not above the scale, with the exponent
            // capped at 31. Scale 15 gives log2 of about 3.91, floor 3, sample 8; scale 20 gives
            // log2 of about 4.32, sample 16.
            if (scale > 1.0) {
                // 采样率取不大于缩放比的 2 的幂
                options.inSampleSize = 1 << (int) Math.floor(Math.max(0.0,
                        Math.min(Math.log(scale) / Math.log(2.0), 31.0)));
            }

            // NOTE: out of memory error
            while (options.outHeight * options.outWidth / options.inSampleSize > MAX_DECODE_PICTURE_SIZE * 4) {
                // Doubles the sample until pixels divided by the sample no longer exceed the cap.
                // Example: 8000x6000 is 48,000,000 pixels; sample 2 gives 24,000,000 and 4 gives
                // 12,000,000, both over 11,059,200, so it stops at 8 with 6,000,000.
                options.inSampleSize <<= 1;
            }

            // newWidth x newHeight is the request box stretched on one axis to keep the source
            // aspect ratio. For 4000x3000 to 200x200, crop (beY not above beX) gives width
            // 200*4000/3000 = 266 and height 200, while fit gives height 200*3000/4000 = 150 and
            // width 200.
            int newHeight = reqHeight;
            int newWidth = reqWidth;
            if (crop) {
                if (beY > beX) {
                    newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
                } else {
                    newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
                }
            } else {
                if (beY < beX) {
                    newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
                } else {
                    newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
                }
            }

            // Bounds-only mode is switched off so the second decode returns pixels at the chosen
            // sample size.
            options.inJustDecodeBounds = false;

            Log.i(TAG, "bitmap required size=" + newWidth + "x" + newHeight
                    + ", orig=" + options.outWidth + "x" + options.outHeight
                    + ", sample=" + options.inSampleSize);
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                Log.e(TAG, "bitmap decode failed");
                return null;
            }

            Log.i(TAG, "bitmap decoded size=" + bitmap.getWidth() + "x"
                    + bitmap.getHeight());
            Bitmap scaledBitmap;

            // Shrink when larger. Enlarge only for crop, so the cut box fits; otherwise a decode
            // already within newWidth x newHeight is kept as it is.
            if (bitmap.getWidth() > newWidth || bitmap.getHeight() > newHeight
                    || (crop && (bitmap.getWidth() < newWidth || bitmap.getHeight() < newHeight))) {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth,
                        newHeight, true);
                // If scaling yields null, the unscaled decode is kept instead of failing.
                if (scaledBitmap != null) {
                    bitmap.recycle();
                } else {
                    scaledBitmap = bitmap;
                }
            } else {
                scaledBitmap = bitmap;
            }

            if (crop) {
                // Cuts the reqWidth x reqHeight center: in the crop example the 266x200 bitmap
                // starts at x = (266 - 200) >> 1 = 33 and y = 0.
                final Bitmap cropedBitmap = Bitmap.createBitmap(scaledBitmap,
                        (scaledBitmap.getWidth() - reqWidth) >> 1,
                        (scaledBitmap.getHeight() - reqHeight) >> 1, reqWidth,
                        reqHeight);
                if (cropedBitmap != null) {
                    scaledBitmap.recycle();
                    Log.i(TAG, "bitmap cropped size=" + cropedBitmap.getWidth()
                            + "x" + cropedBitmap.getHeight());
                } else {
                    // If the cut fails, the scaled bitmap is returned uncut and without the EXIF
                    // rotation.
                    return scaledBitmap;
                }

                // EXIF orientation 6 and 8 are handled as 90 and 270 degree turns; any other
                // value, including the default 1 when the tag is missing or unreadable, leaves the
                // bitmap as it is.
                int orientation = getImageOrientation(path);
                Bitmap outputBitmap = null;
                if (orientation == 6) {
                    outputBitmap = rotatePicture(cropedBitmap, 90);
                    if (outputBitmap != null) {
                        cropedBitmap.recycle();
                        Log.i(TAG, "bitmap rotated 90 size=" + outputBitmap.getWidth() + "x"
                                + outputBitmap.getHeight());
                    } else {
                        return cropedBitmap;
                    }
                } else if (orientation == 8) {
                    outputBitmap = rotatePicture(cropedBitmap, 270);
                    if (outputBitmap != null) {
                        cropedBitmap.recycle();
                        Log.i(TAG, "bitmap rotated 270 size=" + outputBitmap.getWidth() + "x"
                                + outputBitmap.getHeight());
                    } else {
                        return cropedBitmap;
                    }
                } else {
                    outputBitmap = cropedBitmap;
                }

                return outputBitmap;
            }

            // Same rotation step as in the crop branch, applied to the fitted bitmap.
            int orientation = getImageOrientation(path);
            Bitmap outputBitmap = null;
            if (orientation == 6) {
                outputBitmap = rotatePicture(scaledBitmap, 90);
                if (outputBitmap != null) {
                    scaledBitmap.recycle();
                    Log.i(TAG, "bitmap rotated 90 size=" + outputBitmap.getWidth() + "x"
                            + outputBitmap.getHeight());
                } else {
                    return scaledBitmap;
                }
            } else if (orientation == 8) {
                outputBitmap = rotatePicture(scaledBitmap, 270);
                if (outputBitmap != null) {
                    scaledBitmap.recycle();
                    Log.i(TAG, "bitmap rotated 270 size=" + outputBitmap.getWidth() + "x"
                            + outputBitmap.getHeight());
                } else {
                    return scaledBitmap;
                }
            } else {
                outputBitmap = scaledBitmap;
            }
            return outputBitmap;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decode bitmap failed: " + e.getMessage());
        }

        return null;
    }

    /**
     * Returns the EXIF orientation tag, or 1 (normal) when the tag is absent or the file cannot be
     * read.
     */
    public static int getImageOrientation(String file) {
        int orientation = 1;
        try {
            ExifInterface exifMetaData = new ExifInterface(file);
            orientation = exifMetaData.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        }catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }
    public static Bitmap rotatePicture(Bitmap bitmap,int angle){
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // With filtering on, turns the bitmap by angle degrees; for 90 or 270 the width and height
        // swap. The source bitmap is left for the caller to recycle.
        return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,
                true);
    }

    /**
     * Null, empty or unparsable text gives defaultValue, e.g. parseInt("12x", 5) returns 5.
     */
    public static int parseInt(String str, int defaultValue) {
        int temp = defaultValue;
        try {
            if (str != null && str.length() > 0) {
                temp = Integer.parseInt(str);
            }
        } catch (Exception ex) {
            temp = defaultValue;
        }
        return temp;
    }

    /**
     * Loads the avatar URL as a bitmap, rounds it with CommonUtil.toRoundCorner at radius 180 and
     * sets it on the view. The profile is stored under the glide_bind_avatar tag, so a result that
     * arrives late is applied only if the view still holds a profile with the same id, as with
     * reused list rows.
     */
    public static void setProfileAvatar(Profile profile, Context context, ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        if (profile == null || profile.getAvatar() == null) {
            // Clearing the tag makes any pending load for this view fail the id check in
            // onResourceReady.
            imageView.setTag(R.id.glide_bind_avatar, null);
            imageView.setImageResource(R.drawable.default_avatar);
        } else {
            imageView.setTag(R.id.glide_bind_avatar, profile);
            Glide.with(context).asBitmap().load(profile.getAvatar().getUrl()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    //这里设置加载到  imageView 上
                    Profile p = (Profile) imageView.getTag(R.id.glide_bind_avatar);
                    if (p != null && p.getId() == profile.getId()) {//  防止异步加载错乱
                        imageView.setImageBitmap(CommonUtil.toRoundCorner(resource, 180));
                    }
                }
            });
        }
    }

    /**
     * Fragment-scoped variant: Glide ties the request to the fragment's lifecycle, but no view tag
     * is kept, so every result that arrives is applied to the view.
     */
    public static void setProfileAvatar(Profile profile, Fragment fragment, ImageView imageView) {
        if (fragment == null || imageView == null) {
            return;
        }
        if (profile == null || profile.getAvatar() == null) {
            imageView.setImageResource(R.drawable.default_avatar);
        } else {
            Glide.with(fragment).asBitmap().load(profile.getAvatar().getUrl()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    //这里设置加载到  imageView 上
                    imageView.setImageBitmap(CommonUtil.toRoundCorner(resource, 180));
                }
            });
        }
    }
    //设置Profile Avatar 并展示认证角标
    public static void setProfileAvatar(Profile profile, Fragment fragment, ImageView imageView, ImageView imageVerified) {
        // If the fragment or either view is null, nothing is drawn. The avatar loads
        // asynchronously, while the badge is set at once.
        if (fragment == null || imageView == null || imageVerified == null) {
            return;
        }
        if (profile == null || profile.getAvatar() == null) {
            imageView.setImageResource(R.drawable.default_avatar);
            imageVerified.setVisibility(View.INVISIBLE);
        } else {
            Glide.with(fragment).asBitmap().load(profile.getAvatar().getUrl()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    //这里设置加载到  imageView 上
                    imageView.setImageBitmap(CommonUtil.toRoundCorner(resource, 180));
                }
            });
            //设置认证和非认证用户的显示
            if(profile.getVerified() == 1) {
                // Verified codes 1 and 2 pick two different badge icons and 0 hides the badge; any
                // other code leaves the badge's current icon and visibility untouched.
                imageVerified.setImageDrawable(fragment.getResources().getDrawable(R.drawable.icon_xz));
                imageVerified.setVisibility(View.VISIBLE);
            }else if(profile.getVerified() == 2) {
                imageVerified.setImageDrawable(fragment.getResources().getDrawable(R.drawable.icon_fb));
                imageVerified.setVisibility(View.VISIBLE);
            }else if(profile.getVerified() ==0){//无认证
                imageVerified.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 按 BaseModel.getUpdated_at() 从大到小排列，即最新的放前面
     *
     * @param dataList List<T>
     */
    public static <T extends BaseModel> void sortDataList(List<T> dataList) {
        // java.util.List.sort is a default method that Android provides from API level 24 on.
        dataList.sort(new Comparator<T>() {
            @Override
            public int compare(T jso1, T jso2) {
                //按时间从大到小排列，即最新的放前面
                if (TextUtils.isEmpty(jso1.getUpdated_at()) == false && TextUtils.isEmpty(jso2.getUpdated_at()) == false) {
                    // The timestamps are compared as plain strings, so newest-first order holds
                    // only when every value uses the same fixed-width, most-significant-first
                    // format.
                    return jso2.getUpdated_at().compareTo(jso1.getUpdated_at());
                }
                // Entries with an empty timestamp go after all others and count as equal among
                // themselves.
                boolean empty1 = TextUtils.isEmpty(jso1.getUpdated_at());
                boolean empty2 = TextUtils.isEmpty(jso2.getUpdated_at());
                return empty1 == empty2 ? 0 : (empty1 ? 1 : -1);
            }
        });
    }

    /**
     * 判断当前进程是否为应用的主进程。
     */
    public static boolean isMainProcess(Context context) {
        // True only when this process's pid appears in the running list with a name equal to the
        // package name, which is the default name of an app's main process; a process declared
        // with its own android:process name does not match. A missing service or list, or any
        // exception, gives false.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }

        try {
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            if (procInfos == null) {
                return false;
            }

            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info: procInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.w(TAG + " isMainProcess " + e.getMessage());
            return false;
        }
        return false;
    }


    /**
     * Progress 2 marks a failed upload. For such a note the local row is looked up by note_id in
     * the app's note provider, and if the row's stored JSON parses, the failure dialog is shown
     * and the runnable is not run. In every other case, whether the progress differs, no row is
     * found or the JSON does not parse, continueOperaterRunnable runs at once on the calling
     * thread.
     */
    public static void checkNoteFailedProgress(BaseActivity activity, Note note, Runnable continueOperaterRunnable) {
        boolean isNoteFailed = note.getProgress() == 2;
        if (isNoteFailed) {
            Cursor cursor = null;
            String noteUriStr = "content://com.quavivex.wenote/note";
            Uri uri = Uri.parse(noteUriStr);
            try {
                String selection = "note_id=" + note.getId();
                String[] projection = new String[]{"_id", "content"};
                cursor = activity.getContentResolver().query(uri, projection, selection, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // The row's _id is appended to the provider URI further down, so the uploader
                    // receives the item URI of this note.
                    long id = cursor.getLong(0);

                    String content = cursor.getString(1);
                    // The stored JSON is parsed into a new Note and used instead of the note
                    // passed in, so the dialog and upload work on the local copy.
                    Note jo = JSON.parseObject(content, Note.class);
                    if (jo == null) {
                        LogUtil.e(TAG + " can not parse note " + content);
                    } else {
                        Uri finalUri = uri.buildUpon().appendPath(String.valueOf(id)).build();
                        showNoteFailedDialog(activity, finalUri, jo);
                        return;
                    }
                }
            } finally {
                // The finally block closes the cursor both on the early return after the dialog
                // and on the fall-through path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        continueOperaterRunnable.run();
    }

    /**
     * Status 0 labels the operation as save, any other status as publish. If the uploader already
     * has a job for the note, only a toast is shown. Otherwise, confirming the dialog first resets
     * the note's progress on the server; only after a non-empty response is the local progress set
     * to 0, a NoteChangeEvent posted so listeners refresh, and the upload started.
     */
    private static void showNoteFailedDialog(BaseActivity activity, Uri noteUri, Note note) {
        boolean isSave = note.getStatus() == 0;
        String operate = isSave ? "保存" : "发布";

        NoteUploader noteUploader = WenoteApplication.getInstance().getNoteUploader();
        if (noteUploader.hasJob(note)) {
            activity.showLongToast("该笔记正在" + operate + "中");
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setMessage("该笔记" + operate + "失败，是否重新" + operate + "？");
            dialog.setNegativeButton("取消", null);
            dialog.setPositiveButton("确定", (dialog1, which) -> {
                activity.showProgressDialog(operate + "中");

                // The upload is built here but run only from the progress callback, so nothing
                // uploads until the server has accepted the reset. The upload callback closes the
                // progress dialog and reports either success or that a background retry will
                // follow.
                Runnable mRunnable = () -> noteUploader.upload(noteUri, note, (succeed) -> {
                            activity.dismissProgressDialog();
                            if (succeed) {
                                activity.showLongToast(operate + "笔记成功");
                            } else {
                                activity.showLongToast(operate + "笔记失败，后台会自动重试");
                            }
                        });

                HttpRequest.putNoteProgress(WenoteApplication.getInstance().getCurrentUserToken(), note.getId(), 0, 0, (code, response, err) -> {
                    // An empty response counts as failure whatever the code or error; the progress
                    // dialog is closed here because the upload never starts.
                    if (TextUtils.isEmpty(response)) {
                        activity.dismissProgressDialog();
                        activity.showLongToast(operate + "笔记失败，请稍后重试");
                    } else {
                        note.setProgress(0);
                        EventBus.getDefault().post(new NoteChangeEvent());

                        mRunnable.run();
                    }
                });

            });
            dialog.create().show();
        }
    }

}
