/*
 * Static view and screen helpers that read resources and display metrics through the application
 * context from EXmsgApp, unless a context is given. Most methods skip null views, or contexts that
 * are not activities, instead of failing. ToolUtil relies on dipToPx and the screen-size methods.
 */
package com.branetix.extramessage.bili.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branetix.extramessage.bili.base.EXmsgApp;

/**
 * View and screen helpers.
 */
public class UIHelper {

    /** Passed to setViewSize for a side that keeps its size. */
    private static final int KEEP_SIZE = -100;

    public static int getResourceColor(int colorRes) {
        return ContextCompat.getColor(EXmsgApp.getContext(), colorRes);
    }

    public static int dipToPx(float dip) {
        // Multiplies by density and adds 0.5 to round to the nearest whole number; for example, 10
        // dp at density 2.75 gives 27.5 + 0.5, stored as 28.
        return (int) (dip * EXmsgApp.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Width and height in pixels; -100 leaves that side as it is. */
    public static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view that has never been given layout params has none, so wrap-content params are
        // created and then only the requested sides are changed.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // -100 is used as the marker because real sizes are never negative, and the layout
        // constants MATCH_PARENT and WRAP_CONTENT are -1 and -2.
        if (width != KEEP_SIZE) {
            params.width = width;
        }
        if (height != KEEP_SIZE) {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /** Enlarges the view's touch area by the given pixels on each side. */
    public static void expandViewTouchDelegate(final View view, final int top, final int bottom, final int left, final int right) {
        // The touch delegate lives on the parent, so a view with no parent cannot be enlarged and
        // the call does nothing.
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        // Posting waits for the parent's layout pass, so getHitRect returns the laid-out bounds in
        // parent coordinates rather than zeros.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                // A parent holds only one TouchDelegate, so enlarging a second child of the same
                // parent replaces the first.
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }

    public static void setViewsClickListener(View.OnClickListener listener, View... views) {
        for (View v : views) {
            // Null entries are skipped, so views missing from a layout can be passed in.
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }
    }

    public static void setViewVisibility(int visibility, View... views) {
        for (View v : views) {
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }

    /** Shows or dismisses the dialog, ignoring a window that is already gone. */
    public static void safeOpenOrDismissDialog(Dialog dialog, boolean show) {
        if (dialog == null) {
            return;
        }
        // Showing over a finished activity, or dismissing after its window is gone, throws. The
        // error is logged and then ignored.
        try {
            // The isShowing checks turn a repeated show or dismiss into a no-op.
            if (show && !dialog.isShowing()) {
                dialog.show();
            } else if (!show && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Logger.getInstance().error(e);
        }
    }

    public static void overridePendingTransitionWithAlpha(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /** Screen width in pixels; a null context uses the app's. */
    public static int getScreenWidthPix(Context context) {
        // A null context falls back to the application context, as sortImageByScreen in ToolUtil
        // relies on.
        return (context == null ? EXmsgApp.getContext() : context).getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPix(Context context) {
        return (context == null ? EXmsgApp.getContext() : context).getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the system's status_bar_height dimension by name and returns 0 when the system
        // has none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Starts the frame animation in the view's image or background, on Android 5 and later. */
    public static void startAnimaListOverAndroid5(ImageView view) {
        // When both are set, the image drawable is used instead of the background.
        Drawable d = view.getDrawable() != null ? view.getDrawable() : view.getBackground();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).start();
        }
    }
}
