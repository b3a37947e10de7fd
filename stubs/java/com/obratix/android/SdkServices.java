// Stand-in for the platform SDK's (com.obratix.android) sign-in and order services. Orders answer
// unpaid unless a test set the stand-in paid (ObraTix.setPaidForTest).
package com.obratix.android;

import android.app.Activity;
import android.content.Context;

import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.model.UserStore;

public class SdkServices {
    public static final Auth auth = new Auth();
    public static final Order order = new Order();

    public static class Auth {
        public boolean checkIsLogined(Context context) {
            return new UserStore(context).load() != null;
        }

        public boolean checkIsTouristLogined(Context context) {
            return false;
        }
    }

    public static class Order {
        /** Answers the pay page url, the platform trade number and the WeChat app id (none). */
        public String[] doPaySubmit(Activity activity, String accessToken, String uid, String payUid, String username,
                                    String role, String outTradeNo, String money, String gameMoney, String itemName,
                                    String itemDesc, String extensionInfo) throws ObraTixExceptionCode {
            checkPaid(2001);
            return new String[]{"http://bilipaymentresult/success?out_trade_no=" + outTradeNo, "BS" + outTradeNo, ""};
        }

        public String[] queryOrderStatus(Activity activity, boolean showLoading, String accessKey, String uid, String userId,
                                         String username, String role, String outTradeNo, String money, String gameMoney,
                                         String itemName) throws ObraTixExceptionCode {
            checkPaid(7004);
            return new String[]{"1", outTradeNo, "BS" + outTradeNo, money, gameMoney};
        }

        public String[] queryTouristOrderStatus(Activity activity, boolean showLoading, String accessKey, String uid,
                                                String userId, String username, String role, String outTradeNo, String money,
                                                String gameMoney, String itemName) throws ObraTixExceptionCode {
            return queryOrderStatus(activity, showLoading, accessKey, uid, userId, username, role, outTradeNo, money, gameMoney, itemName);
        }

        private static void checkPaid(int code) throws ObraTixExceptionCode {
            if (!ObraTix.paid) throw new ObraTixExceptionCode(code, ErrorMessages.get(code));
        }
    }
}
