/*
 * Uploads an image as a multipart form and returns the server's description of the stored file as
 * an ImageInfo. buildRequest uses a scaled_ copy next to the source if one exists; otherwise it
 * calls scaleDown, which re-encodes pictures with a side of 1000 pixels or more into the app cache
 * and leaves smaller ones as they are. The chosen file is sent with the user name, and the which
 * constant goes into the query as img_type.
 */
package com.android.suitaqu.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import com.android.suitaqu.app.App;
import com.android.suitaqu.data.Data;
import com.android.suitaqu.data.ImageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Api that upload a file.
 */
public class ApiUploadFile extends SuitaquApi<ImageInfo> {
    public static final int WHICH_USER_IMAGE = 10;
    public static final int WHICH_JINGQU_IMAGE = 11;
    public static final int WHICH_VIDEO = 12;
    public static final int WHICH_BANNER_IMAGE = 13;
    public static final int WHICH_CIKE = 14;
    /**
     * Limits the which argument to the five constants above; the server receives the value only as
     * the img_type query parameter.
     */
    @IntDef({WHICH_USER_IMAGE, WHICH_JINGQU_IMAGE, WHICH_VIDEO, WHICH_BANNER_IMAGE, WHICH_CIKE,})
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    public @interface Which {}
    private final int mWhich;
    private final File mFile;
    private final String mUserName;
    /**
     * Longest side, in pixels, that scaleDown lets through; a side at or above this value triggers
     * a re-encode.
     */
    private static final int MAX_SIZE = 1000;
    private static final String SCALE_START = "scaled_";

    public ApiUploadFile(@Which int which, File file, String userName) {
        mWhich = which;
        mFile = file;
        mUserName = userName;
    }

    @Override
    public Request buildRequest() {
        // If the source's own directory already holds a file named scaled_ plus the source name,
        // that file is uploaded as it is and scaleDown is skipped.
        File tempFile = new File(mFile.getParentFile(), SCALE_START + mFile.getName());

        if (!tempFile.exists()) {
            try {
                tempFile = scaleDown(mFile);
            } catch (IOException e) {
                e.printStackTrace();
                // No scaled copy to upload: a request that is not built fails as a RequestException.
                return null;
            }
            // scaleDown gives null for a missing or undecodable picture.
            if (tempFile == null) {
                return null;
            }
        }

        RequestBody body = RequestBody.create(MediaType.parse("image/*"), tempFile);
        // The file part is named after the uploaded file and carries its absolute path as the
        // filename.
        MultipartBody requestBody = new MultipartBody.Builder()
                .addFormDataPart("username", mUserName)
                .addFormDataPart(tempFile.getName(), tempFile.getAbsolutePath(), body)
                .build();
        return buildRequest("fileupload/mFileUpload?img_type=" + mWhich + "&full_path=1", requestBody);
    }

    @Override
    protected ImageInfo parseResult(@Nullable JSONArray json) {
        // Only the first datas element is read; null or empty datas pass a null object to
        // Data.parseApi.
        JSONObject object = getFirstJsonObject(json);
        return Data.parseApi(object, ImageInfo.class);
    }

    private File scaleDown(File realPicturePath) throws IOException {
        if (realPicturePath == null || !realPicturePath.exists()) {
            return null;
        }

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 设置为true，BitmapFactory只解析图片的边沿到newOpts中（计算outWidth和outHeight）
        // 并不会真的返回一个Bitmap给你，所以解析速度很快
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(realPicturePath.getPath(), newOpts);
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        // If the bounds decode fails, BitmapFactory reports -1 for both sides, so this test fails
        // and the original file is returned.
        if (w >= MAX_SIZE || h >= MAX_SIZE) {
            Bitmap bitmap = BitmapFactory.decodeFile(realPicturePath.getPath());

            if (bitmap == null) {
                return null;
            }
            // A side of exactly 1000 passes the outer test but not this one, so a 1000x800 picture
            // is decoded and saved again as JPEG without resizing.
            if (w > MAX_SIZE || h > MAX_SIZE) {
                if (w > h) {
                    // The longer side becomes 1000 and the other keeps the ratio through integer
                    // division: 4000x3000 gives 1000x750, and a square 2000x2000 takes the else
                    // branch to 1000x1000.
                    bitmap = Bitmap.createScaledBitmap(bitmap, MAX_SIZE, h * MAX_SIZE / w, true);
                } else {
                    bitmap = Bitmap.createScaledBitmap(bitmap, w * MAX_SIZE / h, MAX_SIZE, true);
                }
            }

            // The copy goes under scaleImg in the app cache, not beside the source, and reuses the
            // source name with the scaled_ prefix.
            File cacheFile = new File(App.getApp().getCacheDir() + "/" + "scaleImg", SCALE_START + realPicturePath.getName());

            cacheFile.getParentFile().mkdirs();
            cacheFile.createNewFile();

            FileOutputStream out = new FileOutputStream(cacheFile);
            try {
                // Quality is 95 of 100; the finally block closes the stream even if compress
                // throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                out.close();
            }
            return cacheFile;
        }

        // Small enough: upload the original file.
        return realPicturePath;
    }
}
