// Stand-in for the platform SDK's (com.obratix.android) data collection parameters.
package com.obratix.android.dc.domain.model;

public class DataParamsModel {
    public String merchant_id, app_id, server_id, uid;

    public void setMerchant_id(String v) { merchant_id = v; }
    public void setApp_id(String v) { app_id = v; }
    public void setServer_id(String v) { server_id = v; }
    public void setUid(String v) { uid = v; }
}
