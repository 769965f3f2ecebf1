package ashy.earl.task.closure;

import ashy.earl.task.Task;

/** A method bound to its target. */
public class Closure<T, R, P extends Params> {
    private final T mTarget;
    private final Method<T, R, P> mMethod;

    public Closure(T target, Method<T, R, P> method) {
        mTarget = target;
        mMethod = method;
    }

    public R run(P params) {
        return mMethod.invoke(mTarget, params);
    }

    /** A task that runs this closure with no parameters. */
    public Task task() {
        return new Task() {
            @Override
            protected void onRun() {
                Closure.this.run(null);
            }
        };
    }

    @Override
    public String toString() {
        return "Closure[" + mMethod + "]";
    }
}
