/*
 * Runs an image pick through a fragment's activity results. startPick builds a gallery, camera or
 * combined chooser intent and launches it under REQUEST_PICK, and the host forwards each result to
 * handlePhotoActivityResult. That method then starts a crop under REQUEST_CROP, copies the picked
 * content to mSavePath, or reports cancel; the crop result comes back to the same method.
 * mSavePath and mCameraFile carry state from launch to result, so one instance handles one pick at
 * a time.
 */
package ashy.earl.util.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import ashy.earl.imageloader.IoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Asks the system for one image (gallery and/or camera), crops it if set, and stores it at savePath. */
public class MediaPicker {
    public static final int TYPE_GALLERY = 1;
    public static final int TYPE_CAMERA = 2;
    // Support fragments allow 16-bit request codes only.
    private static final int REQUEST_PICK = 0x3A01;
    private static final int REQUEST_CROP = 0x3A02;

    private final Fragment mFragment;
    private final PickListener mListener;
    private boolean mCrop;
    private int mCropWidth;
    private int mCropHeight;
    private String mSavePath;
    /**
     * Temporary camera output beside the save path; null when the camera was not offered, deleted
     * once the pick ends.
     */
    private File mCameraFile;

    public interface PickListener {
        void onPicked(boolean isImage, String path);

        void onCancel();
    }

    /** maxCount: images per pick; only 1 is supported. */
    public MediaPicker(Fragment fragment, PickListener listener, int maxCount) {
        mFragment = fragment;
        mListener = listener;
    }

    public void startPhotoActivity(Intent intent, int requestCode) {
        mFragment.startActivityForResult(intent, requestCode);
    }

    public void setIsCrop(boolean crop, int width, int height) {
        mCrop = crop;
        mCropWidth = width;
        mCropHeight = height;
    }

    public void startPick(int type, String savePath) {
        mSavePath = savePath;
        mCameraFile = null;
        Intent camera = null;
        // type is a bit mask: 3 (TYPE_GALLERY | TYPE_CAMERA) offers both sources, 2 the camera
        // only, 1 the gallery only.
        if ((type & TYPE_CAMERA) != 0) {
            File save = new File(savePath);
            // For savePath /x/avatar.jpg the camera writes /x/camera-avatar.jpg, so a later crop
            // or copy can write the real save path from it.
            mCameraFile = new File(save.getParentFile(), "camera-" + save.getName());
            camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        }
        Intent intent;
        if ((type & TYPE_GALLERY) != 0) {
            Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
            gallery.setType("image/*");
            gallery.addCategory(Intent.CATEGORY_OPENABLE);
            if (camera == null) {
                intent = gallery;
            } else {
                // With both sources, the gallery intent is the chooser's main target and the
                // camera intent is offered as an extra entry.
                intent = Intent.createChooser(gallery, null);
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{camera});
            }
        } else {
            intent = camera;
        }
        startPhotoActivity(intent, REQUEST_PICK);
    }

    public boolean handlePhotoActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_CROP) return false;
        Uri picked = null;
        if (resultCode == Activity.RESULT_OK) {
            // Gallery results carry a uri in data; the camera writes to EXTRA_OUTPUT and may
            // return no data, so a non-empty camera file counts as the pick.
            if (data != null && data.getData() != null) {
                picked = data.getData();
            } else if (mCameraFile != null && mCameraFile.length() > 0) {
                picked = Uri.fromFile(mCameraFile);
            }
        }
        // Crop result: success is judged only by the save file, or by a returned uri copied into
        // it.
        if (requestCode == REQUEST_CROP) {
            File saved = new File(mSavePath);
            // The crop app normally writes to EXTRA_OUTPUT; some only hand back a uri.
            boolean ok = resultCode == Activity.RESULT_OK
                    && (saved.length() > 0 || (data != null && data.getData() != null && copy(data.getData())));
            deleteCameraFile();
            if (ok) {
                mListener.onPicked(true, mSavePath);
            } else {
                mListener.onCancel();
            }
        } else if (picked == null) {
            deleteCameraFile();
            mListener.onCancel();
        } else if (mCrop) {
            // Asks a crop activity to write an mCropWidth x mCropHeight image straight to the save
            // path; return-data false keeps the bitmap out of the result intent.
            Intent crop = new Intent("com.android.camera.action.CROP");
            crop.setDataAndType(picked, "image/*");
            // Lets the crop activity open a content uri that it did not create.
            crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            crop.putExtra("crop", "true");
            crop.putExtra("aspectX", mCropWidth);
            crop.putExtra("aspectY", mCropHeight);
            crop.putExtra("outputX", mCropWidth);
            crop.putExtra("outputY", mCropHeight);
            crop.putExtra("return-data", false);
            crop.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mSavePath)));
            // The camera file is kept until the crop result arrives, since the crop activity reads
            // from it.
            startPhotoActivity(crop, REQUEST_CROP);
        } else {
            boolean ok = copy(picked);
            deleteCameraFile();
            if (ok) {
                mListener.onPicked(true, mSavePath);
            } else {
                mListener.onCancel();
            }
        }
        // True for both request codes, even when the listener heard a cancel, so callers fall
        // through only for unrelated requests.
        return true;
    }

    private boolean copy(Uri from) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = mFragment.getActivity().getContentResolver().openInputStream(from);
            // ContentResolver.openInputStream may return null; that counts as a failed copy.
            if (in == null) return false;
            out = new FileOutputStream(mSavePath);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtil.closeQuitly(in);
            IoUtil.closeQuitly(out);
        }
    }

    private void deleteCameraFile() {
        if (mCameraFile != null) mCameraFile.delete();
    }
}
