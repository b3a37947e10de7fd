package com.branetix.extramessage.bili.callback;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import javax.net.ssl.SSLSocketFactory;

/** Builds Volley request queues. */
public class RequestQueueFactory {

    public static RequestQueue newRequestQueue(Context context) {
        return Volley.newRequestQueue(context);
    }

    /** Without a stack, HTTPS connections are made through the given socket factory. */
    public static RequestQueue newRequestQueue(Context context, BaseHttpStack stack, SSLSocketFactory factory) {
        return Volley.newRequestQueue(context, stack != null ? stack : new HurlStack(null, factory));
    }
}
