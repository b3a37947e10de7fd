/*
 * Runs one in-app payment for a caller identified by a process id. It reads the request and SDK
 * settings from the launching intent, checks that the stored user matches the order's uid, submits
 * the order in the background, and loads the returned checkout page in a WebView. The page hands
 * off to a payment channel by navigating to pseudo-URLs that shouldOverrideUrlLoading intercepts,
 * or by calling the "android" JavaScript bridge. Each outcome writes a JSON-like result string
 * into PayResultCache.results under callingPid, reports it through DataReporter, and wakes any
 * thread waiting on that pid's lock before the activity finishes.
 */
package com.obratix.android.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.obratix.android.ObraTix;
import com.obratix.android.ErrorMessages;
import com.obratix.android.SdkServices;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.DataReporter;
import com.obratix.android.helper.PayHelper;
import com.obratix.android.helper.PayRequest;
import com.obratix.android.helper.PayResultCache;
import com.obratix.android.model.HeepayParams;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.TouristUserStore;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;
import com.obratix.android.model.WeChatPayInfo;
import com.obratix.android.utils.LoadingDialog;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.Res;
import com.obratix.android.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PaymentActivity extends Activity {

	/**
	 * Built in onCreate from the intent extras. Every success and failure path reports through it.
	 */
	private DataReporter payApi;
	Context context;

	WebView webView;
	ProgressDialog progressDialog;
	LinearLayout loadingView;
	LinearLayout errorView;

	PayRequest payRequest;
	Bundle intentExtras;
	/**
	 * String form of payRequest.money, "0" until onCreate copies it. It is sent with order
	 * submission, status queries and every report.
	 */
	String money = "0";

	private IWXAPI wxApi;
	String prepayParam;
	/**
	 * bsTradeNo is the server order id. It comes from result[1] after submission or result[2]
	 * after a status query, and is embedded in success results.
	 */
	String bsTradeNo, outTradeNo, userId;	
	String username = "";
	String role = "";
	String gameMoney = "0";
	String itemName = "";

	/**
	 * Set by releaseAndFinish so that late background callbacks skip loadUrl on a destroyed
	 * WebView.
	 */
	boolean destroyed = false;
	/**
	 * Set by onReceivedError so that onLoadResource does not bring the WebView back over the error
	 * layout until the retry button clears it.
	 */
	boolean loadError = false;

	/**
	 * 微信支付结果
	 */
	private ReceiveBroadCast payResultReceiver = new ReceiveBroadCast();

	/**
	 * Set when a WeChat SDK handoff starts. onRestart uses it with payResultReceived to reload the
	 * page when WeChat returned without sending a broadcast.
	 */
	boolean wechatPaying = false;
	boolean payResultReceived = false;
	/**
	 * While true, back navigation always asks for confirmation instead of walking the WebView
	 * history.
	 */
	boolean heepayMode = false;
	/**
	 * Marks that a weixin: link was opened. It also keeps the link from opening twice and makes
	 * onResume query the order status.
	 */
	boolean wechatLaunched = false;

	/**
	 * Extra order-status queries allowed for codes 7002 and 7004. Starting at 2, a third such
	 * failure is written as final.
	 */
	private int retryCount = 2;
	private ImageButton backButton;
	private TextView titleView;
	private Button submitButton;

	private LinearLayout webContainer;

	/**
	 * Registered in onCreate for the "wei_pay" action. It reads a WeChat BaseResp error code from
	 * the "wei_pay_result" extra. Any code sets payResultReceived, even one that is ignored, so
	 * onRestart will not reload the page.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				payResultReceived = true;
				int result = (Integer) bundle.get("wei_pay_result");
				Log.e("weipay", "result:" + result);
				switch (result) {
				case BaseResp.ErrCode.ERR_OK:
					onWeiPaySuccess();
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					// On cancel the checkout page is reloaded so the user can choose again. No
					// result is written and the activity stays open.
					webView.reload();
					Toast.makeText(context, "取消支付，请重试", Toast.LENGTH_SHORT).show();
					break;
				case BaseResp.ErrCode.ERR_COMM:
					onWeiPayFailure("微信支付失败", 1001);
					break;
				case BaseResp.ErrCode.ERR_SENT_FAILED:
					onWeiPayFailure("微信支付出现未知错误", 1001);
					break;
				default:
					break;
				}
			}
		}
	}


	public static final int RQF_PAY = 1;
	public static final int RQF_LOGIN = 2;
	public static final int RQF_CODE = 128;
	/**
	 * Key shared by PayResultCache.results and PayResultCache.locks. It is read from the
	 * "CallingPid" extra in onCreate.
	 */
	int callingPid;

	/**
	 * Main-thread handler. Message 1 carries Alipay's raw result from onAlipay's worker thread.
	 * The AsyncTasks also post Runnables here so that view and finish calls run on the main
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int contentIndex;
			switch (msg.what) {
			case 1:
				String resultInfo = (String) msg.obj;
				String resultStatus = "";
				// Extracts the text between "resultStatus={" and the next "}". For
				// "resultStatus={9000};memo={}", the index moves past the brace and the substring
				// is "9000". If the key is absent, resultStatus stays empty. An empty status,
				// 8000, 6005 or any unlisted code writes no result and leaves the page open.
				contentIndex = resultInfo.indexOf("resultStatus");
				if (contentIndex != -1) {
					contentIndex += "resultStatus={".length();
					resultStatus = resultInfo.substring(contentIndex, resultInfo.indexOf("}", contentIndex));
				}
				// Result pending
				if ("8000".equals(resultStatus)) {
				}
				// Payment successful
				else if ("9000".equals(resultStatus)) {
					onSuccess();
				}
				// Payment failed
				else if ("6001".equals(resultStatus)) {
					LogUtils.d("支付失败");
					onFailure("支付失败", 1001);
				}
				// The user canceled
				else if ("6002".equals(resultStatus)) {
					onFailure("支付已取消", 1001);
				}
				// Network error
				else if ("6004".equals(resultStatus)) {
					onFailure("网络连接失败", 1001);
				}
				// Alipay result confirmation in progress
				else if ("6005".equals(resultStatus)) {
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	HeepayParams heepayParams;



	/**
	 * 使用微信支付
	 */
	private boolean payWithWechat(WeChatPayInfo params) {
		try {
			SdkConfig.wechatAppId = params.getAppId();

			if (wxApi == null) {
				wxApi = WXAPIFactory.createWXAPI(this, params.getAppId());
				wxApi.registerApp(params.getAppId());
			}
			boolean wxIsInstalled = wxApi.isWXAppInstalled();
			if (!wxIsInstalled) {
				Toast.makeText(this, "未安装微信无法进行微信支付", Toast.LENGTH_SHORT).show();
			} else {
				boolean wxSupportsApi = wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
				if (!wxSupportsApi) {
					Toast.makeText(this, "您的微信版本不支持微信支付", Toast.LENGTH_SHORT).show();
				} else {
					PayReq request = new PayReq();
					request.appId = params.getAppId();
					request.partnerId = params.getPartnerId();
					request.prepayId = params.getPrepayId();
					request.nonceStr = params.getNonceStr();
					request.timeStamp = params.getTimeStamp();
					// The package value is fixed here rather than taken from the parsed
					// parameters.
					request.packageValue = "Sign=WXPay";
					request.sign = params.getSign();
					boolean sendReq = wxApi.sendReq(request);
					LogUtils.d("weipay reslut:" + sendReq);
					Log.e("===weipay reslut:==", sendReq + "");
				}
			}
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		return true;
	}

	/**
	 * 用paypal进行支付
	 */
	private boolean payWithPaypal(String[] parms) {
		return PayHelper.payWithPaypal(parms, this);
	}

	/**
	 * 查询订单状态
	 */
	private void queryOrderStatus() {
		userId = String.valueOf(payRequest.uid);
		if (SdkServices.auth.checkIsTouristLogined(context)) {
			TouristUserStore touristStore = new TouristUserStore(context);
			TouristUserParceable tuser = touristStore.load();
			if (tuser != null && tuser.uid != 0) {
				userId = String.valueOf(tuser.uid);
			}
		} else {
			UserStore userStore = new UserStore(context);
			UserParcelable user = userStore.load();
			if (user != null && user.uid != 0) {
				userId = String.valueOf(user.uid);
			}
		}
		new AsyncTask<String, String, String[]>() {
			boolean isTourist = false;
			boolean isForLogin = false;
			String errorMessage = "";

			@Override
			protected String[] doInBackground(String... params) {
				try {
					boolean showLoadingDialog = true;
					isForLogin = SdkServices.auth.checkIsLogined(context);
					isTourist = SdkServices.auth.checkIsTouristLogined(context);
					outTradeNo = payRequest.out_trade_no;
					if (isForLogin) {
						String accessKey = "";
						String uid = String.valueOf(payRequest.uid);
						userId = uid;
						UserStore userStore = new UserStore(context);
						UserParcelable user = null;
						user = userStore.load();
						if (user != null && user.uid != 0) {
							userId = String.valueOf(user.uid);
							accessKey = user.access_token;
						}
						// Both the request's own uid and the resolved userId are passed, and they
						// differ only when the stored user has another uid.
						String[] result = SdkServices.order.queryOrderStatus(PaymentActivity.this, showLoadingDialog, accessKey, uid, userId, username, role, outTradeNo, money, gameMoney, itemName);
						return result;
					} else if (isTourist) {
						String accessKey = "";
						String uid = String.valueOf(payRequest.uid);
						userId = uid;
						TouristUserStore touristStore = new TouristUserStore(context);
						TouristUserParceable tuser = null;
						tuser = touristStore.load();
						if (tuser != null && tuser.uid != 0) {
							userId = String.valueOf(tuser.uid);
							accessKey = tuser.access_token;
						}
						String[] result = SdkServices.order.queryTouristOrderStatus(PaymentActivity.this, showLoadingDialog, accessKey, uid, userId, username, role, outTradeNo, money, gameMoney, itemName);
						return result;
					}
					return null;
				} catch (ObraTixExceptionCode e) {
					LogUtils.printExceptionStackTrace(e);
					errorMessage = "{result:-1,error_code:" + e.mCode + ",error_msg:" + e.getMessage() + "}";
					{
						handler.post(new Runnable() {
							@Override
							public void run() {
								PayResultCache.results.put(callingPid, errorMessage);
								releaseAndFinish();
							}
						});
					}
					return null;
				}
			}

			@Override
			protected void onPostExecute(String[] result) {
				// A null or short answer is ignored, so no result is written and the activity
				// stays open.
				if (result == null || result.length < 5) {
					return;
				}

				bsTradeNo = result[2];

				onWeiPaySuccess();
			}

		}.execute();
	}

	/**
	 * 未登录时提示登录，否则下单
	 */
	private void checkLoginAndPay() {
		if ((!SdkServices.auth.checkIsLogined(context)) && (!SdkServices.auth.checkIsTouristLogined(context))) {
			AlertDialog.Builder ab = new AlertDialog.Builder(context);
			ab.setIcon(Res.drawable.dialog_icon);
			ab.setTitle("提示");
			ab.setMessage("充值前请先登录");
			ab.setCancelable(false);
			ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PayResultCache.results.put(callingPid, "{result:-1,error_code:3002,error_msg:" + ErrorMessages.get(3002) + "}");
					releaseAndFinish();
				}
			});
			ab.show();
		} else {

			// The WebView client and JS bridge must be installed before submitPayOrder's callback
			// loads the checkout URL.
			setupWebView();
			submitPayOrder();
		}
	}

	/**
	 * 提交订单
	 */
	private void submitPayOrder() {
		new AsyncTask<String, String, String[]>() {
			String errorMessage = "";
			boolean isTourist = false;
			int errorCode = 0;
			@Override
			protected void onPostExecute(String[] result) {
				// Only the progress dialog is dismissed here. Error results were already handled
				// from doInBackground.
				if (result == null || result.length < 2) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					return;
				}
				
				String url = result[0];
				String orderId = result[1];
				prepayParam = result[1];
				SdkConfig.wechatAppId = result[2];
				boolean isSupportWechat = false;
				// WeChat availability is probed only when the server returned a non-empty app id.
				// Otherwise the page is told isSupportWechat=false.
				if (!TextUtils.isEmpty(SdkConfig.wechatAppId)) {
					isSupportWechat = isWechatPayAvailable();
				}
				
				// 添加启动的sdk类型
				url += "&supportSdk=alipay&version=" + ObraTix.getInstance().sdkVersion() + "&isSupportWechat=" + isSupportWechat; // 支付宝

				boolean isForLogin = SdkServices.auth.checkIsLogined(context);
				boolean isTourist = SdkServices.auth.checkIsTouristLogined(context);
				UserStore userStore = new UserStore(context);
				UserParcelable user = userStore.load();
				TouristUserStore touristStore = new TouristUserStore(context);
				TouristUserParceable tuser = touristStore.load();
				// Members are checked before tourists, matching the order used for submission.
				if (isForLogin) {
					url += "&accessKey=" + user.access_token;
				} else if (isTourist) {
					url += "&accessKey=" + tuser.access_token;
				}
				bsTradeNo = orderId;
				// Skips the load if releaseAndFinish already ran while the task was in flight.
				if (!destroyed) {
					webView.loadUrl(url);
				}
			}

			@Override
			protected String[] doInBackground(String... params) {
				String[] result;
				try {
					boolean isForLogin = SdkServices.auth.checkIsLogined(context);
					isTourist = SdkServices.auth.checkIsTouristLogined(context);
					if (isForLogin) {
						String uid = String.valueOf(payRequest.uid);
						String payUid = uid;
						UserStore userStore = new UserStore(context);
						UserParcelable user = userStore.load();
						if (user != null && user.uid != 0) {
							payUid = String.valueOf(user.uid);
						}
						result = SdkServices.order.doPaySubmit(PaymentActivity.this, user.access_token, String.valueOf(payRequest.uid), payUid, username, role, outTradeNo, money, gameMoney, itemName, payRequest.item_desc, payRequest.extension_info);
						return result;
					} else if (isTourist) {
						String uid = String.valueOf(payRequest.uid);
						String payUid = uid;
						TouristUserStore touristStore = new TouristUserStore(context);
						TouristUserParceable tuser = touristStore.load();
						if (tuser != null && tuser.uid != 0) {
							payUid = String.valueOf(tuser.uid);
						}
						result = SdkServices.order.doPaySubmit(PaymentActivity.this, tuser.access_token, String.valueOf(payRequest.uid), payUid, username, role, outTradeNo, money, gameMoney, itemName, payRequest.item_desc, payRequest.extension_info);
						return result;
					}else {
						return null;
					}
				} catch (ObraTixExceptionCode e) {
					final ObraTixExceptionCode bs = e;
					final int errorNum = bs.mCode;
					LogUtils.printExceptionStackTrace(e);
					errorCode = bs.mCode;
					errorMessage = "{result:-1,error_code:" + bs.mCode + ",error_msg:" + bs.getMessage() + "}";
					// Code -15 is handed to PayHelper.handleSubmitError with the original extras.
					// finish is called directly, so no result is written to PayResultCache here
					// and no lock is notified by this activity.
					if (errorNum == -15) {
						// 错误码 -15 交由 PayHelper 处理后关闭页面
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (!isTourist) {
									DataReporter api = new DataReporter(context);
                                    api.reportEvent("1", "1", "0", "doPaySubmit", "resTourist");
								}
								PayHelper.handleSubmitError(PaymentActivity.this, intentExtras);
								finish();
							}
						});
					} else {
						// Any other code is written as the generic 2001 error, while the toast
						// shows the server's actual code, for example "下单失败-3".
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (isTourist) {
                                    DataReporter api = new DataReporter(context);
                                    api.reportEvent("1", "0", "1", "doPaySubmit", "resTourist");
								}

								String message = "{result:-1,error_code:2001,error_msg:" + ErrorMessages.get(2001) + "}";
								PayResultCache.results.put(callingPid, message);
								releaseAndFinish();

								ToastUtils.show(context, "下单失败" + errorCode);
							}
						});
						return null;
					}
				}
				return null;
			}
		}.execute("");
	}

	/**
	 * 微信是否可以使用
     */
	final boolean isWechatPayAvailable() {
		wxApi = WXAPIFactory.createWXAPI(this, SdkConfig.wechatAppId);
		wxApi.registerApp(SdkConfig.wechatAppId);
		return wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
	}

	/**
	 * 设置payment web界面
	 */
	@SuppressLint("JavascriptInterface")
	@TargetApi(19)
	private void setupWebView() {
		configureWebSettings();

		webView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public void callPay(int type, String simpleInfoString) {
				if (type == 0) {
					onAlipay(simpleInfoString);
				} else if (type == 1) {
					onWeiPaySuccess();
				}
			}
		}, "android");

		webView.setWebViewClient(new WebViewClient() {

			// Remembers the first intercepted URL. For the two configured app ids, navigating to
			// it again acts as a back press.
			public String firstLoadUrl = null;

			@Override
			public void onLoadResource(WebView view, String url) {
				if (!loadError) {
					webView.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.GONE);
				}
				LogUtils.d("url onLoadResource:" + url);
				if (url.startsWith("http://bilipaymentresult")) {
					Uri uri = Uri.parse(url);
					if (uri.getPath().contains("success")) {
						onSuccess();
					}
					if (uri.getPath().contains("failure")) {
						String errorMessage = uri.getQueryParameter("error_msg");
						onFailure(errorMessage, 1000);
					}
					String tag = "onLoadResource ---> Url = ";
					LogUtils.d(tag + url);
				} else {
					super.onLoadResource(view, url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The loading overlay is hidden here, and earlier by the chrome client once
				// progress passes 30.
				dismissLoadingView();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showLoadingView();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				webView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				loadError = true;

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setIcon(SdkConfig.useDarkIcon ? Res.drawable.alert_icon_dark : Res.drawable.alert_icon_light);
				builder.setTitle(Res.string.network_error_title);
				builder.setMessage(Res.string.network_error_message);
				builder.setPositiveButton(Res.string.retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						webView.reload();
						loadError = false;
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						onFailure("网络较差用户关闭", 1000);
					}
				});
				builder.setNegativeButton(Res.string.close, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onFailure("网络较差用户关闭", 1000);
					}
				});
				builder.setCancelable(false);
				builder.create().show();

				LogUtils.d("onReceivedError: " + description + "\n" + "failingUrl: " + failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				wechatPaying = false;
				payResultReceived = false;
				String tag = "onshouldOverrideUrlLoading ---> ";
				LogUtils.d(tag + "url = " + url);
				if (SdkConfig.appId.equalsIgnoreCase(SdkConfig.repeatUrlBackAppId1) || SdkConfig.appId.equalsIgnoreCase(SdkConfig.repeatUrlBackAppId2)) {
					if (firstLoadUrl == null) {
						firstLoadUrl = url;
					} else if (firstLoadUrl.equalsIgnoreCase(url)) {
						onBackPressed();
						return true;
					}
				}
				webView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				// A result URL whose path has neither "success" nor "failure" is loaded normally.
				if (url.startsWith("http://bilipaymentresult")) {
					heepayMode = false;
					wechatLaunched = false;
					Uri uri = Uri.parse(url);
					if (uri.getPath().contains("success")) {
						return onSuccess();
					}
					if (uri.getPath().contains("failure")) {
						String errorMessage = uri.getQueryParameter("error_msg");
						return onFailure(errorMessage, 1000);
					} else {
						if (!destroyed) {
							view.loadUrl(url);
						}
						return true;
					}
				} else if (url.startsWith("http://quickpay_wechat/")) {
					heepayMode = false;
					wechatLaunched = false;
					wechatPaying = true;
					String content = url.replace("http://quickpay_wechat/", "");
					String[] parmArray = content.split("&");
					// An empty remainder still yields one empty element. This branch is therefore
					// taken only when the remainder consists solely of '&' characters, and empty
					// fields fail the later check instead.
					if (parmArray.length == 0) {
						return onFailure("微信支付失败", 1001);
					}
					WeChatPayInfo weChatPayment = new WeChatPayInfo();

					for (String string : parmArray) {
						if (string.contains("appid")) {
							weChatPayment.setAppId(string.replace("appid", "").replace("=", ""));
						} else if (string.contains("noncestr")) {
							weChatPayment.setNonceStr(string.replace("noncestr", "").replace("=", ""));
						} else if (string.contains("partnerid")) {
							weChatPayment.setPartnerId(string.replace("partnerid", "").replace("=", ""));
						} else if (string.contains("prepayid")) {
							weChatPayment.setPrepayId(string.replace("prepayid", "").replace("=", ""));
						} else if (string.contains("sign")) {
							weChatPayment.setSign(string.replace("sign", "").replace("=", ""));
						} else if (string.contains("timestamp")) {
							weChatPayment.setTimeStamp(string.replace("timestamp", "").replace("=", ""));
						}
					}
					if (TextUtils.isEmpty(weChatPayment.getAppId()) || TextUtils.isEmpty(weChatPayment.getPackageValue())
							|| TextUtils.isEmpty(weChatPayment.getNonceStr()) || TextUtils.isEmpty(weChatPayment.getPartnerId())
							|| TextUtils.isEmpty(weChatPayment.getTimeStamp()) || TextUtils.isEmpty(weChatPayment.getPrepayId())
							|| TextUtils.isEmpty(weChatPayment.getSign())) {
						return onFailure("微信支付失败", 1001);
					}

					return payWithWechat(weChatPayment);
				} else if (url.startsWith("http://quickpay_paypal/")) {
					heepayMode = false;
					wechatLaunched = false;
					String content = url.replace("http://quickpay_paypal/", "");
					String[] parmArray = content.split("&");
					if (parmArray.length == 0) {
						return onFailure("paypal支付失败", 6006);
					}
					return payWithPaypal(parmArray);
				} else if (url.startsWith("http://quickpay_alipay/?")) {
					heepayMode = false;
					wechatLaunched = false;
					String payUrlEncoded = url.replace("http://quickpay_alipay/?", "");
					String S = null;
					String tag3 = "Android SDK VERSION: ";


					if (Build.VERSION.SDK_INT > 18) {
						int VERSION = Build.VERSION.SDK_INT;
						LogUtils.d(tag3 + VERSION);
						String srcString = payUrlEncoded;
						int strLen = srcString.length();
						String tag2 = "最后一个字符是 '/'";
						// True exactly when the last character is '/'. For "abcdefg/", the length
						// is 8 and the last '/' is at index 7, so 8 == 8 and "abcdefg" remains.
						// Only API levels above 18 strip it.
						if (strLen == srcString.lastIndexOf("/") + 1) {
							LogUtils.d(tag2);
							srcString = srcString.substring(0, srcString.length() - 1);
							String tag1 = "srcString ---> ";
							LogUtils.d(tag1 + srcString);
						} else {
							tag2 = "最后一个字符不是 '/'";
							LogUtils.d(tag2);
						}
						S = srcString;
						byte[] decBytes = Base64.decode(S, Base64.DEFAULT);
						String returnUrl = new String(decBytes);
						if (returnUrl == null || "".equals(returnUrl)) {
							return onFailure("支付宝交易失败", 1001);
						}
						tag = "returnUrl: ";
						LogUtils.d(tag + returnUrl);
						return onAlipay(returnUrl);
					}
					else {
						byte[] decBytes = Base64.decode(payUrlEncoded, Base64.DEFAULT);
						String returnUrl = new String(decBytes);
						if (returnUrl == null || "".equals(returnUrl)) {
							return onFailure("支付宝交易失败", 1001);
						}
						tag = "returnUrl: ";
						LogUtils.d(tag + returnUrl);
						return onAlipay(returnUrl);
					}

				}

				// heepay 支付
				else if (url.startsWith("http://quickpay_heepay/")) {
					heepayMode = true;
					wechatLaunched = false;
					String content = url.replace("http://quickpay_heepay/", "");
					String[] parmArray = content.split("&");
					if (parmArray.length == 0) {
						return onFailure("微信支付失败", 7001);
					}
					heepayParams = new HeepayParams();

					for (String string : parmArray) {
						if (string.contains("version")) {
							heepayParams.setVersion(string.replace("version", "").replace("=", ""));
						} else if (string.contains("agent_id")) {
							heepayParams.setAgentId(string.replace("agent_id", "").replace("=", ""));
						} else if (string.contains("agent_bill_id")) {
							heepayParams.setAgentBillId(string.replace("agent_bill_id", "").replace("=", ""));
						} else if (string.contains("agent_bill_time")) {
							heepayParams.setAgentBillTime(string.replace("agent_bill_time", "").replace("=", ""));
						}
					}
					if (TextUtils.isEmpty(heepayParams.getVersion()) || TextUtils.isEmpty(heepayParams.getAgentBillId())
							|| TextUtils.isEmpty(heepayParams.getAgentBillTime()) || TextUtils.isEmpty(heepayParams.getAgentId())) {
						return onFailure("微信支付失败", 7001);
					}
					view.loadUrl("https://pay.heepay.com/Payment/Index.aspx?" + content);
				} else if (url.startsWith("weixin:")) {
					if (!wechatLaunched) {
						try {
							wechatLaunched = true;
							LogUtils.d("启动微信客户端", "-------");
							Uri weixinuri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, weixinuri);
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							ToastUtils.show(context, "请检查是否安装新版客户端");
							onWeiPayFailure("请检查是否安装新版客户端", 7003);
						}
					}
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}
		});
	}

	// 显示加载框，稍后关闭页面
	private void waitForPayResult() {
		int milliseconds = 1500;
		LoadingDialog.show(context, null, "数据加载中，请稍候...", true, false);
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				LoadingDialog.dismiss();
				releaseAndFinish();
			}
		}, milliseconds);
	}

	/**
	 * 设置webview的参数
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebSettings() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);

		int dpi = getResources().getDisplayMetrics().densityDpi;
		ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
		switch (dpi) {
			case DisplayMetrics.DENSITY_HIGH:
				zoomDensity = ZoomDensity.FAR;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				zoomDensity = ZoomDensity.MEDIUM;
				break;
			case DisplayMetrics.DENSITY_LOW:
				zoomDensity = ZoomDensity.CLOSE;
				break;
		}
		webSettings.setDefaultZoom(zoomDensity);
		int mDpi = getResources().getDisplayMetrics().densityDpi;
		int mSize = 16;

		switch (mDpi) {
			case 160:
				mSize = 20;
				break;
			case 120:
				mSize = 20;

				break;
			case 240:
				mSize = 16;

				break;
			case 320:
				mSize = 16;
				break;
			default:
                mSize = 16;

				break;
		}
		webSettings.setDefaultFontSize(mSize);
		webSettings.setSupportMultipleWindows(false);

		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);

		// App cache is capped at 2 MB and kept in the app-private "cache" directory.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 2);
		webSettings.setAppCachePath(context.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setPluginState(WebSettings.PluginState.OFF);
		webSettings.setDefaultTextEncodingName("UTF-8");

		webView.setLongClickable(true);
		webView.setScrollbarFadingEnabled(true);
		webView.setDrawingCacheEnabled(true);
		webView.requestFocus();
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
	}

	/**
	 * Wakes every thread waiting on the pid's lock, so callers must put the result first or the
	 * waiter may read nothing. A missing lock makes synchronized throw, and the exception is
	 * logged so teardown still runs. The WebView is then detached and destroyed before finish.
	 */
	protected void releaseAndFinish() {
		Integer lock = (Integer) PayResultCache.locks.get(callingPid);
		try {
			synchronized (lock) {
				lock.notifyAll();
			}
		} catch (Exception ex) {
			LogUtils.printExceptionStackTrace(ex);
		}
		webContainer.removeView(webView);
		webView.removeAllViews();
		destroyed = true;
		webView.destroy();
		finish();
	}

	public void dismissLoadingView() {
		loadingView.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PayHelper.onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * PayTask.pay blocks until Alipay returns, so it runs on a new thread. The raw result goes to
	 * the handler as message 1. The method returns true at once so that shouldOverrideUrlLoading
	 * consumes the URL.
	 */
	public boolean onAlipay(final String payUrl) {

		Thread payThread = new Thread() {
			public void run() {
				PayTask alipay = new PayTask((Activity) context);
				String tag = "alipay version = ";
				LogUtils.d(tag + alipay.getVersion());
				String result = "";
				result = alipay.pay(payUrl);
				// Substituting the text "null" keeps the handler's indexOf from receiving null,
				// and the status then parses as empty.
				if (result == null || "".equals(result)) {
					result = "null";
				}
				LogUtils.d("result = " + result);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			};
		};
		payThread.start();
		return true;
	}

	@Override
	public void onBackPressed() {
		if (heepayMode) {
			showQuitConfirmDialog();
			return;
		}
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			showQuitConfirmDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.layout.activity_payment);

		context = this;
		intentExtras = getIntent().getExtras();
		callingPid = intentExtras.getInt("CallingPid");
		LogUtils.d("callingpid:" + callingPid);
		try {
			SdkConfig.appId = intentExtras.getString("appId");
			SdkConfig.channel = intentExtras.getString("channel");
			SdkConfig.serverId = intentExtras.getString("serverId");
			SdkConfig.merchantId = intentExtras.getString("merchantId");
			SdkConfig.key = intentExtras.getString("key");
			SdkConfig.appKey = intentExtras.getString("appKey");
			// Drops any result left for this pid so that a waiter cannot read an earlier payment's
			// outcome.
			PayResultCache.results.remove(Integer.valueOf(callingPid));
			payRequest = intentExtras.getParcelable("request");
			outTradeNo = payRequest.out_trade_no;
			String serverId = intentExtras.getString("serverId");
			String merchantId = intentExtras.getString("merchantId");
			String appId = intentExtras.getString("appId");
			String uid = String.valueOf(payRequest.uid);
			String version = payRequest.version;
			String channel = intentExtras.getString("channel");
			String gameKey = SdkConfig.gameKey;
			String ti = SdkConfig.sdkTag;

			money = String.valueOf(payRequest.money);
			username = payRequest.username;
			role = payRequest.role;
			gameMoney = String.valueOf(payRequest.game_money);
			itemName = payRequest.item_name;

			payApi = new DataReporter(context, serverId, merchantId, appId, uid, ti,
					version, channel, gameKey);
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		PayResultCache.results.remove(Integer.valueOf(callingPid));
		webView = (WebView) findViewById(Res.id.payment_webview);
		backButton = (ImageButton) findViewById(Res.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (heepayMode) {
					showQuitConfirmDialog();
					return;
				}
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					showQuitConfirmDialog();
				}
			}
		});
		titleView = (TextView) findViewById(Res.id.title_text);
		titleView.setText("充值");
		loadingView = (LinearLayout) findViewById(Res.id.loading_layout);
		webContainer = (LinearLayout) findViewById(Res.id.web_container);
		errorView = (LinearLayout) findViewById(Res.id.error_layout);
		submitButton = (Button) findViewById(Res.id.retry_button);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progress > 30) {
					dismissLoadingView();
				}
			}
		});

		payResultReceiver = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("wei_pay");
		registerReceiver(payResultReceiver, intentFilter);

		wechatLaunched = false;

		// 当前登录用户与下单用户不一致时报错
		String uid = "";

		if (SdkServices.auth.checkIsTouristLogined(context)) {
			TouristUserStore touristStore = new TouristUserStore(
					context);
			TouristUserParceable tuser = touristStore.load();
			if (tuser != null && tuser.uid != 0) {
				uid = String.valueOf(tuser.uid);
			}
		} else {
			UserStore userStore = new UserStore(
					context);
			UserParcelable user = userStore.load();
			if (user != null && user.uid != 0) {
				uid = String.valueOf(user.uid);
			}
		}

		// A mismatch counts only when a stored uid exists. Stored 42 against a request uid of 43
		// fails with 7005, while no stored user gives an empty uid and the payment proceeds.
		boolean uidWrong = !TextUtils.isEmpty(uid)
				&& !TextUtils.equals(uid, String.valueOf(payRequest.uid));

		if (uidWrong) {
			ToastUtils.show(this, "下单失败，请清理游戏缓存再重试");
			// 没有bsTradeNo
			payApi.reportPayWithUid(1,
					money, username, role, gameMoney, bsTradeNo, outTradeNo,
					itemName, 7005, uid);
			onFailure(ErrorMessages.get(7005), 7005);
		} else {
			checkLoginAndPay();
		}
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (webView != null) {
			webView.setWebChromeClient(null);
			webView.destroy();
		}

		unregisterReceiver(payResultReceiver);
		PayHelper.release(this);
		super.onDestroy();
	}

	/**
	 * Only code 7005 keeps its code in the result string, and any other code is written as 1000
	 * while the original is reported. For example, onFailure("支付已取消", 1001) stores error_code:1000
	 * and reports 1001.
	 */
	public boolean onFailure(String errorMsg, int errorCode) {
		String errorMessage;
		if (errorCode == 7005) {
			errorMessage = "{result:-1,error_code:7005" + ",error_msg:"
					+ errorMsg + "}";
		} else {
			errorMessage = "{result:-1,error_code:1000,error_msg:" + errorMsg
					+ "}";
		}
		PayResultCache.results.put(callingPid, errorMessage);
		payApi.reportPay(1,
				money, username, role, gameMoney, bsTradeNo, outTradeNo,
				itemName, errorCode);
		releaseAndFinish();
		return true;
	}


	/**
	 * Always writes code 1000, and passes the third-party trade number to the report.
	 */
	public boolean onFailureWithThirdTradeNo(String errorMsg, int errorCode, String thirdParty) {
		String errorMessage = "{result:-1,error_code:1000,error_msg:" + errorMsg + "}";
		PayResultCache.results.put(callingPid, errorMessage);
		payApi.reportPayWithThirdTradeNo(1, money, username, role, gameMoney, bsTradeNo, outTradeNo, itemName, errorCode, thirdParty);
		releaseAndFinish();
		return true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (wechatPaying && !payResultReceived) {
			webView.reload();
			wechatPaying = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (wechatLaunched) {
			heepayMode = false;
			LoadingDialog.show(context, null, "数据加载中，请稍候...", true, false);
			// 查询订单状态
			queryOrderStatus();
		}
	}

	/**
	 * Finishes immediately, unlike onWeiPaySuccess, and reports code 9000.
	 */
	public boolean onSuccess() {
		String messageString = "{result:1,out_trade_no:" + outTradeNo + ",bs_trade_no:" + bsTradeNo + "}";
		PayResultCache.results.put(callingPid, messageString);
		payApi.reportPay(0,
				money, username, role, gameMoney, bsTradeNo, outTradeNo,
				itemName, 9000);
		releaseAndFinish();
		return true;
	}


	public boolean onSuccessWithThirdTradeNo(String thirdTradeNo) {
		String messageString = "{result:1,out_trade_no:" + outTradeNo + ",bs_trade_no:" + bsTradeNo + "}";
		PayResultCache.results.put(callingPid, messageString);
		payApi.reportPayWithThirdTradeNo(0, money, username, role, gameMoney, bsTradeNo, outTradeNo, itemName, 9000, thirdTradeNo);
		releaseAndFinish();
		return true;
	}

	/**
	 * For codes 7002 and 7004 the order is requeried while retries remain. For example, a first
	 * 7004 leaves retryCount at 1, a second at 0, and a third writes the 7004 error. Other codes
	 * are written as 1000. Both final cases finish through the 1500 ms wait.
	 */
	public void onWeiPayFailure(String errorMsg, int errorCode) {
		// 错误码 7002、7004 时重新查询订单，最多重试2次
		if ((errorCode == 7002 || errorCode == 7004) && retryCount > 0) {
			retryCount--;
			queryOrderStatus();
		} else {
			String errorMessage = "";
			if (errorCode == 7004) {
				errorMessage = "{result:-1,error_code:"
						+ 7004
						+ ",error_msg:"
						+ errorMsg
						+ "}";
			} else {
				errorMessage = "{result:-1,error_code:1000,error_msg:"
						+ errorMsg
						+ "}";
			}
			PayResultCache.results.put(callingPid, errorMessage);
			payApi.reportPay(1, money, username, role, gameMoney, bsTradeNo, outTradeNo, itemName, errorCode);
			waitForPayResult();
		}
	}

	/**
	 * Reached from the WeChat broadcast, bridge type 1, and a successful status query. It writes
	 * the same message as onSuccess but finishes after the delay.
	 */
	public void onWeiPaySuccess() {
		String messageString = "{result:1,out_trade_no:" + outTradeNo + ",bs_trade_no:" + bsTradeNo + "}";
		PayResultCache.results.put(callingPid, messageString);
		payApi.reportPay(0,
				money, username, role, gameMoney, bsTradeNo, outTradeNo,
				itemName, 9000);
		waitForPayResult();
	}

	/**
	 * 显示加载信息的页面
	 */
	public void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * OK writes a user-cancel result with code 1000 and tears down. Cancel only closes the dialog.
	 */
	public void showQuitConfirmDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setIcon(Res.drawable.dialog_icon);
		ab.setTitle("提示");
		ab.setMessage("交易尚未完成，确定放弃？");
		ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PayResultCache.results.put(callingPid, "{result:-1,error_code:1000,error_msg:用户取消支付}");
				releaseAndFinish();
			}
		});
		ab.setNegativeButton(android.R.string.cancel, null);
		ab.show();
	}
}
