/*
 * Holds the process-wide state that appOnCreate fills in: the application context, a loop on the
 * main thread and a loop on a background thread named "earl-bg". Every getter returns null until
 * appOnCreate has run, so that call belongs in application startup.
 */
package ashy.earl.app;

import android.app.Application;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import ashy.earl.task.MessageLoop;

/** Keeps the application context and the main and background loops. */
public class App {
    private static Context sAppContext;
    private static MessageLoop sMainLoop;
    private static MessageLoop sBgLoop;
    private static HandlerThread sBgThread;

    public static void appOnCreate(Application app) {
        sAppContext = app;
        sMainLoop = new MessageLoop(Looper.getMainLooper());
        // A repeated call keeps a live background thread and its loop; only a missing or finished
        // thread is replaced.
        if (sBgThread == null || !sBgThread.isAlive()) {
            sBgThread = new HandlerThread("earl-bg");
            sBgThread.start();
            sBgLoop = new MessageLoop(sBgThread.getLooper());
        }
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static MessageLoop getMainLoop() {
        return sMainLoop;
    }

    public static MessageLoop getBgLoop() {
        return sBgLoop;
    }
}
