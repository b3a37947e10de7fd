/*
 * Wraps the TyrantdbGameTracker analytics SDK, and init must run before paySuccess. init registers
 * the key from AppConfig and the channel read from the UMENG_CHANNEL manifest metadata. It then
 * reports the device's guest id as an anonymous user of unknown sex.
 */
package com.branetix.extramessage.bili.manager;

import android.content.Context;

import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.util.DeviceUtil;
import com.branetix.extramessage.bili.util.ToolUtil;
import com.zenlelix.tyrantdb.TyrantdbGameTracker;

public enum  TapDBManager {
    INSTANCE;


    public void init(Context context) {
        TyrantdbGameTracker.init(context, AppConfig.getTapDbKey(),
                ToolUtil.getAppMetaData(context, "UMENG_CHANNEL"), null);
        TyrantdbGameTracker.setUser(DeviceUtil.getGuestIdentification(), TyrantdbGameTracker.TGTUserType.TGTTypeAnonymous, TyrantdbGameTracker.TGTUserSex.TGTSexUnknown, 0, null);

    }

    public void paySuccess(String orderId, String productName, long currencyAmount, String currencyType, long virtualCurrencyAmount, String paymentType) {
        // Arguments pass straight through to onChargeSuccess with no checks.
        TyrantdbGameTracker.onChargeSuccess(orderId, productName, currencyAmount, currencyType, virtualCurrencyAmount, paymentType);
    }
}
