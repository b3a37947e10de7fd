/*
 * Lifecycle callbacks for one request, each receiving an ApiResponse. SimpleResponseListener
 * supplies an empty onStart and an extra onStop, leaving only success and failure to implement.
 */
package com.branetix.extramessage.bili.callback;

public interface ResponseListener<T> {
	public void onStart(ApiResponse<T> apiResponse);
	public void onSuccess(ApiResponse<T> apiResponse);
	public void onFailure(ApiResponse<T> apiResponse);
	public abstract static class SimpleResponseListener<T> implements ResponseListener<T> {
		@Override
		public void onStart(ApiResponse<T> apiResponse) {
		}
		public void onStop(ApiResponse<T> apiResponse) {
		}
	}
}
