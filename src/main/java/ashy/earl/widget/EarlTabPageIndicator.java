/*
 * Keeps tab items and a ViewPager in step: subclasses supply one tab per page. setViewPager makes
 * each tab's click select its page and registers a page-change listener that marks only the
 * matching tab selected. Call it after the pager has its adapter, because the tab count is read
 * from it only then.
 */
package ashy.earl.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/** Ties tab items to a ViewPager: a tap selects the page, the current page selects its tab. */
public abstract class EarlTabPageIndicator {
    private int mCount;

    public EarlTabPageIndicator() {
    }

    protected abstract EarlTabItem getTabItem(int pos);

    public void setViewPager(final ViewPager viewPager) {
        // Snapshot of the page count; later adapter changes do not add or remove tabs.
        mCount = viewPager.getAdapter().getCount();
        for (int i = 0; i < mCount; i++) {
            final int pos = i;
            getTabItem(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(pos);
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < mCount; i++) {
            getTabItem(i).setSelected(i == position);
        }
    }
}
