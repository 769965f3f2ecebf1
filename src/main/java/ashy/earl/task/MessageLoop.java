package ashy.earl.task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** Runs tasks on the thread of a looper. */
public class MessageLoop {
    private static final Map<Looper, MessageLoop> sLoops = new HashMap<>();
    private final Handler mHandler;

    public MessageLoop(Looper looper) {
        mHandler = new Handler(looper);
        synchronized (sLoops) {
            sLoops.put(looper, this);
        }
    }

    /** The loop made for this thread's looper, or null. */
    public static MessageLoop current() {
        Looper looper = Looper.myLooper();
        if (looper == null) return null;
        synchronized (sLoops) {
            return sLoops.get(looper);
        }
    }

    public void postTask(Task task) {
        mHandler.post(task);
    }

    public void postTaskDelayed(Task task, long ms) {
        mHandler.postDelayed(task, ms);
    }
}
