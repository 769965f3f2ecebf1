/*
 * Shows the list of areas as tappable labels and sends the picked one out over the EventBus. Each
 * start, and each tap on retry, hides the retry button, shows the progress view, cancels any
 * tracked request and asks ApiGetAreas for the list. The answer comes back through a Closure bound
 * to the didGotAreas Method, which INVOKER dispatches by id 0. A good answer replaces all labels,
 * and a failure shows the retry button instead. Tapping a label posts its Area, kept as the view's
 * tag, and pops this screen off the back stack.
 */
package com.android.suitaqu.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import ashy.earl.widget.FlowLayout;

import com.android.suitaqu.R;
import com.android.suitaqu.data.Area;
import com.android.suitaqu.net.ApiGetAreas;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 切换地区：列出所有地区，选中后通过EventBus发出并返回
 */
public class FragmentChangeArea extends BaseTrackerFragment implements View.OnClickListener {
    private static final String CLASS_NAME = "com.android.suitaqu.ui.FragmentChangeArea";
    /**
     * Routes a Method id to the private callback. Id 0 must match the id given to didGotAreas
     * below, because any other id runs nothing and returns null.
     */
    private static final EarlInvoke<FragmentChangeArea> INVOKER = new EarlInvoke<FragmentChangeArea>() {
        @Override
        public Object invoke(FragmentChangeArea target, int method, Params params) {
            switch (method) {
                case 0: {
                    P2<List<Area>, ApiBase.RequestException> p2 = (P2) params;
                    target.didGotAreas(p2.p1, p2.p2);
                    break;
                }
            }
            return null;
        }
    };
    /**
     * Handle that Closure carries so the API answer reaches didGotAreas through INVOKER; the name
     * and id 0 tie it to the case above.
     */
    private static final Method<FragmentChangeArea, Void, P2<List<Area>, ApiBase.RequestException>>
            didGotAreas = new Method<>(INVOKER, CLASS_NAME, "didGotAreas", 0);

    private FlowLayout mAreas;
    private View mProgress;
    private View mRetry;

    /**
     * One listener serves every area label. v.getTag() holds the Area that didGotAreas set, so the
     * posted event is an Area object.
     */
    private View.OnClickListener mAreaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // FragmentLocal.onAreaChanged saves the area and reloads its page.
            EventBus.getDefault().post(v.getTag());
            getFragmentManager().popBackStack();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_area, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAreas = $(R.id.areas);
        mProgress = $(R.id.progress);
        mRetry = $(R.id.retry);
        mRetry.setOnClickListener(this);
        $(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetching on every start refreshes the list each time the screen comes back into view,
        // and onStop cancels whatever is still running.
        fetchAreas();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the pending request, so a late answer does not reach didGotAreas after the stop.
        cancelAllTrackedApi();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getFragmentManager().popBackStack();
                break;
            case R.id.retry:
                fetchAreas();
                break;
        }
    }

    private void fetchAreas() {
        mRetry.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        // Cancelling first leaves at most one tracked request able to call back.
        cancelAllTrackedApi();
        requestApiAndTracked(new ApiGetAreas(), new Closure<>(this, didGotAreas));
    }

    /**
     * Runs with either a list or an exception. Old labels are cleared first, so a retry never
     * stacks new labels on old ones. A null list with no exception leaves the area empty.
     */
    private void didGotAreas(List<Area> areas, ApiBase.RequestException e) {
        mProgress.setVisibility(View.GONE);
        mAreas.removeAllViews();
        if (e != null) {
            mRetry.setVisibility(View.VISIBLE);
            return;
        }
        if (areas != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (Area area : areas) {
                // Inflated against the FlowLayout but not attached (false), so the item gets that
                // parent's layout params; addView attaches it below.
                TextView txt = (TextView) inflater.inflate(R.layout.search_item, mAreas, false);
                txt.setText(area.name);
                txt.setTag(area);
                txt.setOnClickListener(mAreaClickListener);
                mAreas.addView(txt);
            }
        }
    }
}
