// Stand-in for the ShareSDK sign-in and share service (not served): one Platform per name.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, Platform> sPlatforms = new HashMap<>();

    public static void initSDK(Context context) {
        // Nothing to set up: accounts are read from system properties when a platform authorizes.
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = sPlatforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            sPlatforms.put(name, platform);
        }
        return platform;
    }
}
