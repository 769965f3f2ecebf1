/*
 * Pairs an EarlInvoke dispatcher with a method number: invoke hands the target, the number and the
 * parameters to the dispatcher. The class and method names are used only by toString.
 */
package ashy.earl.task.closure;

public class Method<T, R, P extends Params> {
    private final EarlInvoke<T> mInvoke;
    private final String mClassName;
    private final String mMethodName;
    private final int mId;

    public Method(EarlInvoke<T> invoke, String className, String methodName, int id) {
        mInvoke = invoke;
        mClassName = className;
        mMethodName = methodName;
        mId = id;
    }

    @SuppressWarnings("unchecked")
    public R invoke(T target, P params) {
        // The cast is unchecked; a result of the wrong type fails only where the caller uses it as
        // R.
        return (R) mInvoke.invoke(target, mId, params);
    }

    @Override
    public String toString() {
        return mClassName + "." + mMethodName;
    }
}
