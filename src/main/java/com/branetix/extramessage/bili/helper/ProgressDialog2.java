/*
 * Shows a message and a progress value in a ProgressDialogView built in onCreate. Message and
 * progress are kept in fields, so values set before the view exists are replayed when it is built
 * and are pushed straight to the view afterwards. show and dismiss forward to the view's onShow
 * and onDismiss, and a button listener set too early is parked until the first show attaches it.
 */
package com.branetix.extramessage.bili.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.widget.ProgressDialogView;

public class ProgressDialog2 extends Dialog {
	private ProgressDialogView progressView;
	private View.OnClickListener buttonListener;

	String message;
	int style;
	int progress;

	private ProgressDialog2(Context context) {
		this(context,R.style.MDialog);
	}

	private ProgressDialog2(Context context, int themeResId) {
		super(context, themeResId);
	}

	/**
	 * The title argument becomes the message, and style is only used as the ProgressDialogView
	 * constructor argument in onCreate.
	 */
	private ProgressDialog2(Context context, String title, int style, int progress) {
		this(context);
		this.message = title;
		this.progress = progress;
		this.style = style;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressView = new ProgressDialogView(getContext(),style);
		progressView.setMessage(this.message);
		progressView.setProgress(this.progress);
		setContentView(progressView.getView());

		final Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = AppConfig.screenWidth - UIHelper.dipToPx(25.0F);
		window.setAttributes(params);
	}

	public static ProgressDialog2 create(Context context, String title, int style, int progress) {
		return new ProgressDialog2(context, title, style, progress);
	}

	/**
	 * Both setters store the value first, so calls made before the first show are not lost, and
	 * they update the view immediately once it exists.
	 */
	public void setMessage(String message) {
		this.message = message;
		if (progressView != null) {
			progressView.setMessage(message);
		}
	}

	public void setProgress(int progress) {
		this.progress = progress;
		if (progressView != null) {
			progressView.setProgress(progress);
		}
	}

	@Override
	public void show() {
		// onCreate runs inside super.show(), so the view exists once it returns, including on
		// the first show.
		super.show();
		// onShow runs on every show, not just the first, so the view can restart whatever it does
		// each time the dialog reappears.
		if (progressView != null) {
			progressView.onShow();
		}
		// The pending listener is attached once and then cleared, so later shows do not re-apply
		// it over one set directly on the view afterwards.
		if (buttonListener != null) {
			progressView.setOnButtonClickListener(buttonListener);
			buttonListener = null;
		}
	}

	@Override
	public void dismiss() {
		// The view is notified before super.dismiss so it can stop its work while the window is
		// still attached.
		if (progressView != null) {
			progressView.onDismiss();
		}
		super.dismiss();
	}

	/**
	 * A listener set before the view exists is stored and applied once the dialog shows.
	 */
	public void setButtonListener(View.OnClickListener listener) {
		if (progressView != null) {
			progressView.setOnButtonClickListener(listener);
		} else {
			this.buttonListener = listener;
		}
	}
}
