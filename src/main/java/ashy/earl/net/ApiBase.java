/*
 * Describes an API call as two steps that ApiHelper runs: buildRequest makes the OkHttp request,
 * and parseResult turns the response into T or throws a RequestException. The exception carries
 * the error type, a server error code, the API name and the cause.
 */
package ashy.earl.net;

import okhttp3.Request;
import okhttp3.Response;

/** One API call: how to build its request and how to read its answer. */
public abstract class ApiBase<T> {
    public abstract Request buildRequest();

    public abstract T parseResult(Response response) throws RequestException;

    public static class RequestException extends Exception {
        /** 1 network error, 3 server said not ok, 5 bad JSON. */
        public final int type;
        public final int errorCode;
        public final String apiName;
        public final Throwable errorDetail;

        public RequestException(int type, String msg, String apiName, int errorCode, Throwable detail) {
            super(msg, detail);
            this.type = type;
            this.apiName = apiName;
            this.errorCode = errorCode;
            this.errorDetail = detail;
        }

        public RequestException(int type, String apiName, Throwable detail) {
            // The short form takes its message from the cause's toString, or null when there is no
            // cause, and sets the error code to 0.
            this(type, detail == null ? null : detail.toString(), apiName, 0, detail);
        }

        @Override
        public String toString() {
            return "RequestException{type=" + type + ", api=" + apiName + ", code=" + errorCode
                    + ", msg=" + getMessage() + "}";
        }
    }
}
