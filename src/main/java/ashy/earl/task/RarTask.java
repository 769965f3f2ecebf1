package ashy.earl.task;

import ashy.earl.app.App;
import ashy.earl.task.closure.Closure;
import ashy.earl.task.closure.P2;
import ashy.earl.task.closure.Params;

/**
 * "Run and reply": runs the work closure on the loop it is posted to, then posts the reply closure
 * with the result or the thrown exception to the loop current when it was created.
 */
public class RarTask<R, P extends Params> extends Task {
    private final Closure<?, R, P> mWork;
    private final Closure<?, ?, P2<R, Exception>> mReply;
    private final MessageLoop mReplyLoop;

    public RarTask(Closure<?, R, P> work, Closure<?, ?, P2<R, Exception>> reply) {
        mWork = work;
        mReply = reply;
        MessageLoop current = MessageLoop.current();
        // Made on a thread without a loop: reply on the main loop.
        mReplyLoop = current != null ? current : App.getMainLoop();
    }

    @Override
    protected void onRun() {
        R result = null;
        Exception error = null;
        try {
            result = mWork.run(null);
        } catch (Exception e) {
            error = e;
        }
        final P2<R, Exception> params = new P2<>(result, error);
        mReplyLoop.postTask(new Task() {
            @Override
            protected void onRun() {
                if (!RarTask.this.isCancelled()) mReply.run(params);
            }
        });
    }
}
