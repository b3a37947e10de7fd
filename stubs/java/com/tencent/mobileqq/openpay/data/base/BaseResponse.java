// Stand-in for the QQ wallet open-pay SDK's response base type.
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {
}
