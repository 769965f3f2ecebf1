package ashy.earl.task;

/** A unit of work for a {@link MessageLoop}; a cancelled task does not run. */
public abstract class Task implements Runnable {
    private volatile boolean mCancelled;

    @Override
    public final void run() {
        if (!mCancelled) onRun();
    }

    protected abstract void onRun();

    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }
}
