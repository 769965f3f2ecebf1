/*
 * Shows a screen with back and rengou buttons; the rengou button builds a FragmentRengou.RegouInfo
 * from the mm.txt asset and two fixed stream URLs and opens it in the nested InfoDialog. The info
 * reaches the dialog as a Parcelable argument, is read back in onCreate and is bound into the
 * layout in onCreateView. Tapping one of the dialog's two video entries passes that entry's text
 * and its matching URL to ActivityMain as a FragmentZhiboVideo, then dismisses the dialog.
 */
package com.android.suitaqu.ui;

import android.app.Dialog;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ashy.earl.imageloader.IoUtil;

import com.android.suitaqu.R;
import com.android.suitaqu.databinding.FragmentRengouInfo2Binding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FragmentRengou2 extends BaseTrackerFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rengou2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both buttons go to the onClick below, which branches on the view id.
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.rengou).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getFragmentManager().popBackStack();
                break;
            case R.id.rengou:
                FragmentRengou.RegouInfo info = new FragmentRengou.RegouInfo();
                // desc is null when the asset cannot be opened or read, because loadTxt returns
                // null on IOException.
                info.desc = loadTxt("mm.txt");
                info.video1 = "http://video.example:8080/3HK6E910116J65S_0.m3u8?key=YOUR_VIDEO_KEY";
                info.video2 = "http://video.example:8080/3HK6E910116SF3L_0.m3u8?key=YOUR_VIDEO_KEY";
                // Shown through the child fragment manager, so the dialog is owned by this
                // fragment rather than by the activity.
                FragmentRengou2.InfoDialog.newInstance(info).show(getChildFragmentManager(), "");
                break;
        }
    }

    /**
     * Copies the asset in 8 KB chunks into a byte stream until read returns -1, then returns it as
     * a String; any IOException yields null, and the finally block closes the stream on both
     * paths.
     */
    private String loadTxt(String assetsName) {
        AssetManager am = getResources().getAssets();
        InputStream is = null;
        try {
            is = am.open(assetsName);
            byte[] buffer = new byte[8192];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int read;
            while ((read = is.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
            }
            // ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
            return baos.toString();
        } catch (IOException e) {
            return null;
        } finally {
            IoUtil.closeQuitly(is);
        }
    }

    /**
     * Must be created through newInstance, because onCreate reads mInfo from the arguments Bundle
     * that newInstance sets.
     */
    public static class InfoDialog extends DialogFragment implements View.OnClickListener {
        private static final String KEY_INFO = "INFO";

        private FragmentRengou.RegouInfo mInfo;
        /**
         * Cached root view for the $ lookup, filled on its first call.
         */
        private View mRootView;

        public static FragmentRengou2.InfoDialog newInstance(FragmentRengou.RegouInfo info) {
            Bundle args = new Bundle();
            args.putParcelable(KEY_INFO, info);
            FragmentRengou2.InfoDialog fragment = new FragmentRengou2.InfoDialog();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read back as a Parcelable, so RegouInfo has to stay Parcelable for this trip through
            // the arguments.
            mInfo = getArguments().getParcelable(KEY_INFO);
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NewDialog);
            setCancelable(true);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Done in onStart because the Dialog returned by getDialog exists only after
            // onCreateDialog has run.
            getDialog().setCanceledOnTouchOutside(true);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The data-binding layout receives mInfo, and both video views share this dialog's
            // onClick.
            FragmentRengouInfo2Binding binding = FragmentRengouInfo2Binding.inflate(inflater, container, false);
            binding.setInfo(mInfo);
            binding.video1.setOnClickListener(this);
            binding.video2.setOnClickListener(this);
            return binding.getRoot();
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        /**
         * Finds a child of the fragment's root view by id, caching getView() on first use; the
         * unchecked cast means a wrong V only fails with ClassCastException at the caller.
         */
        protected <V extends View> V $(@IdRes int id) {
            if (mRootView == null) {
                mRootView = getView();
            }
            return (V) mRootView.findViewById(id);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return super.onCreateDialog(savedInstanceState);
        }

        @Override
        public void onClick(View v) {
            String videoUrl = null;
            // The tapped view's text becomes the title handed to the video screen, which needs
            // both video views to be TextViews.
            final String desc = ((TextView) v).getText().toString();
            switch (v.getId()) {
                case R.id.video1:
                    videoUrl = mInfo.video1;
                    break;
                case R.id.video2:
                    videoUrl= mInfo.video2;
                    break;
            }
            // videoUrl stays null for any other id; in that case nothing is shown and the dialog
            // stays open.
            if (videoUrl != null) {
                ActivityMain activityMain = (ActivityMain) getActivity();
                activityMain.showFragment(FragmentZhiboVideo.newInstance(desc, videoUrl));
                dismiss();
            }
        }
    }
}
