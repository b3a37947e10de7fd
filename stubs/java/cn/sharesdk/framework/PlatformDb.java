// Stand-in for ShareSDK's per-platform account data.
package cn.sharesdk.framework;

public class PlatformDb {
    /**
     * Gender and icon stay empty here, unlike ShareSDK, which fills them from the user's profile.
     */
    String token, userId, userName, userGender = "", userIcon = "";

    public String getToken() { return token; }
    public String getUserId() { return userId; }
    public String getUserName() { return userName; }
    public String getUserGender() { return userGender; }
    public String getUserIcon() { return userIcon; }
}
