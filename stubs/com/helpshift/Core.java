// Stand-in for Helpshift's Core (the Helpshift SDK is not available here): keeps the install and push data in memory.
// Hooks:
//   public static Map<String, Object> config()                config of the last successful install
//   public static String deviceToken()                        token last given to registerDeviceToken
//   public static List<Map<String, String>> handledPushes()   pushes handled after install, in order
//   public static void reset()                                back to not initialised, nothing kept
package com.helpshift;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Core {

    private static Support provider;
    private static boolean installed;
    private static Map<String, Object> config = new HashMap<String, Object>();
    private static String deviceToken;
    private static final List<Map<String, String>> pushes = new ArrayList<Map<String, String>>();

    private Core() {
    }

    public static synchronized void init(Support support) {
        provider = support;
    }

    /** Needs init first, non-empty keys and a host name for domain. */
    public static synchronized void install(Application application, String apiKey, String domain, String appId,
            Map<String, Object> config) throws InstallException {
        if (provider == null) {
            throw new InstallException("Core.init must be called before install");
        }
        if (isEmpty(apiKey) || isEmpty(appId)) {
            throw new InstallException("apiKey and appId must not be empty");
        }
        if (domain == null || !domain.matches("[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+")) {
            throw new InstallException("domain is not a host name: " + domain);
        }
        Core.config = config == null ? new HashMap<String, Object>() : new HashMap<String, Object>(config);
        installed = true;
    }

    /** Ignored (logged) until install has succeeded. */
    public static synchronized void handlePush(Context context, Map<String, String> data) {
        if (!installed) {
            Log.e("Helpshift", "handlePush called before install; push ignored");
            return;
        }
        pushes.add(new HashMap<String, String>(data));
    }

    public static synchronized void registerDeviceToken(Context context, String token) {
        deviceToken = token;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static synchronized Map<String, Object> config() {
        return new HashMap<String, Object>(config);
    }

    public static synchronized String deviceToken() {
        return deviceToken;
    }

    public static synchronized List<Map<String, String>> handledPushes() {
        return new ArrayList<Map<String, String>>(pushes);
    }

    public static synchronized void reset() {
        provider = null;
        installed = false;
        config = new HashMap<String, Object>();
        deviceToken = null;
        pushes.clear();
    }
}
