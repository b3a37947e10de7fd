// Stand-in for the platform SDK's (com.obratix.android) tourist account.
package com.obratix.android.model;

public class TouristUserParceable {
    public int uid;
    public String access_token;
}
