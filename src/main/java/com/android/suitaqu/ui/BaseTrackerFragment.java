/*
 * Base fragment that passes itself to App.addWatch after onDestroy completes.
 */
package com.android.suitaqu.ui;

import ashy.earl.ui.BaseFragment;

import com.android.suitaqu.app.App;

public class BaseTrackerFragment extends BaseFragment {

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.addWatch(this);
    }
}
