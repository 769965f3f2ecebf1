/*
 * Feeds a ViewPager from a list through holders. instantiateItem asks the subclass for a fresh
 * holder, stores the page's item in it, binds, attaches its root and returns the holder itself as
 * the page key. destroyItem and isViewFromObject both cast that key back to a holder and compare
 * or remove its root view, so every key must be a ViewHolder.
 */
package ashy.earl.util.ui;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** A PagerAdapter over a list, one ViewHolder per page. */
public abstract class ArrayPagerAdapter<VH extends ArrayPagerAdapter.ViewHolder<D>, D> extends PagerAdapter {
    private List<D> mData;

    public void setData(List<D> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public D getData(int position) {
        return mData.get(position);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    protected abstract VH onCreateViewHolder(LayoutInflater inflater, ViewGroup container);

    protected abstract void onBindViewHolder(VH vh, D data);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        VH vh = onCreateViewHolder(LayoutInflater.from(container.getContext()), container);
        // Stored on the holder before binding, so code holding the page key can later read which
        // item that page shows.
        vh.data = mData.get(position);
        onBindViewHolder(vh, vh.data);
        container.addView(vh.getRoot());
        return vh;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((ViewHolder<?>) object).getRoot());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((ViewHolder<?>) object).getRoot() == view;
    }

    // Every page is rebuilt on a data change, so rebinding always shows the current data.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public static class ViewHolder<D> {
        private final View mRoot;
        public D data;

        public ViewHolder(View root) {
            mRoot = root;
        }

        @SuppressWarnings("unchecked")
        protected <V extends View> V $(int id) {
            // The caller's target type decides V; because of erasure, a mismatch throws
            // ClassCastException at the caller's assignment, not inside this method.
            return (V) mRoot.findViewById(id);
        }

        public View getRoot() {
            return mRoot;
        }
    }
}
