/*
 * Lists the maps that have been downloaded. onViewCreated shows the loading view, sets up the list
 * and posts a task on the background loop. The task pairs loadLocalMapInfos, which reads the map
 * infos from MapManager, with didGotMapInfos, which receives that list or an exception.
 * didGotMapInfos then shows either the error view, the empty view, or the filled list.
 */
package com.android.suitaqu.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ashy.earl.app.App;
import ashy.earl.task.RarTask;
import ashy.earl.task.closure.Closure;
import ashy.earl.task.closure.EarlInvoke;
import ashy.earl.task.closure.Method;
import ashy.earl.task.closure.P2;
import ashy.earl.task.closure.Params;
import ashy.earl.util.ui.ArrayBindingAdapter;
import ashy.earl.widget.LoadingLayout;

import com.android.suitaqu.BR;
import com.android.suitaqu.R;
import com.android.suitaqu.utils.MapManager;

import java.io.File;
import java.util.List;

/**
 * 显示所有已下载地图数据.
 */
public class FragmentMyMap extends BaseTrackerFragment {
    private LoadingLayout mLoadingLayout;
    private RecyclerView mList;
    /**
     * Binds each MapInfo into a listitem_my_map row through the BR.map binding variable.
     */
    private ArrayBindingAdapter<MapInfo> mAdapter = new ArrayBindingAdapter<>(R.layout.listitem_my_map, BR.map);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_map, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mLoadingLayout = $(R.id.loading);
        // The loading view stays up until didGotMapInfos picks the next view.
        mLoadingLayout.updateUiByState(LoadingLayout.DisplayState.loadingView);

        mList = $(R.id.list);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mList.setAdapter(mAdapter);

        // loadLocalMapInfos produces the list, and didGotMapInfos is handed the list together with
        // an exception value.
        App.getBgLoop().postTask(new RarTask(
                new Closure(this, loadLocalMapInfos),
                new Closure(this, didGotMapInfos)));
    }

    private static final String CLASS_NAME = "com.android.suitaqu.ui.FragmentMyMap";
    private static final EarlInvoke<FragmentMyMap> INVOKER = new EarlInvoke<FragmentMyMap>() {
        @SuppressWarnings("unchecked")
        @Override
        public Object invoke(FragmentMyMap that, int methodNum, Params params) {
            // Number 0 returns the loaded list as the task's result. Number 1 unpacks the (list,
            // exception) pair. These numbers must match the Method constants below.
            switch (methodNum) {
                case 0:
                    return that.loadLocalMapInfos();
                case 1:
                    P2<List<MapInfo>, Exception> p2 = (P2<List<MapInfo>, Exception>) params;
                    that.didGotMapInfos(p2.p1, p2.p2);
                    break;
            }
            return null;
        }
    };

    private static final Method<FragmentMyMap, List<MapInfo>, Params> loadLocalMapInfos = new Method<>(
            INVOKER, CLASS_NAME, "loadLocalMapInfos", 0);
    private List<MapInfo> loadLocalMapInfos() {
        return MapManager.getInstance().getAllMapInfos();
    }

    private static final Method<FragmentMyMap, Void, P2<List<MapInfo>, Exception>> didGotMapInfos = new Method<>(
            INVOKER, CLASS_NAME, "didGotMapInfos", 1);
    /**
     * An error takes priority over any list. A null list and an empty list both show the empty
     * view, and only a non-empty list reaches the adapter.
     */
    private void didGotMapInfos(List<MapInfo> mapInfos, Exception error) {
        if (error != null) {
            mLoadingLayout.updateUiByState(LoadingLayout.DisplayState.errorView);
            error.printStackTrace();
        } else {
            if (mapInfos == null || mapInfos.isEmpty()) {
                mLoadingLayout.updateUiByState(LoadingLayout.DisplayState.emptyView);
            } else {
                mAdapter.setData(mapInfos);
                mLoadingLayout.updateUiByState(LoadingLayout.DisplayState.mainView);
            }
        }
    }

    /**
     * Plain holder for one downloaded map; each instance fills one list row.
     */
    public static class MapInfo {
        public File zipFile;
        public String previewImage;
        public String name;
        public long downloadTime;
    }
}
