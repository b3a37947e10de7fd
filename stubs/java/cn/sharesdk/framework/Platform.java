// Stand-in for a ShareSDK platform (QQ, WeChat, Weibo ...): showUser signs in with a local account
// (token, user id and name derived from a guest id kept in the app's SharedPreferences). Listener
// callbacks arrive on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
    static final int ACTION_USER_INFOR = 8;
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Empty here. In ShareSDK, passing true turns off signing in through the platform's client
     * app.
     */
    public void SSOSetting(boolean disable) {
    }

    public void removeAccount(boolean removeCookie) {
        db.token = db.userId = db.userName = null;
    }

    public void showUser(String account) {
        SharedPreferences prefs = MobSDK.getContext().getSharedPreferences("mob_sdk", Context.MODE_PRIVATE);
        String guestId = prefs.getString("guest_id", null);
        if (guestId == null) {
            guestId = UUID.randomUUID().toString();
            prefs.edit().putString("guest_id", guestId).commit();
        }
        String id = UUID.nameUUIDFromBytes((name + guestId).getBytes()).toString().replace("-", "");
        db.userId = id.substring(0, 16);
        db.token = id;
        db.userName = name + "_" + id.substring(0, 4);
        final PlatformActionListener l = listener;
        if (l != null) MAIN.post(new Runnable() {
            @Override
            public void run() {
                // onComplete gets an empty map here, whereas ShareSDK passes the user info fetched
                // from the platform.
                l.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
            }
        });
    }
}
