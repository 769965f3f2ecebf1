package com.android.suitaqu.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.android.suitaqu.net.ApiSetIcon;
import com.android.suitaqu.net.ApiUploadFile;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的资料
 */
public class FragmentMyProfile extends FragmentRefreshWebview {
    private MediaPicker mMediaPicker;
    private Uri mCroped;

    /**
     * The page URL is stored in the arguments under KEY_URL.
     */
    public static FragmentMyProfile newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);

        FragmentMyProfile fragment = new FragmentMyProfile();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean handleStanative(String url) {
        // Starts as handled: only the upload URL is claimed here, and every other URL takes the
        // parent's answer.
        boolean handled = true;
        switch (url) {
            case "stqnative://uploadAvatar":
                pickImage();
                break;

            default:
                handled = super.handleStanative(url);
                break;
        }
        return handled;
    }

    @Override
    protected boolean handleNormalLoad(String url) {
        boolean handled = true;
        // Any URL containing "me.html" triggers handleBack(true) instead of being passed to the
        // parent.
        if (url.contains("me.html")) {
            handleBack(true);
        } else {
            handled = super.handleNormalLoad(url);
        }
        return handled;
    }

    private void pickImage() {
        // Logged out: the upload and setIcon below need the user, so log in first.
        User user = SuitaquData.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.token)) {
            ((ActivityMain) getActivity()).jumpLogin();
            return;
        }
        // The picker is created once and reused, so its listener and crop settings carry over to
        // later picks.
        if (mMediaPicker == null) {
            mMediaPicker = new MediaPicker(this, new MediaPicker.PickListener() {
                @Override
                public void onPicked(boolean isImage, String picPath) {
                    User user = SuitaquData.getInstance().getUser();
                    // The upload is tied to the user's loginName and tracked, and its result is
                    // routed to didUploadPhoto.
                    requestApiAndTracked(new ApiUploadFile(ApiUploadFile.WHICH_USER_IMAGE, new File(picPath),
                            user.loginName), new Closure(FragmentMyProfile.this, didUploadPhoto));
                }

                @Override
                public void onCancel() {

                }
            }, 1) {
                @Override
                public void startPhotoActivity(Intent intent, int requestCode) {
                    // Starting the activity through the fragment sends the result back to this
                    // fragment's onActivityResult.
                    FragmentMyProfile.this.startActivityForResult(intent, requestCode);
                }
            };
            // Picked images are cropped to 400 by 400.
            mMediaPicker.setIsCrop(true, 400, 400);
        }
        // Each pick gets a new target path in the app's external files directory, named with the
        // current milliseconds.
        String file = new File(getActivity().getExternalFilesDir(null),
                "image-" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        // The two flags are ORed so the picker offers both the gallery and the camera.
        mMediaPicker.startPick(MediaPicker.TYPE_GALLERY | MediaPicker.TYPE_CAMERA, file);
    }

    private static final String CLASS_NAME = "com.android.suitaqu.ui.FragmentMyProfile";
    private static final EarlInvoke<FragmentMyProfile> INVOKER = new EarlInvoke<FragmentMyProfile>() {
        @SuppressWarnings("unchecked")
        @Override
        public Object invoke(FragmentMyProfile that, int methodNum, Params params) {
            // Number 0 routes the upload result and number 1 routes the icon result. Each P2
            // carries the result and a request error.
            switch (methodNum) {
                case 0:
                    P2<ImageInfo, ApiBase.RequestException> uploadPhoto = (P2<ImageInfo, ApiBase.RequestException>) params;
                    that.didUploadPhoto(uploadPhoto.p1, uploadPhoto.p2);
                    break;
                case 1:
                    P2<Boolean, ApiBase.RequestException> setIcon = (P2<Boolean, ApiBase.RequestException>) params;
                    that.didSetIcon(setIcon.p1, setIcon.p2);
                    break;
            }
            return null;
        }
    };

    private static final Method<FragmentMyProfile, Void, P2<ImageInfo, ApiBase.RequestException>> didUploadPhoto = new Method<>(
            INVOKER, CLASS_NAME, "didUploadPhoto", 0);
    private void didUploadPhoto(ImageInfo rst, ApiBase.RequestException error) {
        if (error != null) {
            // An upload error is logged and told as a failed icon update is.
            if (error.errorDetail != null) error.errorDetail.printStackTrace();
            Toast.makeText(getActivity(), "图像设置失败", Toast.LENGTH_SHORT).show();
        } else {
            User user = SuitaquData.getInstance().getUser();
            // Second step: the uploaded image's URL is set as the icon, using the user's id and
            // token.
            requestApiAndTracked(new ApiSetIcon(user.id, user.token, rst.imageUrl), new Closure(this, didSetIcon));
        }
    }

    private static final Method<FragmentMyProfile, Void, P2<Boolean, ApiBase.RequestException>> didSetIcon = new Method<>(
            INVOKER, CLASS_NAME, "didSetIcon", 1);
    /**
     * A failed icon update shows the same toast as a failed upload.
     */
    private void didSetIcon(Boolean rst, ApiBase.RequestException error) {
        if (error != null) {
            Toast.makeText(getActivity(), "图像设置失败", Toast.LENGTH_SHORT).show();
        } else {
            // On success the current page URL is the event posted on the default EventBus.
            EventBus.getDefault().post(getUrl());
        }
    }

    //<editor-fold desc="生命周期方法">
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker gets the first claim on activity results. Results it does not handle, and all
        // results when no picker exists, go to the parent.
        if (mMediaPicker == null || !mMediaPicker.handlePhotoActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    //</editor-fold>
}
