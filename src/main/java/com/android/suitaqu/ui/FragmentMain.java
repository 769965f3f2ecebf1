/*
 * Hosts the three home tabs (discovery, local and me) in a ViewPager driven by a tab indicator.
 * Each tab fragment must implement SelectListener. It is told when its page is selected, through
 * the page listener and again on every onStart for the current page.
 */
package com.android.suitaqu.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ashy.earl.widget.EarlTabItem;
import ashy.earl.widget.EarlTabPageIndicator;

import com.android.suitaqu.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentMain extends BaseTrackerFragment {
    private ViewPager mViewPager;

    private MyAdapter mAdapter;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main, container, false);

        // The tabs are nested fragments, so they belong to the child fragment manager.
        mAdapter = new MyAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) root.findViewById(R.id.fragmentContent);
        mViewPager.setAdapter(mAdapter);
        // A limit of 3 covers both neighbours of any page, so all three tab fragments stay
        // created.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                super.onPageSelected(position);
                // getItem returns the instances built in the adapter constructor, so the cast
                // needs each of them to implement SelectListener.
                SelectListener listener = (SelectListener) mAdapter.getItem(position);
                listener.onPageSelected();
            }
        });

        // The tab views are given in the same order as the adapter pages, because getTabItem maps
        // positions by array index.
        MyTabPageIndicator indicator = new MyTabPageIndicator(
                (EarlTabItem) root.findViewById(R.id.discovery),
                (EarlTabItem) root.findViewById(R.id.local),
                (EarlTabItem) root.findViewById(R.id.me)
        );
        indicator.setViewPager(mViewPager);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // ViewPager does not report the first page as selected, so the current page is notified
        // here, and again after every restart.
        SelectListener listener = (SelectListener) mAdapter.getItem(mViewPager.getCurrentItem());
        listener.onPageSelected();
    }

    private static class MyTabPageIndicator extends EarlTabPageIndicator {
        private EarlTabItem[] mItems;

        public MyTabPageIndicator(EarlTabItem... items) {
            super();

            mItems = items;
        }

        @Override
        protected EarlTabItem getTabItem(int pos) {
            return mItems[pos];
        }
    }

    /**
     * The three fragments are built once, in the constructor, and the same instances are returned
     * for positions 0 to 2.
     */
    private static class MyAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragments = new ArrayList<>(3);

        public MyAdapter(FragmentManager fm) {
            super(fm);

            mFragments.add(FragmentDiscovery.newInstance());
            mFragments.add(new FragmentLocal());
            mFragments.add(FragmentMe.newInstance());
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
