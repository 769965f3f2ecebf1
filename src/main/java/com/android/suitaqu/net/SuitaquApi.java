/*
 * Base for every request class here: subclasses build an okhttp Request against one base URL and
 * turn the reply's datas array into their own result type. The reply is read as a JSON object. If
 * rst equals ok, datas goes to the subclass's parseResult; any other value becomes a
 * RequestException carrying the server's error_msg and error_code. useMockResult replaces this
 * whole read with mockRst.
 */
package com.android.suitaqu.net;

import android.support.annotation.Nullable;

import ashy.earl.net.ApiBase;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SuitaquApi<ApiResult> extends ApiBase<ApiResult> {
    /**
     * The suitaqu.api.base system property can override the base URL. Each sub path is appended
     * directly, so the base must end with a slash.
     */
    private static final String BASE_URL = System.getProperty("suitaqu.api.base", "http://203.0.113.1:8082/shuitaqu/");
    public static final int ERROR_NOT_AUTHED = 3001;
    private boolean mUseMockRst;

    public abstract Request buildRequest();

    /**
     * With no body, okhttp sends a GET.
     */
    public Request buildRequest(String sub) {
        HttpUrl url = HttpUrl.parse(BASE_URL + sub);
        return new Request.Builder().url(url).build();
    }

    public Request buildRequest(String sub, String json) {
        HttpUrl url = HttpUrl.parse(BASE_URL + sub);
        // The JSON string is sent as given, with content type application/json; callers with
        // nothing to send pass "{}".
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        return new Request.Builder().url(url).method("POST", requestBody).build();
    }

    public Request buildRequest(String sub, RequestBody requestBody) {
        HttpUrl url = HttpUrl.parse(BASE_URL + sub);

        return new Request.Builder().url(url).
                method("POST", requestBody).build();
    }

    protected abstract ApiResult parseResult(@Nullable JSONArray json);

    /**
     * Used inner.
     */
    protected JSONObject getFirstJsonObject(JSONArray json) {
        // Returns null for a null or empty array; optJSONObject also gives null when the first
        // element is not an object.
        if (json != null && json.length() != 0) {
            return json.optJSONObject(0);
        }

        return null;
    }

    @Override
    public final ApiResult parseResult(Response response) throws RequestException {
        @SuppressWarnings("unchecked")
        ApiResult result = mUseMockRst ? mockRst() : (ApiResult) parseResult0(response);
        return result;
    }

    protected ApiResult mockRst() {
        return null;
    }

    private Object parseResult0(Response response) throws RequestException {
        Object result;
        ResponseBody body = response.body();

        try {
            JSONObject json = new JSONObject(body.string());
            String rst = json.optString("rst");

            if ("ok".equals(rst)) {

                // A missing or non-array datas reaches parseResult as null, which is why every
                // override must accept null.
                JSONArray array = json.optJSONArray("datas");
                result = parseResult(array);
            } else {
                String msg = json.optString("error_msg");
                int errCode = json.optInt("error_code");
                throw new RequestException(3,
                        msg, getClass().getSimpleName(), errCode, null);
            }
        } catch (JSONException e) {
            // Invalid json format.

            throw new RequestException(5, getClass().getSimpleName(), e);
        } catch (IOException e) {
            // Network error.
            throw new RequestException(1, getClass().getSimpleName(), e);
        }

        return result;
    }

    public final SuitaquApi<ApiResult> useMockResult() {
        mUseMockRst = true;
        return this;
    }
}
