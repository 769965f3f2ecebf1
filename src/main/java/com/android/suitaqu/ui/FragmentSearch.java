/*
 * Runs a search screen in which every edit of the search box sends a new search request and fills
 * a RecyclerView with JingquInfo results, while emptying the box cancels the pending search and
 * brings back the recommendation panel. On each start it requests hot keys and themes, and turns
 * each result list into TextView chips in its own FlowLayout; every chip carries its HotInfo as a
 * tag for its click listener. Network results come back through Closure objects whose Method
 * constants dispatch by index through INVOKER to the did* handlers. Chips and search results open
 * asset web pages through ActivityMain.showFragment, and onStop cancels all tracked requests.
 */
package com.android.suitaqu.ui;

import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ashy.earl.net.ApiBase;
import ashy.earl.task.closure.Closure;
import ashy.earl.task.closure.EarlInvoke;
import ashy.earl.task.closure.Method;
import ashy.earl.task.closure.P2;
import ashy.earl.task.closure.Params;
import ashy.earl.ui.SimpleTextWatcher;
import ashy.earl.util.UiUtils;
import ashy.earl.util.ui.ArrayBindingAdapter;
import ashy.earl.widget.FlowLayout;

import com.android.suitaqu.BR;
import com.android.suitaqu.R;
import com.android.suitaqu.data.HotInfo;
import com.android.suitaqu.data.JingquInfo;
import com.android.suitaqu.net.ApiFetchThemes;
import com.android.suitaqu.net.ApiGetHotKeys;
import com.android.suitaqu.net.ApiSearchJingqu;

import java.util.List;

public class FragmentSearch extends BaseTrackerFragment implements View.OnClickListener, SelectListener {
    private static final String CLASS_NAME = FragmentSearch.class.getName();
    /**
     * Maps a method index to its callback and unpacks the P2 as (result, error); the indices 0, 1
     * and 2 must equal those given to the Method constants below, or a result would reach the
     * wrong handler through the wrong cast.
     */
    private static final EarlInvoke<FragmentSearch> INVOKER = new EarlInvoke<FragmentSearch>() {
        @Override
        public Object invoke(FragmentSearch target, int method, Params params) {
            switch (method) {
                case 0: {
                    P2<List<HotInfo>, ApiBase.RequestException> p2 = (P2) params;
                    target.didGotThemes(p2.p1, p2.p2);
                    break;
                }
                case 1: {
                    P2<List<HotInfo>, ApiBase.RequestException> p2 = (P2) params;
                    target.didGotHotKeys(p2.p1, p2.p2);
                    break;
                }
                case 2: {
                    P2<List<JingquInfo>, ApiBase.RequestException> p2 = (P2) params;
                    target.didGotSearchRst(p2.p1, p2.p2);
                    break;
                }
            }
            return null;
        }
    };
    /**
     * Each Method pairs INVOKER with a name and the switch index it uses; a Closure built from it
     * calls back into this fragment.
     */
    private static final Method<FragmentSearch, Void, P2<List<HotInfo>, ApiBase.RequestException>>
            didGotThemes = new Method<>(INVOKER, CLASS_NAME, "didGotThemes", 0);
    private static final Method<FragmentSearch, Void, P2<List<HotInfo>, ApiBase.RequestException>>
            didGotHotKeys = new Method<>(INVOKER, CLASS_NAME, "didGotHotKeys", 1);
    private static final Method<FragmentSearch, Void, P2<List<JingquInfo>, ApiBase.RequestException>>
            didGotSearchRst = new Method<>(INVOKER, CLASS_NAME, "didGotSearchRst", 2);

    /**
     * Tracking id for the search request, so that a newer search or an emptied box can cancel the
     * one in flight.
     */
    private static final int API_SEARCH = 1;

    private EditText mSearchText;
    private FlowLayout mHotKeys;
    private FlowLayout mThemePlays;

    private ArrayBindingAdapter<JingquInfo> mSearchAdapter;

    private View mRecommend;
    private View mSearchContent;
    private View mSearchProgress;
    private RecyclerView mSearchRst;

    private View mRefetch;
    private View mRefetchProgress;

