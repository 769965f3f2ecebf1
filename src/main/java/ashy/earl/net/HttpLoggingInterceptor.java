/*
 * Logs each request line, then the status, URL and time taken, and in BODY mode also the request
 * and response bodies up to 64 KiB. The level is volatile, so a setLevel call from another thread
 * applies to the next request.
 */
package ashy.earl.net;

import ashy.earl.util.L;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/** Logs requests and answers through {@link L}: BASIC the lines, BODY also the bodies. */
public class HttpLoggingInterceptor implements Interceptor {
    public enum Level { NONE, BASIC, BODY }

    private static final String TAG = "HttpLog";
    private static final long MAX_BODY = 64 * 1024;
    private volatile Level mLevel = Level.NONE;

    public void setLevel(Level level) {
        // Null is treated as NONE, so intercept never sees a null level.
        mLevel = level == null ? Level.NONE : level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read once, so a single request is logged at one level even if setLevel runs meanwhile.
        Level level = mLevel;
        Request request = chain.request();
        if (level == Level.NONE) return chain.proceed(request);

        L.d(TAG, "--> %s %s", request.method(), request.url());
        RequestBody body = request.body();
        // An unknown length of -1 also passes this size check.
        if (level == Level.BODY && body != null && body.contentLength() <= MAX_BODY) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            L.d(TAG, "%s", buffer.readUtf8());
        }
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            L.e(TAG, "<-- HTTP FAILED: %s", e);
            // Rethrown after logging, so the caller still gets the failure.
            throw e;
        }
        long ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        L.d(TAG, "<-- %d %s (%dms)", response.code(), request.url(), ms);
        if (level == Level.BODY) {
            // peekBody copies at most MAX_BODY bytes without consuming the body, so the caller can
            // still read the whole response.
            L.d(TAG, "%s", response.peekBody(MAX_BODY).string());
        }
        return response;
    }
}
