/*
 * Shows the videos for the id given to newInstance as a list, with loading, error and empty
 * states. onViewCreated shows the loading state and calls fetchNewData. The tracked API request
 * returns through INVOKER to didGotVideoInfos, which fills the adapter and picks the state to
 * show. A refresh repeats the fetch, and tapping a row opens FragmentZhiboVideo for that item.
 */
package com.android.suitaqu.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ashy.earl.net.ApiBase;
import ashy.earl.task.closure.Closure;
import ashy.earl.task.closure.EarlInvoke;
import ashy.earl.task.closure.Method;
import ashy.earl.task.closure.P2;
import ashy.earl.task.closure.Params;
import ashy.earl.util.ui.ArrayBindingAdapter;
import ashy.earl.widget.LoadingLayout;

import com.android.suitaqu.BR;
import com.android.suitaqu.R;
import com.android.suitaqu.data.VideoInfo;
import com.android.suitaqu.net.ApiGetVideoInfos;

import java.util.List;

public class FragmentZhibo extends BaseTrackerFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ArrayBindingAdapter.OnItemClickListener<VideoInfo> {

  /**
   * Id the video request is tracked under, so fetchNewData can cancel the earlier request.
   */
  private static final int API_GET_VIDEOS = 1;
  private static final String KEY_JINGQU_ID = "JINGQU_ID";
  // Dispatches closure callbacks by method index
  private static final EarlInvoke<FragmentZhibo> INVOKER = new EarlInvoke<FragmentZhibo>() {
    @Override
    public Object invoke(FragmentZhibo target, int method, Params params) {
      switch (method) {
        // Index 0 is the one given to the didGotVideoInfos Method below; the params hold the list
        // first and the error second.
        case 0: {
          P2<List<VideoInfo>, ApiBase.RequestException> videoParams = (P2) params;
          target.didGotVideoInfos(videoParams.p1, videoParams.p2);
          break;
        }
        default:
          break;
      }
      return null;
    }
  };
  private static final Method<FragmentZhibo, Void, P2<List<VideoInfo>, ApiBase.RequestException>> didGotVideoInfos =
          new Method<>(INVOKER, "com.android.suitaqu.ui.FragmentZhibo", "didGotVideoInfos", 0);

  private long mJingquId;
  private LoadingLayout mLoadingLayout;
  /**
   * Each row is inflated from listitem_zhibo with its item bound to the layout's BR.video
   * variable.
   */
  private ArrayBindingAdapter<VideoInfo> mAdapter = new ArrayBindingAdapter<>(R.layout.listitem_zhibo, BR.video);
  private RecyclerView mRecycleView;

  public static FragmentZhibo newInstance(long jingquId) {
    Bundle args = new Bundle();
    args.putLong(KEY_JINGQU_ID, jingquId);
    FragmentZhibo fragment = new FragmentZhibo();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments are read without a null check, so the fragment must be made through newInstance.
    mJingquId = getArguments().getLong(KEY_JINGQU_ID);
    mAdapter.setOnItemClickListener(this);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_zhibo, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mLoadingLayout = $(R.id.loading);
    mLoadingLayout.setRefreshListener(this);
    mRecycleView = $(R.id.list);
    mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mRecycleView.setAdapter(mAdapter);

    $(R.id.back).setOnClickListener(this);

    // The loading state shows until the first response arrives.
    mLoadingLayout.updateUiByState(LoadingLayout.DisplayState.loadingView);
    fetchNewData();
  }

  private void fetchNewData() {
    // A request still pending under the same id is cancelled first, so a refresh during a load
    // leaves only one request tracked.
    cancelApiById(API_GET_VIDEOS);
    requestApiAndTracked(new ApiGetVideoInfos(mJingquId), API_GET_VIDEOS, new Closure(this, didGotVideoInfos));
  }

  private void didGotVideoInfos(List<VideoInfo> infoList, ApiBase.RequestException e) {
    // A failed request shows the error view and keeps whatever rows the adapter already held.
    if (e != null) {
      mLoadingLayout.updateUiByState(LoadingLayout.DisplayState.errorView);
      return;
    } else {
      // A null or empty list shows the empty view without clearing the adapter; for example, a
      // refresh that returns zero items after three were shown leaves those three behind the empty
      // view.
      if (infoList == null || infoList.isEmpty()) {
        mLoadingLayout.updateUiByState(LoadingLayout.DisplayState.emptyView);
      } else {
        mAdapter.setData(infoList);
        mLoadingLayout.updateUiByState(LoadingLayout.DisplayState.mainView);
      }

    }

  }

  @Override
    public void onRefresh() {
        fetchNewData();
    }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back:
        getFragmentManager().popBackStack();
        break;
    }
  }

  @Override
  public void onItemClick(VideoInfo info) {
      ActivityMain activityMain = ((ActivityMain) getActivity());
      // The new screen gets the tapped row's description and video URL.
      activityMain.showFragment(FragmentZhiboVideo.newInstance(info.desc, info.videoUrl));
  }
}
