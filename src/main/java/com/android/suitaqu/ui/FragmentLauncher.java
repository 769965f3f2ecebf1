/*
 * Splash screen that shows the app name, centred in large text, and half a second after each
 * resume swaps itself for FragmentMain through ActivityMain. The swap is a cancellable task posted
 * on the main loop. onPause cancels it and the next onResume posts a fresh one, so leaving and
 * coming back restarts the full delay.
 */
package com.android.suitaqu.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ashy.earl.app.App;
import ashy.earl.task.Task;
import ashy.earl.task.closure.Closure;
import ashy.earl.task.closure.EarlInvoke;
import ashy.earl.task.closure.Method;
import ashy.earl.task.closure.Params;

import com.android.suitaqu.R;

/**
 * 启动页：显示应用名，稍后切换到主页面
 */
public class FragmentLauncher extends BaseTrackerFragment {
    private static final String CLASS_NAME = "com.android.suitaqu.ui.FragmentLauncher";
    /**
     * Delay passed to postTaskDelayed; every resume waits the full amount again.
     */
    private static final int LAUNCH_DELAY = 500;

    private static final EarlInvoke<FragmentLauncher> INVOKER = new EarlInvoke<FragmentLauncher>() {
        @Override
        public Object invoke(FragmentLauncher that, int method, Params params) {
            switch (method) {
                case 0:
                    that.showMain();
                    break;
            }
            return null;
        }
    };
    /**
     * Closure handle with id 0, which INVOKER routes to showMain.
     */
    private static final Method<FragmentLauncher, Void, Params> showMain =
            new Method<>(INVOKER, CLASS_NAME, "showMain", 0);

    private Task mShowMainTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView name = new TextView(inflater.getContext());
        name.setText(R.string.app_name);
        // Size in scaled pixels (sp), the unit TextView.setTextSize(float) uses.
        name.setTextSize(24);
        name.setGravity(Gravity.CENTER);
        return name;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task on each resume, because the previous one was cancelled in onPause.
        mShowMainTask = new Closure<>(this, showMain).task();
        App.getMainLoop().postTaskDelayed(mShowMainTask, LAUNCH_DELAY);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelled before the state can be saved, so the hand-over never commits after that.
        mShowMainTask.cancel();
    }

    /**
     * Casts the host to ActivityMain, so this fragment works only inside that activity.
     */
    private void showMain() {
        ((ActivityMain) getActivity()).replaceFragment(new FragmentMain(), false);
    }
}
