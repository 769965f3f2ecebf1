/*
 * Asks an update server whether a newer build of a project exists. buildRequest posts the
 * installed version code and the project name as JSON to a shared base URL. parseResult turns the
 * first data object of the reply into an UpdateInfo, or throws a RequestException.
 */
package ashy.earl.net;

import android.content.Context;
import android.content.pm.PackageManager;

import ashy.earl.data.BaseModel;
import ashy.earl.data.UpdateInfo;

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

public class ApiCheckUpdate extends ApiBase<UpdateInfo> {
    private final Context mAppContext;
    private final String mProject;
    /**
     * Static, so every instance shares one base URL; setCheckUpdateBaseUrl must run before
     * buildRequest, since the empty default leaves the URL without a scheme or host.
     */
    private static String CHECK_UPDATE_BASE_URL = "";

    public ApiCheckUpdate(Context appContext, String projectName) {
        mAppContext = appContext;
        mProject = projectName;
    }

    public static void setCheckUpdateBaseUrl(String checkUpdateBaseUrl) {
        CHECK_UPDATE_BASE_URL = checkUpdateBaseUrl;
    }

    /**
     * Returns null, after printing the stack trace, if the package lookup or the JSON building
     * fails.
     */
    @Override
    public Request buildRequest() {
        JSONObject param = new JSONObject();
        try {
            JSONObject json = new JSONObject();
            json.put("method", "checkUpdate");
            JSONArray array = new JSONArray();
            array.put(param);
            json.put("param", array);

            // The version code is read from the installed package, so it reflects the build on the
            // device.
            param.put("version_code", mAppContext.getPackageManager().getPackageInfo(mAppContext.getPackageName(), 0).versionCode);
            param.put("project_name", mProject);

            HttpUrl httpUrl = HttpUrl.parse(CHECK_UPDATE_BASE_URL + "/update/checkUpdate/checkVersion");
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
            return new Request.Builder().url(httpUrl).method("POST", body).build();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public UpdateInfo parseResult(Response response) throws RequestException {
        ResponseBody body = response.body();
        try {
            JSONObject json = new JSONObject(body.string());
            String rst = json.optString("rst");
            if (!"ok".equals(rst)) {
                String errorMsg = json.optString("error_msg");
                int errorCode = json.optInt("error_code");
                throw new RequestException(3, errorMsg, getClass().getSimpleName(), errorCode, null);
            }
            JSONArray jsonArray = json.optJSONArray("datas");
            JSONObject firstJsonObject = getFirstJsonObject(jsonArray);
            return BaseModel.parseFromApi(firstJsonObject, UpdateInfo.class);
        } catch (JSONException e) {
            throw new RequestException(5, getClass().getSimpleName(), e);
        } catch (IOException e) {
            throw new RequestException(1, getClass().getSimpleName(), e);
        }
    }

    /**
     * A null or empty array gives null, so a reply with an empty datas array is parsed from a null
     * object.
     */
    protected JSONObject getFirstJsonObject(JSONArray json) {
        return json == null || json.length() == 0 ? null : json.optJSONObject(0);
    }
}
