/*
 * A two-value parameter pack; both fields are public and can be set after construction.
 */
package ashy.earl.task.closure;

public class P2<A, B> extends Params {
    public A p1;
    public B p2;

    public P2() {
    }

    public P2(A p1, B p2) {
        this.p1 = p1;
        this.p2 = p2;
    }
}
