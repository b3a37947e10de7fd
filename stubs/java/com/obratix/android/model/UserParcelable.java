// Stand-in for the platform SDK's (com.obratix.android) signed-in account.
package com.obratix.android.model;

public class UserParcelable {
    public int uid;
    public String username;
    public String access_token;
}
