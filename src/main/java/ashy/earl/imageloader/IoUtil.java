/*
 * Closes streams and other Closeables without throwing, for use in finally blocks.
 */
package ashy.earl.imageloader;

import java.io.Closeable;
import java.io.IOException;

public class IoUtil {
    /** Closes quietly; null is ignored. */
    public static void closeQuitly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            // ignored
        }
    }
}
