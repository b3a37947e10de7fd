/*
 * Receives results returned by WeChat through its open SDK. onCreate builds and registers an
 * IWXAPI with the key from AppConfig and passes the launching intent to it. onNewIntent does the
 * same for intents delivered to an existing instance, so onResp runs for each of them. onResp
 * posts a SavePicEvent on the default EventBus for every response, whatever its type or error
 * code, and then finishes the activity.
 */
package com.branetix.extramessage.bili.wxapi;

import android.content.Intent;
import android.os.Bundle;

import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.branetix.extramessage.bili.busevents.SavePicEvent;
import com.branetix.extramessage.bili.define.AppConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {

    /**
     * Set in onCreate, and onNewIntent relies on it having been created there first.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, AppConfig.getWechatKey(), true);
        api.registerApp(AppConfig.getWechatKey());

        Intent intent = getIntent();
        api.handleIntent(intent, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq arg0) {
    }

    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(new SavePicEvent());

        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp resp1 = (SendAuth.Resp) resp;
            String code = resp1.code;
            int errCode = resp1.errCode;
        } else if (resp instanceof SendMessageToWX.Resp) {
            int errCode = ((SendMessageToWX.Resp) resp).errCode;
        }
        // The activity closes after every response, including response types that match neither
        // branch above.
        finish();
    }

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage wxMediaMessage) {

    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage wxMediaMessage) {

    }
}
