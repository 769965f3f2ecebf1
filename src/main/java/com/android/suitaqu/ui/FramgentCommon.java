/*
 * Shows the comment list for the id passed to newInstance inside a LoadingLayout, which switches
 * between loading, error, empty and main views; a pull to refresh runs the fetch again. A text box
 * and a send button post a new comment through ApiAddCommon. Tapping a list item picks the user to
 * reply to. The responses come back through Closures whose Method descriptors map ids 0 and 1 in
 * one shared invoker to didGotCommons and didAddCommon, and a successful add starts a fresh fetch.
 * Sending needs a stored user with a non-empty token; without one, ActivityMain is asked to show
 * the login screen.
 */
package com.android.suitaqu.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import ashy.earl.net.ApiBase.RequestException;
import ashy.earl.task.closure.Closure;
import ashy.earl.task.closure.EarlInvoke;
import ashy.earl.task.closure.Method;
import ashy.earl.task.closure.P2;
import ashy.earl.task.closure.Params;
import ashy.earl.ui.SimpleTextWatcher;
import ashy.earl.util.UiUtils;
import ashy.earl.util.ui.ArrayBindingAdapter;
import ashy.earl.widget.LoadingLayout;

import com.android.suitaqu.BR;
import com.android.suitaqu.R;
import com.android.suitaqu.data.Common;
import com.android.suitaqu.data.SuitaquData;
import com.android.suitaqu.data.User;
import com.android.suitaqu.net.ApiAddCommon;
import com.android.suitaqu.net.ApiGetCommons;

import java.util.List;

public class FramgentCommon extends BaseTrackerFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        ArrayBindingAdapter.OnItemClickListener<Common> {
    private static final String CLASS_NAME = "com.android.suitaqu.ui.FramgentCommon";
    private static final String KEY_CIKE_ID = "CIKE_ID";
    /**
     * Tag for the list request, which lets fetchNewData cancel a fetch that is still running
     * before it starts a new one.
     */
    private static final int API_GET_COMMONS = 1;

    private LoadingLayout mLoadingLayout;
    private RecyclerView mRecycleView;
    private EditText mCommon;
    private ImageButton mSend;

    private ArrayBindingAdapter<Common> mAdapter;

    private long mCikeId;
    /**
     * The user the next comment replies to. It stays 0 until an item is tapped, and it keeps the
     * last tapped user for later sends, because nothing resets it.
     */
    private long mToUserId;

    public static FramgentCommon newInstance(long cikeId) {
        Bundle args = new Bundle();
        args.putLong(KEY_CIKE_ID, cikeId);

        FramgentCommon f = new FramgentCommon();
        f.setArguments(args);
        return f;
    }

    public FramgentCommon() {
        // Created in the constructor, so the adapter exists before onCreate sets its click
        // listener; each Common is bound into listitem_common through BR.common.
        mAdapter = new ArrayBindingAdapter<>(R.layout.listitem_common, BR.common);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCikeId = getArguments().getLong(KEY_CIKE_ID);
        mAdapter.setOnItemClickListener(this);

        UiUtils.inputResize(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard when the fragment stops, so it does not stay open over the next
        // screen.
        UiUtils.hideInputMethod(mCommon);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common, container, false);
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

        mSend = $(R.id.send);
        // Starts disabled; the text watcher below enables it only while the box holds at least one
        // character.
        mSend.setEnabled(false);
        mSend.setOnClickListener(this);
        mCommon = $(R.id.common);
        mCommon.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mSend.setEnabled(s.length()!=0);
            }
        });

        // Shows the loading view before the first fetch, and didGotCommons replaces it with one of
        // the other three states.
        mLoadingLayout.updateUiByState(LoadingLayout.DisplayState.loadingView);
        fetchNewData();
    }

    private void fetchNewData() {
        // Cancelling by tag means that overlapping refreshes deliver only the latest result to
        // didGotCommons.
        cancelApiById(API_GET_COMMONS);
        requestApiAndTracked(new ApiGetCommons(mCikeId, 0, 100),
                API_GET_COMMONS, new Closure(this, didGotCommons));
    }

    /**
     * Dispatches id 0 to didGotCommons and id 1 to didAddCommon, casting the params to the
     * matching P2 type; these ids must match the Method descriptors below.
     */
    private static final EarlInvoke<FramgentCommon> INVOKER = new EarlInvoke<FramgentCommon>() {
        @Override
        public Object invoke(FramgentCommon receiver, int methodId, Params params) {
            switch (methodId) {
                case 0: {
                    P2<List<Common>, RequestException> p = (P2<List<Common>, RequestException>) params;
                    receiver.didGotCommons(p.p1, p.p2);
                    break;
                }
                case 1: {
                    P2<Boolean, RequestException> p = (P2<Boolean, RequestException>) params;
                    receiver.didAddCommon(p.p1, p.p2);
                    break;
                }
            }
            return null;
        }
    };

    private static final Method<FramgentCommon, Void, P2<List<Common>, RequestException>>
        didGotCommons = new Method<FramgentCommon, Void, P2<List<Common>, RequestException>>
            (INVOKER, CLASS_NAME, "didGotCommons", 0);
    private static final Method<FramgentCommon, Void, P2<Boolean, RequestException>>
        didAddCommon = new Method<FramgentCommon, Void, P2<Boolean, RequestException>>
            (INVOKER, CLASS_NAME, "didAddCommon", 1);

    /**
     * An error shows the error view. A null or empty list shows the empty view and leaves the
     * adapter's old data in place. Otherwise the data is set and the main view is shown.
     */
    private void didGotCommons(List<Common> commons, RequestException e) {
        if (e != null) {
            mLoadingLayout.updateUiByState(LoadingLayout.DisplayState.errorView);
        } else {
            if (commons == null || commons.isEmpty()) {
                mLoadingLayout.updateUiByState(LoadingLayout.DisplayState.emptyView);
            } else {
                mAdapter.setData(commons);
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
            case R.id.send:
                send();
                break;
        }
    }

    @Override
    public void onItemClick(Common item) {
        // The reply target is remembered here and is sent with the next comment; the hint names
        // the user being answered.
        mToUserId = item.userId;
        mCommon.setHint("向" + item.userName + "回复");
        UiUtils.showInputMethod(mCommon);
    }

    private void send() {
        String comment = mCommon.getText().toString();
        User user = SuitaquData.getInstance().getUser();
        // When the user is not logged in, it returns before the box is cleared, so the typed text
        // is still there after logging in.
        if (user == null || TextUtils.isEmpty(user.token)) {
            ActivityMain am = (ActivityMain) getActivity();
            am.jumpLogin();
            return;
        }

        // Clearing the text also disables the send button through the watcher, and disabling the
        // box blocks edits until didAddCommon runs.
        mCommon.setText(null);
        mCommon.setEnabled(false);
        requestApiAndTracked(new ApiAddCommon(user.id, user.token, mCikeId, comment, mToUserId),
                new Closure(this, didAddCommon));
    }

    private void didAddCommon(Boolean result, RequestException e) {
        // The box is re-enabled whether or not the request failed; only a successful add refreshes
        // the list.
        mCommon.setEnabled(true);
        if (e == null) {
            fetchNewData();
        }
    }
}
