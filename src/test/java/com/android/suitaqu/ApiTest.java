/*
 * Robolectric tests of the app's API classes, run against a server that TestSupport starts. The
 * first test checks that a good search answer is parsed. It also checks that a refused call, a
 * non-JSON body and a closed port each end in a RequestException with its own type. The second
 * test records which result callbacks run when tracked requests on a BaseFragment are cancelled by
 * id or all together, either before the reply arrives or after it is posted back. RECORD is the
 * shared invoker: each Closure built by record carries an id, and the callback writes that id with
 * the result count or error type into a list.
 */
package com.android.suitaqu;

import ashy.earl.net.ApiBase.RequestException;
import ashy.earl.net.ApiHelper;
import ashy.earl.task.closure.Closure;
import ashy.earl.task.closure.EarlInvoke;
import ashy.earl.task.closure.Method;
import ashy.earl.task.closure.P2;
import ashy.earl.ui.BaseFragment;

import com.android.suitaqu.data.JingquInfo;
import com.android.suitaqu.net.ApiAddZan;
import com.android.suitaqu.net.ApiGetAreas;
import com.android.suitaqu.net.ApiSearchJingqu;
import com.android.suitaqu.net.SuitaquApi;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.android.suitaqu.TestSupport.awaitBg;
import static com.android.suitaqu.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    /** Records "method id:result count" (or ":error type") of each callback that runs. */
    private static final EarlInvoke<List<String>> RECORD = (got, method, params) -> {
        P2<List<JingquInfo>, RequestException> p = (P2<List<JingquInfo>, RequestException>) params;
        // Example: id 2 with one item adds "2:1", and a failure of type 3 under id 2 adds "2:e3".
        got.add(method + ":" + (p.p1 != null ? p.p1.size() : "e" + p.p2.type));
        return null;
    };

    /**
     * Each call builds a new Method with the given id, which RECORD receives as its method
     * argument.
     */
    private static Closure<List<String>, Void, P2<List<JingquInfo>, RequestException>> record(
            List<String> got, int id) {
        return new Closure<>(got, new Method<List<String>, Void, P2<List<JingquInfo>, RequestException>>(
                RECORD, "ApiTest", "record", id));
    }

    /**
     * With no response, the api is executed for real; otherwise only parseResult runs on the given
     * response. Returns the caught exception, or fails the test if none is thrown.
     */
    private static RequestException failure(SuitaquApi<?> api, Response response) {
        try {
            if (response == null) {
                ApiHelper.getInstance().execute(api);
            } else {
                api.parseResult(response);
            }
        } catch (RequestException e) {
            return e;
        }
        fail("no RequestException");
        // fail throws, so this return only satisfies the method's return type.
        return null;
    }

    @Test
    public void suitaquApiReadsOkAnswersErrorCodesBadJsonAndNetworkFailures() throws Exception {
        TestSupport.server();
        List<JingquInfo> found = ApiHelper.getInstance().execute(new ApiSearchJingqu("南"));
        // The search must give two hits, ids 101 and then 103.
        assertEquals(Arrays.asList(101L, 103L), Arrays.asList(found.get(0).id, found.get(1).id));
        assertEquals("镇坪", found.get(1).areaName);

        // rst not ok: type 3 with the server's code
        RequestException e = failure(new ApiAddZan(1, "wrong-token", 1), null);
        assertEquals(3, e.type);
        assertEquals(SuitaquApi.ERROR_NOT_AUTHED, e.errorCode);

        // an answer that is no JSON: type 5
        ApiGetAreas areas = new ApiGetAreas();
        // Built by hand so that parseResult sees a 200 reply whose body is HTML.
        Response html = new Response.Builder().request(areas.buildRequest()).protocol(Protocol.HTTP_1_1)
                .code(200).message("OK").body(ResponseBody.create(MediaType.parse("text/html"), "<html>"))
                .build();
        assertEquals(5, failure(areas, html).type);

        // nobody listening: type 1
        ServerSocket socket = new ServerSocket(0);
        final int port = socket.getLocalPort();
        socket.close();
        e = failure(new ApiGetAreas() {
            @Override
            public Request buildRequest() {
                // Aims the request at the closed local port.
                return new Request.Builder().url("http://127.0.0.1:" + port + "/shuitaqu/area/areaList").build();
            }
        }, null);
        assertEquals(1, e.type);
    }

    @Test
    public void cancelledRequestsNeverCallBackAndCancelByIdLeavesTheOthers() throws Exception {
        TestSupport.server();
        BaseFragment fragment = new BaseFragment();
        List<String> got = new ArrayList<>();
        fragment.requestApiAndTracked(new ApiSearchJingqu("南"), 1, record(got, 1));
        fragment.requestApiAndTracked(new ApiSearchJingqu("飞"), 2, record(got, 2));
        // Reuses id 1, so cancelApiById(1) drops both the first and third requests and only
        // request 2 answers, with one item.
        fragment.requestApiAndTracked(new ApiSearchJingqu("钟"), 1, record(got, 3));
        fragment.cancelApiById(1);
        awaitBg();
        idle(100);
        assertEquals(Arrays.asList("2:1"), got);

        // cancelled after the answer was posted back but before it ran
        got.clear();
        fragment.requestApiAndTracked(new ApiSearchJingqu("南"), 4, record(got, 4));
        // Has no id, so cancelApiById(4) leaves it alone; its search finds two items, recorded as
        // "5:2".
        fragment.requestApiAndTracked(new ApiSearchJingqu("南"), record(got, 5));
        awaitBg();
        fragment.cancelApiById(4);
        idle(100);
        assertEquals(Arrays.asList("5:2"), got);

        got.clear();
        fragment.requestApiAndTracked(new ApiSearchJingqu("南"), 6, record(got, 6));
        fragment.requestApiAndTracked(new ApiSearchJingqu("南"), record(got, 7));
        awaitBg();
        // Cancels tracked requests with or without an id, so neither request 6 nor request 7 calls
        // back.
        fragment.cancelAllTrackedApi();
        idle(100);
        assertEquals(0, got.size());
    }
}
