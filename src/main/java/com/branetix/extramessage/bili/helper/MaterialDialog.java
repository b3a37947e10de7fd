/*
 * Builds a dialog with a title, message, icon and two buttons; every setting sits in a field until
 * onCreate hands it to a MaterialDesignDialogView. Callers obtain it through create and may change
 * button texts and color through the chained setters, but only before the first show, because
 * onCreate reads the fields once and the setters never touch the view. Button presses go through a
 * wrapper listener that forwards to the caller's callback and dismisses only when that callback
 * returns true. showSafely posts show onto the UI thread and logs any exception instead of
 * throwing it.
 */
package com.branetix.extramessage.bili.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.define.AppConfig;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ThreadUtils;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.widget.MaterialDesignDialogView;

public class MaterialDialog extends Dialog {
	String title;
	String message;
	int iconRes;
	/**
	 * Default button labels are read from string resources when the dialog is constructed;
	 * setOkText and setCancelText overwrite them.
	 */
	String okText = StringUtil.getResourceString(R.string.action_ok);
	String cancelText = StringUtil.getResourceString(R.string.action_cancel);

	/**
	 * Default ARGB button color, used unless setButtonColor replaces it before the first show.
	 */
	int buttonColor = 0xffd91c56;
	MaterialDesignDialogView.DialogClickListener callback;

	private MaterialDesignDialogView dialogView;

	private MaterialDialog(Context context) {
		this(context,R.style.MDialog);
	}

	private MaterialDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	private MaterialDialog(Context context, String title, String message, int iconRes, @NonNull MaterialDesignDialogView.DialogClickListener callback) {
		this(context);
		// A null or empty title falls back to the app-name string, so the title view is not handed
		// blank text from here.
		this.title = TextUtils.isEmpty(title)?StringUtil.getResourceString(R.string.app_name):title;
		this.message = message;
		this.iconRes = iconRes;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogView = new MaterialDesignDialogView(getContext());
		dialogView.setTitle(title); //new dialog title
		dialogView.setMessage(message); //new dialog message
		dialogView.setPositiveText(okText); //new dialog button name
		dialogView.setButtonColor(buttonColor); //new dialog button color
		dialogView.setNegativeText(cancelText); //new dialog button name
		dialogView.setIcon(iconRes); //new dialog icon;

		// The wrapper turns the caller's boolean into the dismiss decision: true closes the
		// dialog, false leaves it open for another try.
		dialogView.setDialogButtonClickCallback(new MaterialDesignDialogView.DialogClickListener() {
			@Override
			public boolean onPositiveClick() {
				// With a null callback the short-circuit yields false, so the dialog stays open;
				// the negative button below behaves the same way.
				boolean isPositive = callback != null && callback.onPositiveClick();
				if (isPositive) {
					dismiss();
				}
				return isPositive;
			}

			@Override
			public boolean onNegativeClick() {
				boolean isNegative = callback != null && callback.onNegativeClick();
				if (isNegative) {
					dismiss();
				}
				return isNegative;
			}
		});
		setContentView(dialogView.getView());

		// The window width is the screen width minus 25dp; for example, a 1080-pixel screen where
		// dipToPx(25.0F) gives 75 ends up 1005 pixels wide.
		final Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = AppConfig.screenWidth - UIHelper.dipToPx(25.0F);
		window.setAttributes(params);
	}

	public static MaterialDialog create(Context context, String title, String message, int iconRes, @NonNull MaterialDesignDialogView.DialogClickListener callback) {
		return new MaterialDialog(context, title, message, iconRes, callback);
	}

	public MaterialDialog setOkText(String okText) {
		this.okText = okText;
		return this;
	}

	public MaterialDialog setButtonColor(int buttonColor) {
		this.buttonColor = buttonColor;
		return this;
	}

	public MaterialDialog setCancelText(String cancelText) {
		this.cancelText = cancelText;
		return this;
	}

	/**
	 * show is wrapped in a try on the UI thread, so a failure, for instance one caused by the
	 * owning context no longer being usable, is printed and logged rather than propagated to the
	 * caller.
	 */
	public void showSafely() {
		ThreadUtils.runInUIThread(new Runnable() {
			@Override
			public void run() {
				try {
					show();
				} catch (Exception e) {
					e.printStackTrace();
					Logger.getInstance().error(e);
				}
			}
		});
	}
}
