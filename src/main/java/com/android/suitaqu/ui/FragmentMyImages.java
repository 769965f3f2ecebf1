/*
 * Shows a list of images as pages, starting at a chosen index, with an "n/total" counter. The list
 * and the start index travel in the fragment arguments. They are read in onCreate, or from saved
 * state after recreation, and written back in onSaveInstanceState. Each page loads its image URL
 * into a TouchImageView through the shared ImageLoader, and the back button pops the back stack.
 */
package com.android.suitaqu.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ashy.earl.util.ui.ArrayPagerAdapter;

import com.android.suitaqu.R;
import com.android.suitaqu.data.MyImage;
import com.android.suitaqu.widgets.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 分页显示图片
 */
public class FragmentMyImages extends BaseTrackerFragment implements View.OnClickListener {
    private static final String KEY_IMAGES = "IMAGES";
    private static final String KEY_CURRENT = "CURRENT";
    private ArrayList<MyImage> mImageInfos;
    private int mCurrent;

    public static FragmentMyImages newInstance(List<MyImage> images, int current) {
        // The bundle needs an ArrayList. One is passed through as is, and any other List type is
        // copied into a new one.
        ArrayList<MyImage> imageInfos = images instanceof ArrayList
                ? (ArrayList<MyImage>) images
                : new ArrayList<>(images);

        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_IMAGES, imageInfos);
        args.putInt(KEY_CURRENT, current);
        FragmentMyImages instance = new FragmentMyImages();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved state is used instead of the arguments. Both hold the same
        // two keys.
        Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        mImageInfos = bundle.getParcelableArrayList(KEY_IMAGES);
        mCurrent = bundle.getInt(KEY_CURRENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_IMAGES, mImageInfos);
        outState.putInt(KEY_CURRENT, mCurrent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_images, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        $(R.id.back).setOnClickListener(this);

        ViewPager viewPager = $(R.id.viewPager);
        final MyAdapter myAdapter = new MyAdapter();
        myAdapter.setData(mImageInfos);
        viewPager.setAdapter(myAdapter);
        // The start index is set after the adapter is attached, so the pager has pages to move to.
        viewPager.setCurrentItem(mCurrent);

        final TextView index = $(R.id.index);

        // The counter is 1-based: start index 0 with 5 images shows "1/5".
        index.setText(String.format(Locale.CHINA, "%d/%d", mCurrent + 1, myAdapter.getCount()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Updates the counter on every page change, in the same format; selecting position
                // 3 of 5 shows "4/5".
                index.setText(String.format(Locale.CHINA, "%d/%d", position + 1, myAdapter.getCount()));
            }
        });
    }

    //<editor-fold desc="事件响应">
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Back pops the fragment manager's top back-stack entry.
                getFragmentManager().popBackStack();
                break;
        }
    }
    //</editor-fold>

    //<editor-fold desc="内部类">
    private static class MyAdapter extends ArrayPagerAdapter<VH, MyImage> {
        private ImageLoader mImageLoader = ImageLoader.getInstance();

        @Override
        protected VH onCreateViewHolder(LayoutInflater inflater, ViewGroup container) {
            return new VH(inflater.inflate(R.layout.item_my_image, container, false));
        }

        @Override
        protected void onBindViewHolder(VH vh, MyImage image) {
            // Loads the image at photoUrl into the page's view through ImageLoader.
            mImageLoader.displayImage(image.photoUrl, vh.imageView);
        }
    }

    private static class VH extends ArrayPagerAdapter.ViewHolder<MyImage> {
        public TouchImageView imageView;

        public VH(View itemView) {
            super(itemView);

            // Looks up the image view inside this page's inflated item layout.
            imageView = $(R.id.image);
        }
    }
    //</editor-fold>
}
