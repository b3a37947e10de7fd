/*
 * Applies paired enter and exit animations to the activity transition just requested; each public
 * method picks one pair and hands it to transition. Call these right after startActivity or
 * finish, since overridePendingTransition only affects the transition that is pending.
 */
package com.branetix.extramessage.bili.util;

import android.app.Activity;
import android.content.Context;

import com.branetix.extramessage.bili.R;

/**
 * Window animations for opening and closing screens.
 */
public class SwitchActivityTransitionUtil {

    private static void transition(Context context, int enter, int exit) {
        // A context that is not an activity, such as the application context, turns every method
        // into a no-op.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enter, exit);
        }
    }

    public static void transitionHorizontalIn(Context context) {
        transition(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public static void transitionHorizontalOnFinish(Context context) {
        transition(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public static void transitionVerticalIn(Context context) {
        transition(context, R.anim.scale_in_center_with_alpha, R.anim.no_translate);
    }

    public static void transitionVerticalOnFinish(Context context) {
        transition(context, R.anim.no_translate, R.anim.scale_out_center_with_alpha);
    }

    /** The closing screen fades out. */
    public static void transitionByBye(Context context) {
        // An enter animation of 0 means the screen underneath gets no animation.
        transition(context, 0, R.anim.fade_out);
    }
}
