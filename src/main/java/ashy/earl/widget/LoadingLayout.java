/*
 * Builds a tree of a SwipeRefreshLayout holding one frame, with the content frame underneath and
 * the loading, error and empty views stacked over it. updateUiByState is the only place that
 * switches their visibility. The constructor builds the tree; onFinishInflate then moves the
 * inflated XML children into the content frame. refresh() is the shared path for pull-down and
 * error taps, and once a refresh starts, only updateUiByState with a non-loading state stops the
 * swipe spinner.
 */
package ashy.earl.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Its XML children are the main content; it adds loading, error and empty views and shows exactly
 * one of the four. Pull-to-refresh and a tap on the error view switch to loading and call the
 * refresh listener.
 */
public class LoadingLayout extends FrameLayout {
    public enum DisplayState { loadingView, errorView, emptyView, mainView }

    private final SwipeRefreshLayout mSwipe;
    private final FrameLayout mContent;
    private final ProgressBar mLoadingView;
    private final TextView mErrorView;
    private final TextView mEmptyView;
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipe = new SwipeRefreshLayout(context);
        // SwipeRefreshLayout takes a single child, so all four views share this holder frame.
        FrameLayout holder = new FrameLayout(context);
        mContent = new FrameLayout(context);
        holder.addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mLoadingView = new ProgressBar(context);
        holder.addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        mErrorView = makeText(holder, "加载失败，点击重试");
        mErrorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        mEmptyView = makeText(holder, "暂无数据");

        mSwipe.addView(holder, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Only pull when the shown content itself can't scroll up any more.
        mSwipe.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                // Checks each content child, since the XML content may be several views; any one
                // that can still scroll up blocks the pull.
                for (int i = 0; i < mContent.getChildCount(); i++) {
                    if (mContent.getChildAt(i).canScrollVertically(-1)) return true;
                }
                return false;
            }
        });
        addView(mSwipe, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starts on the main view, so the content shows until the host picks another state.
        updateUiByState(DisplayState.mainView);
    }

    private TextView makeText(ViewGroup parent, String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        parent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Move the XML children into the content frame.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            // The swipe layout was added in the constructor before the XML children and must stay
            // where it is.
            if (child == mSwipe) continue;
            // Walking backwards keeps unvisited indexes valid, and inserting at 0 keeps the XML
            // order: the last child moves first, then each earlier one goes in front of it.
            removeViewAt(i);
            mContent.addView(child, 0);
        }
    }

    private void refresh() {
        // Without a listener nothing would end the loading view.
        if (mRefreshListener == null) {
            mSwipe.setRefreshing(false);
            return;
        }
        updateUiByState(DisplayState.loadingView);
        mRefreshListener.onRefresh();
    }

    public void updateUiByState(DisplayState state) {
        mLoadingView.setVisibility(state == DisplayState.loadingView ? VISIBLE : GONE);
        mErrorView.setVisibility(state == DisplayState.errorView ? VISIBLE : GONE);
        mEmptyView.setVisibility(state == DisplayState.emptyView ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the content measured and laid out, so it does not jump
        // when shown again.
        mContent.setVisibility(state == DisplayState.mainView ? VISIBLE : INVISIBLE);
        // The loading state leaves the spinner as it is, so a pull keeps spinning while the
        // loading view shows.
        if (state != DisplayState.loadingView) mSwipe.setRefreshing(false);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        mSwipe.setEnabled(enable);
    }
}
