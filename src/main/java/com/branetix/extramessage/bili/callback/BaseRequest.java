/*
 * Volley request that hands everything call-specific to its BaseRequestClient. The client supplies
 * the POST parameters. On Volley's worker thread, the client parses the decoded body into an
 * ApiResponse. On delivery, the client receives that same ApiResponse through handleResponse. A
 * body that cannot be parsed still produces a successful Volley response.
 */
package com.branetix.extramessage.bili.callback;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.branetix.extramessage.bili.util.ApiSigntureUtil;
import com.branetix.extramessage.bili.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class BaseRequest extends Request<ApiResponse> {

	private BaseRequestClient client;

	public BaseRequest(int method, String url, BaseRequestClient client, Response.ErrorListener listener) {
		super(method, url, listener);
		this.client = client;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Works on the client's own map in place. Null or empty values become "", and when signing
		// is on a sig entry computed from the map is added.
		Map<String, String> params = client.getParamMap();
		if ( params != null ) {
			for ( Map.Entry<String, String> stringStringEntry : params.entrySet() ) {
				Map.Entry<String, String> entry = stringStringEntry;
				if ( TextUtils.isEmpty(entry.getValue()) ) {
					entry.setValue("");
				}
			}
			if ( client.isSigned() ) {
				// The signature is computed after the empty values are normalised, so it sees ""
				// where a value was null.
				params.put("sig", ApiSigntureUtil.getApiSignture(params));
			}
		}
		return params;
	}

	@Override
	protected Response<ApiResponse> parseNetworkResponse(
			NetworkResponse response) {
		String jsonStr = "";

		try {
			// Decodes with the charset named in the response headers. If that name is unsupported,
			// it falls back to the platform default charset.
			jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

		} catch (UnsupportedEncodingException e) {
			jsonStr = new String(response.data);
			e.printStackTrace();
		}

		//创建一个中间返回值（待解析）
		ApiResponse<?> apiResponse = new ApiResponse<Object>();
		try {
			apiResponse.setRawBody(jsonStr);
			Object object = new JSONTokener(jsonStr).nextValue();
			// A body whose top-level value is not an object, such as an array or a plain string,
			// throws ClassCastException here and goes to the catch path.
			JSONObject json = (JSONObject) object;
			client.processResponse(apiResponse, jsonStr, json,0,0);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.getInstance().error("BaseRequest", ">>>>>>json解析失败<<<<<<<<\n\n该json字符串为：\n" + jsonStr + "\n\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>><<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
			// The client is still called, with null data, so it can work from the raw body.
			// errorCode and code are passed as 0 on both paths.
			client.processResponse(apiResponse, jsonStr, null,0,0);
		}
		// Reports success on both paths, with cache headers parsed from the response, so a parse
		// problem reaches the listener's onSuccess and not onErrorResponse.
		return Response.success((ApiResponse) apiResponse, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(ApiResponse response) {
		notifyClient(response);
	}

	protected void notifyClient(ApiResponse response) {
		client.handleResponse(response);
	}
}
