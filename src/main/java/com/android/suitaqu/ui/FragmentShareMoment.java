/*
 * Posts a photo with text for the jingqu id given to newInstance. On the first start the
 * MediaPicker opens for gallery or camera, and onPicked stores and previews the chosen file.
 * Pressing apply uploads that file with ApiUploadFile; didUploadPhoto then either opens login or
 * sends ApiAddCike with the returned ImageInfo and the typed text, and on success didAddCike posts
 * an EventBus event and leaves the screen. The id, the first-pick flag and the picked path survive
 * recreation through onSaveInstanceState.
 */
package com.android.suitaqu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import ashy.earl.net.ApiBase;
import ashy.earl.task.closure.Closure;
import ashy.earl.task.closure.EarlInvoke;
import ashy.earl.task.closure.Method;
import ashy.earl.task.closure.P2;
import ashy.earl.task.closure.Params;
import ashy.earl.util.UiUtils;
import ashy.earl.util.ui.MediaPicker;

import com.android.suitaqu.R;
import com.android.suitaqu.data.ImageInfo;
import com.android.suitaqu.data.SuitaquData;
import com.android.suitaqu.data.User;
import com.android.suitaqu.net.ApiAddCike;
import com.android.suitaqu.net.ApiUploadFile;
import com.android.suitaqu.net.SuitaquApi;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class FragmentShareMoment extends BaseTrackerFragment
        implements View.OnClickListener, MediaPicker.PickListener {

    private static final String CLASS_NAME = FragmentShareMoment.class.getName();

    private static final String KEY_JINGQU_ID = "JINGQU_ID";
    /**
     * Guards the automatic picker so it opens once per screen, not on every onStart and not again
     * after recreation.
     */
    private static final String KEY_FIRST_PICK_REQUESTED = "FIRST_PICK_REQUESTED";
    private static final String KEY_LOCAL_IMAGE_PATH = "LOCAL_IMAGE_PATH";

    /**
     * Dispatches index 0 to didUploadPhoto and index 1 to didAddCike; these must match the indices
     * given to the two Method constants below.
     */
    private static final EarlInvoke<FragmentShareMoment> INVOKER = new EarlInvoke<FragmentShareMoment>() {
        @Override
        @SuppressWarnings("unchecked")
        public Object invoke(FragmentShareMoment target, int method, Params params) {
            switch (method) {
                case 0:
                    P2<ImageInfo, ApiBase.RequestException> p2 = (P2) params;
                    target.didUploadPhoto(p2.p1, p2.p2);
                    break;
                case 1:
                    P2<Boolean, ApiBase.RequestException> b2 = (P2) params;
                    target.didAddCike(b2.p1, b2.p2);
                    break;
            }
            return null;
        }
    };

    private static final Method<FragmentShareMoment, Void, P2<ImageInfo, ApiBase.RequestException>>
            didUploadPhoto = new Method<>(INVOKER, CLASS_NAME, "didUploadPhoto", 0);

    private static final Method<FragmentShareMoment, Void, P2<Boolean, ApiBase.RequestException>>
            didAddCike = new Method<>(INVOKER, CLASS_NAME, "didAddCike", 1);

    private EditText mEdit;
    private Button mBtnApply;
    private ImageView mImageView;

    private long mJingquId;
    private boolean mFirstPickRequested = false;
    /**
     * Absolute path of the picked image; while it is null or empty, apply does nothing.
     */
    private String mLocalImagePath;

    private MediaPicker mMediaPicker;

    public static FragmentShareMoment newInstance(long jingquId) {
        Bundle args = new Bundle();
        args.putLong(KEY_JINGQU_ID, jingquId);
        FragmentShareMoment fragment = new FragmentShareMoment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_JINGQU_ID, mJingquId);
        outState.putBoolean(KEY_FIRST_PICK_REQUESTED, mFirstPickRequested);
        outState.putString(KEY_LOCAL_IMAGE_PATH, mLocalImagePath);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker starts its intents through this fragment's startActivityForResult, so their
        // results come back to onActivityResult here.
        mMediaPicker = new MediaPicker(this, this, 1) {
            @Override
            public void startPhotoActivity(Intent intent, int requestCode) {
                startActivityForResult(intent, requestCode);
            }
        };
        // Saved state takes precedence over the arguments, because the arguments carry only the id
        // and would lose the first-pick flag and the picked path.
        if (savedInstanceState != null) {
            mJingquId = savedInstanceState.getLong(KEY_JINGQU_ID, 0);
            mFirstPickRequested = savedInstanceState.getBoolean(KEY_FIRST_PICK_REQUESTED);
            mLocalImagePath = savedInstanceState.getString(KEY_LOCAL_IMAGE_PATH);
        } else {
            mJingquId = getArguments().getLong(KEY_JINGQU_ID, 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        UiUtils.hideInputMethod(mEdit);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is set before picking, so returning from the picker activity, which starts this
        // fragment again, does not reopen the picker.
        if (!mFirstPickRequested) {
            mFirstPickRequested = true;
            pickImage();
        }
    }


    private void pickImage() {
        // Each pick targets a new file in the app's external files directory, named image-<current
        // millis>.jpg.
        final String savePath = new File(getActivity().getExternalFilesDir(null),
                "image-" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        mMediaPicker.startPick(MediaPicker.TYPE_GALLERY | MediaPicker.TYPE_CAMERA, savePath);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_moment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        $(R.id.back).setOnClickListener(this);
        mBtnApply = $(R.id.apply);
        mBtnApply.setOnClickListener(this);
        mEdit = $(R.id.edit);
        mImageView = $(R.id.image);
        mImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getFragmentManager().popBackStack();
                break;
            case R.id.image:
                pickImage();
                break;
            case R.id.apply:
                shareCike();
                break;
        }
    }

    private void shareCike() {
        // Nothing is sent until an image has been picked.
        if (!TextUtils.isEmpty(mLocalImagePath)) {
            mBtnApply.setEnabled(false);
            mBtnApply.setText(R.string.sharemoment_uploading);
            User user = SuitaquData.getInstance().getUser();
            // Without a user the upload still runs; didUploadPhoto then opens login.
            requestApiAndTracked(new ApiUploadFile(ApiUploadFile.WHICH_CIKE, new File(mLocalImagePath), user == null ? "" : user.loginName),
                    new Closure<>(this, didUploadPhoto));
        }
    }

    private void didUploadPhoto(ImageInfo image, ApiBase.RequestException e) {
        if (e != null) {
            // The error branches and the login branch re-enable the button.
            mBtnApply.setText(R.string.moment_share);
            mBtnApply.setEnabled(true);
            toastShort(R.string.sharemoment_error);
        } else {
            mBtnApply.setText(R.string.sharemoment_appling);
            User user = SuitaquData.getInstance().getUser();
            if (user == null || TextUtils.isEmpty(user.token)) {
                // Restored, so the share can be sent again after login.
                mBtnApply.setText(R.string.moment_share);
                mBtnApply.setEnabled(true);
                ActivityMain activityMain = (ActivityMain) getActivity();
                activityMain.jumpLogin();
            } else {
                // Posts the ImageInfo the server returned for the upload, not the local path,
                // together with the current text of the edit box.
                requestApiAndTracked(new ApiAddCike(user.id, user.token, mJingquId, image, mEdit.getText().toString()),
                        new Closure<>(this, didAddCike));
            }
        }
    }

    private void didAddCike(Boolean rst, ApiBase.RequestException e) {
        if (e != null) {
            mBtnApply.setText(R.string.moment_share);
            mBtnApply.setEnabled(true);
            toastShort(R.string.sharemoment_error);
            // An auth failure also sends the user to login, after the button has already been
            // restored.
            if (e.errorCode == SuitaquApi.ERROR_NOT_AUTHED) {
                ((ActivityMain) getActivity()).jumpLogin();
            }
        } else {
            // Posts an empty String to the default EventBus, so String subscribers run before this
            // screen pops.
            EventBus.getDefault().post("");
            toastShort(R.string.sharemoment_ok);
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker gets first claim on each result; only results it does not handle reach the
        // superclass.
        if (!mMediaPicker.handlePhotoActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onPicked(boolean isImage, String picPath) {
        mLocalImagePath = picPath;
        ImageLoader.getInstance().displayImage("file://" + picPath, mImageView);
    }
}
