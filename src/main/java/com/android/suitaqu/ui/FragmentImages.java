/*
 * Shows a list of image items in a swipeable full-screen pager, starting at a given index, with an
 * "n/total" counter that follows the selected page. The list and start index travel in the
 * fragment arguments or in the saved state, and onCreate reads them back. Each page has a like
 * button and a comment button, which report to one shared listener. A like tap checks for a
 * logged-in user and sends an add or cancel request. It also queues the tapped item so the
 * matching reply can find it, update it, rebind the pager and post an event.
 */
package com.android.suitaqu.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ashy.earl.net.ApiBase;
import ashy.earl.task.closure.Closure;
import ashy.earl.task.closure.EarlInvoke;
import ashy.earl.task.closure.Method;
import ashy.earl.task.closure.P2;
import ashy.earl.task.closure.Params;
import ashy.earl.util.ui.ArrayPagerAdapter;

import com.android.suitaqu.R;
import com.android.suitaqu.data.CikeInfo;
import com.android.suitaqu.data.SuitaquData;
import com.android.suitaqu.data.User;
import com.android.suitaqu.net.ApiAddZan;
import com.android.suitaqu.net.ApiCancelZan;
import com.android.suitaqu.widgets.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class FragmentImages extends BaseTrackerFragment implements View.OnClickListener {
    private static final String CLASS_NAME = "com.android.suitaqu.ui.FragmentImages";

    private static final String KEY_IMAGES = "IMAGES";
    private static final String KEY_CURRENT = "CURRENT";
    /**
     * Turns the integer ids held by the Method fields below into direct calls, casting the params
     * to the two-value reply pair. Id 0 goes to didCancelZan and id 1 to didZan; any other id does
     * nothing, and every call returns null.
     */
    private static final EarlInvoke<FragmentImages> INVOKER = new EarlInvoke<FragmentImages>() {
        @Override
        public Object invoke(FragmentImages that, int method, Params params) {
            switch (method) {
                case 0: {
                    P2<Boolean, ApiBase.RequestException> p2 = (P2) params;
                    that.didCancelZan(p2.p1, p2.p2);
                    break;
                }
                case 1: {
                    P2<Boolean, ApiBase.RequestException> p2 = (P2) params;
                    that.didZan(p2.p1, p2.p2);
                    break;
                }
            }

            return null;
        }
    };
    /**
     * Each Method pairs a target name with the id that INVOKER switches on. Both must change
     * together, or a reply would reach the wrong handler.
     */
    private static final Method<FragmentImages, Void, P2<Boolean, ApiBase.RequestException>>
            didCancelZan = new Method<>(INVOKER, CLASS_NAME, "didCancelZan", 0);
    private static final Method<FragmentImages, Void, P2<Boolean, ApiBase.RequestException>>
            didZan = new Method<>(INVOKER, CLASS_NAME, "didZan", 1);

    /**
     * The reply handlers change these same objects in place, so a rebind of the pager shows the
     * new like state.
     */
    private ArrayList<CikeInfo> mImageInfos;
    /**
     * Read from the bundle in onCreate, used once to pick the first page, and written back to the
     * saved state as it is.
     */
    private int mCurrent;
    private ViewPager mViewPager;
    /**
     * Kept so the reply handlers can set the same adapter again to force every page to rebind.
     */
    private MyAdapter mAdapter;
    /**
     * The items whose like or unlike is on its way, oldest first.
     */
    private final ArrayDeque<CikeInfo> mZanTapped = new ArrayDeque<>();

    /**
     * putParcelableArrayList needs an ArrayList, so any other List is copied. A caller's ArrayList
     * is stored in the bundle itself.
     */
    public static FragmentImages newInstance(List<CikeInfo> data, int current) {
        ArrayList<CikeInfo> list;
        if (data instanceof ArrayList) {
            list = (ArrayList<CikeInfo>) data;
        } else {
            list = new ArrayList<>(data);
        }

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_IMAGES, list);
        bundle.putInt(KEY_CURRENT, current);
        FragmentImages f = new FragmentImages();
        f.setArguments(bundle);

        return f;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the saved state wins; otherwise the arguments from newInstance are
        // used. A fragment built without newInstance has no arguments, and a fresh creation would
        // then fail on a null bundle here.
        Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        mImageInfos = bundle.getParcelableArrayList(KEY_IMAGES);
        mCurrent = bundle.getInt(KEY_CURRENT);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList(KEY_IMAGES, mImageInfos);
        outState.putInt(KEY_CURRENT, mCurrent);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_images, container, false);
    }

    @Override public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        $(R.id.back).setOnClickListener(this);

        ViewPager viewPager = mViewPager = $(R.id.viewPager);
        // A like tap toggles on the item's current hasZan flag: a liked item is cancelled, any
        // other is liked. A comment tap asks the host, cast to ActivityMain, to open the comment
        // fragment for the item's id.
        ImageClickListener clickListener = new ImageClickListener() {
            @Override public void onZanClick(CikeInfo data) {
                if (data.hasZan) {
                    cancelZan(data);
                } else {
                    zan(data);
                }
            }

            @Override public void onCommonClick(CikeInfo data) {
                ActivityMain activityMain = (ActivityMain) getActivity();
                activityMain.showFragment(FramgentCommon.newInstance(data.id));
            }
        };
        final MyAdapter myAdapter = mAdapter = new MyAdapter(clickListener);
        myAdapter.setData(mImageInfos);
        viewPager.setAdapter(myAdapter);

        // The page is chosen only after the adapter is set, because ViewPager needs an adapter to
        // know which positions exist.
        viewPager.setCurrentItem(mCurrent);
        final TextView index = $(R.id.index);
        // The counter is 1-based. For example, mCurrent 2 with 5 items shows "3/5", and the
        // listener below rewrites it on every page change.
        index.setText(String.format(Locale.CHINA, "%d/%d", mCurrent + 1, myAdapter.getCount()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                index.setText(String.format(Locale.CHINA, "%d/%d", position + 1, myAdapter.getCount()));
            }
        });
    }

    /**
     * Without a user or with an empty token, the method only sends the host to login: no request
     * is made and nothing is queued.
     */
    private void cancelZan(CikeInfo data) {
        User user = SuitaquData.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.token)) {
            ActivityMain activityMain = (ActivityMain) getActivity();
            activityMain.jumpLogin();
            return;
        }

        ApiCancelZan api = new ApiCancelZan(user.id, user.token, data.id);
        // The item is queued before the request starts so that the reply handler can poll it.
        mZanTapped.add(data);
        requestApiAndTracked(api, new Closure(this, didCancelZan));
    }

    private void zan(CikeInfo data) {
        User user = SuitaquData.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.token)) {
            ActivityMain activityMain = (ActivityMain) getActivity();
            activityMain.jumpLogin();
            return;
        }

        ApiAddZan api = new ApiAddZan(user.id, user.token, data.id);
        // Queued before the request, as in cancelZan, so that didZan polls an entry.
        mZanTapped.add(data);
        requestApiAndTracked(api, new Closure(this, didZan));
    }

    /**
     * On success, this updates the tapped item: requests run one at a time, in order, so each
     * answer is for the oldest tap still waiting. The rst value is not read; only the exception
     * decides the outcome.
     */
    private void didCancelZan(Boolean rst, ApiBase.RequestException exception) {
        // The poll comes before the exception check, so a failed reply also removes its entry and
        // later replies still pair with later taps.
        CikeInfo data = mZanTapped.poll();
        if (exception != null) {
            toastShort(R.string.image_cancel_zan_failed);
            return;
        } else {
            toastShort(R.string.image_cancel_zan_succeed);
            // setAdapter rebuilds the pages and can move the pager, so the current page is saved
            // first. It is then restored without animation, and the user stays on the same image.
            int currItem = mViewPager.getCurrentItem();
            data.hasZan = false;
            // For example, a count of 3 becomes 2. The rebind below then shows the like label
            // again, since hasZan is now false.
            data.zanCount--;
            mViewPager.setAdapter(mAdapter);
            mViewPager.setCurrentItem(currItem, false);

            // An empty String is posted so that EventBus subscribers for String events learn that
            // like data changed.
            EventBus.getDefault().post("");
        }
    }

    /**
     * The success path mirrors didCancelZan. The polled item is marked as liked and its count goes
     * up by one, for example from 3 to 4, before the same rebind and event.
     */
    private void didZan(Boolean rst, ApiBase.RequestException exception) {
        CikeInfo data = mZanTapped.poll();
        if (exception != null) {
            toastShort(R.string.image_zan_failed);
            return;
        } else {
            toastShort(R.string.image_zan_succeed);
            int currItem = mViewPager.getCurrentItem();
            data.hasZan = true;
            data.zanCount++;
            mViewPager.setAdapter(mAdapter);
            mViewPager.setCurrentItem(currItem, false);

            EventBus.getDefault().post("");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener, and it pops the fragment back stack.
        switch (v.getId()) {
            case R.id.back:
                getFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * Holds the views of one page. The like and comment buttons pass the holder's inherited data
     * field to the fragment's listener, so the fragment decides what each tap does.
     */
    private static class VH extends ArrayPagerAdapter.ViewHolder<CikeInfo>
            implements View.OnClickListener {
        private final ImageClickListener mClickListener;
        public TouchImageView imageView;
        public TextView zanText;
        public TextView comment;

        public VH(View rootView, ImageClickListener clickListener) {
            super(rootView);
            mClickListener = clickListener;
            imageView = $(R.id.image);
            zanText = $(R.id.likeText);
            comment = $(R.id.commentText);

            $(R.id.like).setOnClickListener(this);
            $(R.id.comment).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.like:
                    mClickListener.onZanClick(data);
                    break;
                case R.id.comment:
                    mClickListener.onCommonClick(data);
                    break;
            }
        }
    }

    /**
     * Builds one VH per page from the item_image layout. On bind it loads the photo with Universal
     * Image Loader and fills the texts from the CikeInfo item.
     */
    private static class MyAdapter extends ArrayPagerAdapter<VH, CikeInfo> {
        private final ImageClickListener mClickListener;
        private ImageLoader mImageLoader = ImageLoader.getInstance();

        private MyAdapter(ImageClickListener clickListener) {
            mClickListener = clickListener;
        }

        @Override
        protected VH onCreateViewHolder(LayoutInflater inflater, ViewGroup container) {
            return new VH(inflater.inflate(R.layout.item_image, container, false), mClickListener);
        }

        @Override
        protected void onBindViewHolder(VH vh, CikeInfo info) {
            mImageLoader.displayImage(info.photoUrl, vh.imageView);

            // A liked item shows the unlike string, which matches the cancel path that a tap on it
            // takes.
            vh.zanText.setText(info.hasZan ? R.string.image_unlike : R.string.image_like);
            vh.comment.setText(info.msg);
        }
    }

    /**
     * Lets the static holder and adapter classes call back into the fragment without holding a
     * reference to it.
     */
    private interface ImageClickListener {
        void onZanClick(CikeInfo data);
        void onCommonClick(CikeInfo data);
    }
}
