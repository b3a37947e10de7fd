// Stand-in for ShareSDK's registry of platforms and their app configs.
package cn.sharesdk.framework;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, Platform> platforms = new HashMap<>();
    public static final HashMap<String, HashMap<String, Object>> devInfo = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Platform p = platforms.get(name);
        // Any name gets a platform here; ShareSDK returns null for unknown names.
        if (p == null) platforms.put(name, p = new Platform(name));
        return p;
    }

    public static void setPlatformDevInfo(String name, HashMap<String, Object> info) {
        devInfo.put(name, info);
    }
}