    /**
     * Hot-key chips store their HotInfo as the view tag, and its scenicId chooses the detail page.
     */
    private View.OnClickListener mHotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HotInfo info = (HotInfo) v.getTag();
            showJingdian(info.scenicId, info.id);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than onViewCreated, so the same adapter instance is reused
        // when the view is recreated; listitem_search_rst is bound through the BR.jingqu variable.
        mSearchAdapter = new ArrayBindingAdapter<>(R.layout.listitem_search_rst, BR.jingqu);
        mSearchAdapter.setOnItemClickListener(new ArrayBindingAdapter.OnItemClickListener<JingquInfo>() {
            @Override
            public void onItemClick(JingquInfo o) {
                showJingdian(o.id, 1);
            }
        });
        UiUtils.inputPan(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSearchText = $(R.id.searchEdit);
        // Fires after every edit, so typing abc sends three searches, each one cancelling the one
        // before it inside search().
        mSearchText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s.length() == 0) {
                    cancelApiById(API_SEARCH);
                    mSearchProgress.setVisibility(View.INVISIBLE);
                    mSearchContent.setVisibility(View.INVISIBLE);
                    mRecommend.setVisibility(View.VISIBLE);
                } else {
                    search(s.toString());
                }
            }
        });

        mSearchProgress = $(R.id.progress);

        mHotKeys = $(R.id.currentHot);
        mThemePlays = $(R.id.themePlay);

        mRefetch = $(R.id.refetch);
        mRefetch.setOnClickListener(this);
        mRefetchProgress = $(R.id.refetchProgress);

        $(R.id.back).setOnClickListener(this);

        mRecommend = $(R.id.recomend);
        mSearchContent = $(R.id.searchContent);

        mSearchRst = $(R.id.recycler);
        mSearchRst.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSearchRst.setAdapter(mSearchAdapter);
    }

    @Override
    public void onPageSelected() {

    }

    /**
     * Shows the progress indicator and replaces any search in flight with a new ApiSearchJingqu
     * for key, tracked under API_SEARCH; its reply arrives in didGotSearchRst.
     */
    private void search(String key) {
        if (mSearchContent.getVisibility() == View.INVISIBLE) {
            mRecommend.setVisibility(View.VISIBLE);
        }
        mSearchProgress.setVisibility(View.VISIBLE);
        cancelApiById(API_SEARCH);
        requestApiAndTracked(new ApiSearchJingqu(key), API_SEARCH, new Closure<>(this, didGotSearchRst));
    }

    /**
     * Swaps the recommendation panel for the results list and gives infos straight to the adapter.
     */
    private void didGotSearchRst(List<JingquInfo> infos, ApiBase.RequestException e) {
        mSearchContent.setVisibility(View.VISIBLE);
        mSearchProgress.setVisibility(View.INVISIBLE);
        mRecommend.setVisibility(View.INVISIBLE);
        mSearchAdapter.setData(infos);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The keyboard is shown and both chip lists are requested on every start, so coming back
        // to this screen reloads the hot keys and themes.
        UiUtils.showInputMethod(mSearchText);
        requestApiAndTracked(new ApiGetHotKeys(), new Closure<>(this, didGotHotKeys));
        refetchThemePlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        UiUtils.hideInputMethod(mSearchText);
        // Cancels every tracked request, which includes the hot-key, theme and search calls
        // started by this fragment.
        cancelAllTrackedApi();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            UiUtils.hideInputMethod(mSearchText);
        } else {
            UiUtils.showInputMethod(mSearchText);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter from the old RecyclerView keeps the adapter, which lives past the
        // view, from staying attached to a destroyed view.
        mSearchRst.setAdapter(null);
        mSearchText = null;
        mHotKeys = null;
        mThemePlays = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getFragmentManager().popBackStack();
                break;
            case R.id.refetch:
                refetchThemePlay();
                break;
        }
    }

    private void toast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    private void searchNow(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            toast("Search:  " + keyword);
        }
    }

    private void showJingdian(long jingquId, long jingdianId) {
        ActivityMain activityMain = (ActivityMain) getActivity();
        FragmentDetail fragmentWebView = FragmentDetail.newInstance(
                "file:///android_asset/web/detail.html#scenic_id=" + jingquId);
        activityMain.showFragment(fragmentWebView);
    }

    private void showTheme(long id) {
        ActivityMain activityMain = (ActivityMain) getActivity();
        FragmentNormalWeb fragmentWebView = FragmentNormalWeb.newInstance(
                "file:///android_asset/web/zhuti.html#id=" + id);
        activityMain.showFragment(fragmentWebView);
    }

    private void themePlay(String theme) {
        if (!TextUtils.isEmpty(theme)) {
            toast("themePlay: " + theme);
        }
    }

    /**
     * The refetch button is hidden while the request runs and always shown again by didGotThemes,
     * so it serves as the retry control once a fetch ends.
     */
    private void refetchThemePlay() {
        mRefetch.setVisibility(View.INVISIBLE);
        mRefetchProgress.setVisibility(View.VISIBLE);
        requestApiAndTracked(new ApiFetchThemes(), new Closure<>(this, didGotThemes));
    }

    private View.OnClickListener mThemeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HotInfo info = (HotInfo) v.getTag();
            showTheme(info.id);
        }
    };

    /**
     * Removes the old chips first so repeated fetches never stack duplicates; a null list leaves
     * the area empty, with only the refetch button.
     */
    @MainThread
    private void didGotThemes(List<HotInfo> themes, ApiBase.RequestException e) {
        mRefetch.setVisibility(View.VISIBLE);
        mRefetchProgress.setVisibility(View.INVISIBLE);
        mThemePlays.removeAllViews();
        if (themes != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (HotInfo key : themes) {
                TextView txt = (TextView) inflater.inflate(R.layout.search_item, mThemePlays, false);
                txt.setText(key.name);
                txt.setOnClickListener(mThemeClickListener);
                txt.setTag(key);
                mThemePlays.addView(txt);
            }
        }
    }

    @MainThread
    private void didGotHotKeys(List<HotInfo> keys, ApiBase.RequestException e) {
        mHotKeys.removeAllViews();
        if (keys != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            int index = 0;
            for (HotInfo key : keys) {
                TextView txt = (TextView) inflater.inflate(R.layout.search_item, mHotKeys, false);
                txt.setText(key.name);
                txt.setOnClickListener(mHotClickListener);
                txt.setTag(key);
                if (index < 3) {
                    txt.setTextColor(getResources().getColor(R.color.search_hot_first));
                }
                index++;
                mHotKeys.addView(txt);
            }
        }
    }
}
