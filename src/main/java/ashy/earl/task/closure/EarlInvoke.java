package ashy.earl.task.closure;

/** Calls method number {@code method} of {@code target}; lets a closure reach private methods. */
public interface EarlInvoke<T> {
    Object invoke(T target, int method, Params params);
}
