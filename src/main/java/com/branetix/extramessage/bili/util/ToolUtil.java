/*
 * Collects independent static helpers that mostly work through the application context held by
 * EXmsgApp. They cover collections, screen measures, choosing a splash image, system and browser
 * intents, analytics, device and app state, text wrapping and the clipboard. No method keeps
 * state. Screen metrics come from UIHelper, and copy feedback comes from ToastUtil.
 */
package com.branetix.extramessage.bili.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.model.SplashImage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Assorted helpers: lists, clipboard, system screens, analytics and device checks.
 */
public class ToolUtil {

    /** The game's own topic in the community app. */
    private static final int GAME_TOPIC_ID = 50194;

    public static boolean isListEmpty(Collection<?> list) {
        // Null is treated the same as an empty collection, so callers need no separate null check.
        return list == null || list.isEmpty();
    }

    public static int dp2px(float dp) {
        return UIHelper.dipToPx(dp);
    }

    public static int px2dp(float px) {
        // Divides by the screen density and adds 0.5 before truncating, which rounds to the
        // nearest whole number; for example, 50 px at density 3.0 gives 16.67 + 0.5, stored as 17.
        return (int) (px / EXmsgApp.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The images sorted so that the one closest to the screen's shape and size comes first. */
    public static List<SplashImage> sortImageByScreen(List<SplashImage> images) {
        // Passing null makes UIHelper measure through the application context.
        final int w = UIHelper.getScreenWidthPix(null);
        final int h = UIHelper.getScreenHeightPix(null);
        final float ratio = (float) w / h;
        // Sorts a copy, so the caller's list keeps its order.
        List<SplashImage> sorted = new ArrayList<>(images);
        Collections.sort(sorted, new Comparator<SplashImage>() {
            @Override
            public int compare(SplashImage a, SplashImage b) {
                // The main key is how far each image's width-to-height ratio is from the screen's.
                // On a 1080x1920 screen (ratio 0.5625), a 720x1280 image scores 0 and comes before
                // a 1080x2160 image, which scores 0.0625.
                int c = Float.compare(Math.abs((float) a.getImageWidth() / a.getImageHeight() - ratio),
                        Math.abs((float) b.getImageWidth() / b.getImageHeight() - ratio));
                // When the ratio distances are equal, the image whose width is closest to the
                // screen width comes first.
                return c != 0 ? c : Math.abs(a.getImageWidth() - w) - Math.abs(b.getImageWidth() - w);
            }
        });
        return sorted;
    }

    /** The system screen with this app's details and permissions. */
    public static Intent getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package scheme with the app's own package name opens this app's details page.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    public static void visitorUmengEventStatistics(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void umengErrorStatistics(Context context, Throwable e) {
        MobclickAgent.reportError(context, e);
    }

    /** Whether the app may draw over other apps. */
    public static boolean isFloatWindowOpAllowed(Context context) {
        // Before Android 6.0 there is no runtime overlay permission, so older systems are reported
        // as allowed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean isActivityDestroyed(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone. A
        // context that is not an activity counts as alive.
        return activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    /** The drawable with this name, or 0. */
    public static int getResourceIdByResourceName(String name) {
        Context context = EXmsgApp.getContext();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** 0 Huawei, 1 Xiaomi, 2 Meizu, 3 OPPO, 4 vivo, -1 any other maker. */
    public static int getManufacturerCode(String manufacturer) {
        // Matching ignores case and looks for substrings, and a null maker is treated as unknown.
        String m = manufacturer == null ? "" : manufacturer.toLowerCase();
        if (m.contains("huawei") || m.contains("honor")) {
            return 0;
        } else if (m.contains("xiaomi")) {
            return 1;
        } else if (m.contains("meizu")) {
            return 2;
        } else if (m.contains("oppo")) {
            return 3;
        } else if (m.contains("vivo")) {
            return 4;
        }
        return -1;
    }

    /** A meta-data value from the manifest's application element, or null. */
    public static String getAppMetaData(Context context, String key) {
        try {
            // The metaData bundle is filled in only when GET_META_DATA is passed. Any value type,
            // such as an integer, is returned through toString.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is reported the same way as a missing key.
            return null;
        }
    }

    /** Opens the game's topic for discussion. */
    public static void discussGame(Context context) {
        openCiyoWithTopicId(context, GAME_TOPIC_ID);
    }

    public static void openCiyoWithTopicId(Context context, int topicId) {
        // The topic id is added to a fixed topic address, which then opens in the browser.
        openUrlInBrowser(context, "http://www.ciyo.cn/topic/" + topicId);
    }

    public static void openUrlInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or the system rejects the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The view's text with line breaks put where the view would wrap it, so that lines fill the
     * width instead of breaking at word boundaries. Empty when the view has no width yet.
     */
    public static String autoSplitText(TextView tv) {
        String raw = tv.getText().toString();
        Paint paint = tv.getPaint();
        // The usable width leaves out the horizontal padding. Before layout, getWidth is 0, which
        // leads to the empty result.
        float width = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        if (width <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Carriage returns are dropped and each existing line is wrapped separately. split drops
        // empty trailing pieces, so a newline at the end of the text is lost.
        String[] lines = raw.replace("\r", "").split("\n");
        for (int i = 0; i < lines.length; i++) {
            float lineWidth = 0;
            for (char c : lines[i].toCharArray()) {
                // Each character is measured alone with the view's paint, and the widths are added
                // up. For example, with 100 px available and 30 px characters, the fourth
                // character would reach 120 px, so a break goes before it.
                float cw = paint.measureText(String.valueOf(c));
                // The lineWidth > 0 check puts a character wider than the whole line on a line of
                // its own, instead of first adding an empty line.
                if (lineWidth + cw > width && lineWidth > 0) {
                    sb.append('\n');
                    lineWidth = 0;
                }
                sb.append(c);
                lineWidth += cw;
            }
            // Lines are joined with a break, and none is added after the last one.
            if (i < lines.length - 1) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    /** Whether one of the app's activities is in the foreground. */
    public static boolean isTopApp(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                // Only the process named after the package is checked. Its importance must be
                // exactly foreground, so a visible app without focus counts as false.
                if (p.processName.equals(context.getPackageName())) {
                    return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) EXmsgApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is present but still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /** DialogActivityHelper's dialog type: 0 update, 1 float-window setting, -1 unknown. */
    public static int getTypeByActDialog(String type) {
        // The literal comes first in each comparison, so a null type gives -1 without throwing.
        if ("update".equals(type)) {
            return 0;
        }
        return "isFloatWindow".equals(type) ? 1 : -1;
    }

    public static String getClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        // A missing clip, an empty clip, or a first item with no text all give an empty string
        // instead of null.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static void copyToClipboard(String label, String text) {
        ClipboardManager cm = (ClipboardManager) EXmsgApp.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    public static void copyToClipboardAndToast(Context context, String text) {
        // The package name is used as the clip's label.
        copyToClipboard(context.getPackageName(), text);
        ToastUtil.showToastShort(R.string.action_copy_success);
    }
}
