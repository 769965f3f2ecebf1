package ashy.earl.task.closure;

/** Base of parameter packs handed to a {@link Closure}. */
public class Params {
}
