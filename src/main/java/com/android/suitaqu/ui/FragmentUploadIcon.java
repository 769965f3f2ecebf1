/*
 * Lets the user pick or shoot a photo, has it cropped, uploads it as the user's image and then
 * leaves the screen. The picker opens on the first onStart. Its activity results come back through
 * onActivityResult into MediaPicker, which calls onPicked with the file path. onPicked starts a
 * tracked upload whose result reaches didUploadPhoto through INVOKER, and didUploadPhoto pops this
 * fragment whether or not the upload failed.
 */
package com.android.suitaqu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import ashy.earl.net.ApiBase;
import ashy.earl.task.closure.Closure;
import ashy.earl.task.closure.EarlInvoke;
import ashy.earl.task.closure.Method;
import ashy.earl.task.closure.P2;
import ashy.earl.task.closure.Params;
import ashy.earl.util.ui.MediaPicker;

import com.android.suitaqu.data.ImageInfo;
import com.android.suitaqu.data.SuitaquData;
import com.android.suitaqu.data.User;
import com.android.suitaqu.net.ApiUploadFile;

import java.io.File;

public class FragmentUploadIcon extends BaseTrackerFragment implements MediaPicker.PickListener {
    // Dispatches closure callbacks by method index
    private static final EarlInvoke<FragmentUploadIcon> INVOKER = new EarlInvoke<FragmentUploadIcon>() {
        @Override
        public Object invoke(FragmentUploadIcon target, int method, Params params) {
            switch (method) {
                // Index 0 is the one given to the didUploadPhoto Method below; the params hold the
                // uploaded image first and the request error second.
                case 0: {
                    P2<ImageInfo, ApiBase.RequestException> uploadParams = (P2) params;
                    target.didUploadPhoto(uploadParams.p1, uploadParams.p2);
                    break;
                }
                default:
                    break;
            }
            return null;
        }
    };
    /**
     * Binds INVOKER's case 0 to didUploadPhoto, so the Closure built in onPicked calls back into
     * that method.
     */
    private static final Method<FragmentUploadIcon, Void, P2<ImageInfo, ApiBase.RequestException>> didUploadPhoto =
            new Method<>(INVOKER, "com.android.suitaqu.ui.FragmentUploadIcon", "didUploadPhoto", 0);

    private MediaPicker mMediaPicker;
    /**
     * Keeps onStart from opening the picker a second time for this fragment instance.
     */
    private boolean mPickStarted;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMediaPicker = new MediaPicker(this, this, 1) {
            @Override
            public void startPhotoActivity(Intent intent, int requestCode) {
                // Launching through the fragment sends the result back to this fragment's
                // onActivityResult, where the picker can handle it.
                FragmentUploadIcon.this.startActivityForResult(intent, requestCode);
            }
        };
        // Cropping is turned on, with 400 and 400 as its size arguments.
        mMediaPicker.setIsCrop(true, 400, 400);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the first start picks; coming back from the picker starts this screen again.
        if (!mPickStarted) {
            mPickStarted = true;
            pickImage();
        }
    }

    private void pickImage() {
        // Each pick targets a new file named from the current time in milliseconds under the app's
        // external files directory, such as image-1234.jpg.
        String saveTo = new File(getActivity().getExternalFilesDir(null), "image-" + System
                .currentTimeMillis() + ".jpg").getAbsolutePath();
        mMediaPicker.startPick(MediaPicker.TYPE_GALLERY | MediaPicker.TYPE_CAMERA, saveTo);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker sees every result first; only the ones it does not handle reach the
        // superclass.
        if (!mMediaPicker.handlePhotoActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCancel() {

    }


    @Override
    public void onPicked(boolean isImage, String path) {
        User user = SuitaquData.getInstance().getUser();
        // With no saved user, the login name sent is an empty string.
        requestApiAndTracked(new ApiUploadFile(ApiUploadFile.WHICH_USER_IMAGE, new File(path), user == null ? "" : user.loginName), new Closure(this, didUploadPhoto));

    }

    private void didUploadPhoto(ImageInfo image, ApiBase.RequestException e) {
        // A failed upload only shows a short message; the screen is closed in either case.
        if (e != null) {
            Toast.makeText(getActivity(), "图像设置失败", Toast.LENGTH_SHORT).show();
        }
        getFragmentManager().popBackStack();
    }
}
