// Stand-in for the platform SDK's (com.obratix.android) resource table: the pay screen's
// resources are the app's own, under the same names.
package com.obratix.android.utils;

import com.branetix.extramessage.bili.R;

public class Res {
    public static class drawable {
        public static final int dialog_icon = R.drawable.dialog_icon;
        public static final int alert_icon_dark = R.drawable.alert_icon_dark;
        public static final int alert_icon_light = R.drawable.alert_icon_light;
    }

    public static class id {
        public static final int payment_webview = R.id.payment_webview;
        public static final int back_button = R.id.back_button;
        public static final int title_text = R.id.title_text;
        public static final int loading_layout = R.id.loading_layout;
        public static final int web_container = R.id.web_container;
        public static final int error_layout = R.id.error_layout;
        public static final int retry_button = R.id.retry_button;
    }

    public static class layout {
        public static final int activity_payment = R.layout.activity_payment;
    }

    public static class string {
        public static final int network_error_title = R.string.network_error_title;
        public static final int network_error_message = R.string.network_error_message;
        public static final int retry = R.string.retry;
        public static final int close = R.string.close;
    }
}
