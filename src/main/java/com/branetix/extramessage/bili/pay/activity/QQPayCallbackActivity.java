/*
 * Receives the intent QQ sends back after a payment, lets the QQ open-pay SDK parse it, and
 * republishes a pay response on the EventBus as a QQPayResultEvent for the waiting pay task.
 */
package com.branetix.extramessage.bili.pay.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.branetix.extramessage.bili.busevents.QQPayResultEvent;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import org.greenrobot.eventbus.EventBus;

public class QQPayCallbackActivity extends AppCompatActivity implements IOpenApiListener {
    /*
    qq支付结束后，使用openApi处理响应
     */
    private IOpenApi openApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openApi = OpenApiFactory.getInstance(this,"YOUR_QQ_APP_ID");
        // handleIntent parses the returned intent and reports back through onOpenResponse on this
        // activity.
        openApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onOpenResponse(BaseResponse baseResponse) {
        if(baseResponse==null){
            Logger.d("onOpenResponse: 不能识别的intent");
        }else {
            // Only a PayResponse is posted; any other response type shows a toast and posts
            // nothing, so no pay task is notified.
            if (baseResponse instanceof PayResponse) {
                PayResponse payResponse = (PayResponse) baseResponse;
                // 作为EventBus事件发布
                EventBus.getDefault().post(new QQPayResultEvent(payResponse));
            } else {
                ToastUtil.showToastShort("不能识别的响应");
            }
            // The activity closes after every non-null response, whether or not an event was
            // posted.
            finish();
        }
    }
}
