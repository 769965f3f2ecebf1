/*
 * Holds the fields of the update server's answer, read with the opt getters, so a missing key
 * gives 0, an empty string or false instead of an exception; a missing download URL stays null.
 */
package ashy.earl.data;

import org.json.JSONObject;

/** A newer version as the update server names it. */
public class UpdateInfo extends BaseModel {
    public int versionCode;
    public String versionName;
    public String description;
    public String downloadUrl;
    public boolean forceUpdate;

    @Override
    protected void parse(JSONObject json) {
        versionCode = json.optInt("version_code");
        versionName = json.optString("version_name");
        description = json.optString("description");
        downloadUrl = json.optString("download_url", null);
        // 0/1 or a boolean
        forceUpdate = json.optBoolean("force_update") || json.optInt("force_update") != 0;
    }

    @Override
    public String toString() {
        return "UpdateInfo{" + versionCode + ", " + versionName + ", force=" + forceUpdate + ", " + downloadUrl + "}";
    }
}
