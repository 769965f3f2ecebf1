/*
 * Adds to a support fragment a typed view lookup, a toast helper and API requests tied to the
 * fragment's life. Each request becomes an ApiTask that is kept in a list, runs ApiHelper on the
 * background loop and posts its result to the main loop. There it leaves the list and calls the
 * callback. cancelApiById, cancelAllTrackedApi and onDestroy mark tasks cancelled so that no
 * callback follows.
 */
package ashy.earl.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import ashy.earl.app.App;
import ashy.earl.net.ApiBase;
import ashy.earl.net.ApiBase.RequestException;
import ashy.earl.net.ApiHelper;
import ashy.earl.task.Task;
import ashy.earl.task.closure.Closure;
import ashy.earl.task.closure.P2;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {
    /**
     * Id given to requests made without one; such requests are cancelled by cancelAllTrackedApi or
     * by passing this value.
     */
    private static final int NO_ID = Integer.MIN_VALUE;
    // Touched on the main thread only.
    private final List<ApiTask<?>> mTrackedApis = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <V extends View> V $(int id) {
        // Works only while the view exists, since getView() is null before onCreateView returns;
        // the cast is unchecked, so a wrong V fails at the caller.
        return (V) getView().findViewById(id);
    }

    public <R> void requestApiAndTracked(ApiBase<R> api, Closure<?, ?, P2<R, RequestException>> callback) {
        requestApiAndTracked(api, NO_ID, callback);
    }

    /** Runs api on the background loop; callback gets P2(result, exception) on the main loop unless cancelled. */
    public <R> void requestApiAndTracked(ApiBase<R> api, int id,
                                         Closure<?, ?, P2<R, RequestException>> callback) {
        ApiTask<R> task = new ApiTask<>(api, id, callback);
        // Tracked before posting, so a cancel made right after this call already finds the task.
        mTrackedApis.add(task);
        App.getBgLoop().postTask(task);
    }

    public void cancelApiById(int id) {
        // Walks backwards so that a removal doesn't shift entries still to be checked: with ids
        // [3, 5, 3] and id 3 it removes index 2 and then index 0. Every task with the id is
        // cancelled.
        for (int i = mTrackedApis.size() - 1; i >= 0; i--) {
            if (mTrackedApis.get(i).mId == id) mTrackedApis.remove(i).cancel();
        }
    }

    public void cancelAllTrackedApi() {
        // A task cancelled before the background loop reaches it never runs; one that is already
        // running still posts a reply, but the reply is dropped.
        for (ApiTask<?> task : mTrackedApis) task.cancel();
        mTrackedApis.clear();
    }

    public void toastShort(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelAllTrackedApi();
    }

    private class ApiTask<R> extends Task {
        private final ApiBase<R> mApi;
        private final int mId;
        private final Closure<?, ?, P2<R, RequestException>> mCallback;

        ApiTask(ApiBase<R> api, int id, Closure<?, ?, P2<R, RequestException>> callback) {
            mApi = api;
            mId = id;
            mCallback = callback;
        }

        @Override
        protected void onRun() {
            R result = null;
            RequestException error = null;
            try {
                // Only RequestException is caught; it reaches the callback as p2, with p1 null.
                result = ApiHelper.getInstance().execute(mApi);
            } catch (RequestException e) {
                error = e;
            }
            final P2<R, RequestException> reply = new P2<>(result, error);
            App.getMainLoop().postTask(new Task() {
                @Override
                protected void onRun() {
                    // Cancelling happens on the main thread too, so this check can't race it.
                    if (ApiTask.this.isCancelled()) return;
                    // Removed before the callback runs, so the callback can start or cancel
                    // requests without meeting this one.
                    mTrackedApis.remove(ApiTask.this);
                    mCallback.run(reply);
                }
            });
        }
    }
}
