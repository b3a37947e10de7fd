// Stand-in for the QQ wallet open-pay SDK's pay response (the order's state is then asked of the
// game server).
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
}
