/*
 * Runs API calls synchronously on the calling thread through one shared OkHttp client. The
 * client's logging interceptor stays at level NONE until setLogLevel changes it.
 */
package ashy.earl.net;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Owns the OkHttp client and runs APIs synchronously. */
public class ApiHelper {
    private static ApiHelper sSelf;
    private final HttpLoggingInterceptor mLogging = new HttpLoggingInterceptor();
    private final OkHttpClient mClient = new OkHttpClient.Builder().addInterceptor(mLogging).build();

    public static synchronized ApiHelper getInstance() {
        if (sSelf == null) sSelf = new ApiHelper();
        return sSelf;
    }

    public void setLogLevel(HttpLoggingInterceptor.Level level) {
        mLogging.setLevel(level);
    }

    /** Builds, calls and parses; an I/O failure is a RequestException of type 1. */
    public <T> T execute(ApiBase<T> api) throws ApiBase.RequestException {
        String name = api.getClass().getSimpleName();
        // A null request fails as type 1 without touching the network.
        Request request = api.buildRequest();
        if (request == null) {
            throw new ApiBase.RequestException(1, "request not built", name, 0, null);
        }
        Response response;
        try {
            response = mClient.newCall(request).execute();
        } catch (IOException e) {
            throw new ApiBase.RequestException(1, name, e);
        }
        try {
            // The response is closed once parseResult returns or throws, so parseResult must read
            // the body before it returns; a RequestException from parsing passes through
            // unchanged.
            return api.parseResult(response);
        } finally {
            response.close();
        }
    }
}
