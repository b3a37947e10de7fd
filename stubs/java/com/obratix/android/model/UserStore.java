// Stand-in for the platform SDK's (com.obratix.android) store of the signed-in account
// (SharedPreferences of the app context).
package com.obratix.android.model;

import android.content.Context;
import android.content.SharedPreferences;

public class UserStore {
    private final SharedPreferences prefs;

    public UserStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("obratix_user", Context.MODE_PRIVATE);
    }

    public UserParcelable load() {
        if (prefs.getInt("uid", 0) == 0) return null;
        UserParcelable user = new UserParcelable();
        user.uid = prefs.getInt("uid", 0);
        user.username = prefs.getString("username", null);
        user.access_token = prefs.getString("access_token", null);
        return user;
    }

    public void save(UserParcelable user) {
        prefs.edit().putInt("uid", user.uid).putString("username", user.username)
                .putString("access_token", user.access_token).commit();
    }

    public void clear() {
        prefs.edit().clear().commit();
    }
}
