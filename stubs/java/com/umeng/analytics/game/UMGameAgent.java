// Stand-in for Umeng game analytics: records events in memory (with MobclickAgent's).
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent {
    /**
     * init and setScenarioType do nothing in this stub, while Umeng's set up game analytics; no
     * event here ever leaves the process.
     */
    public static void init(Context context) {
    }

    public static void setScenarioType(Context context, MobclickAgent.EScenarioType type) {
    }

    public static void onResume(Context context) {
        MobclickAgent.events.add("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        MobclickAgent.events.add("pause " + context.getClass().getSimpleName());
    }

    public static void onProfileSignIn(String userId) {
        MobclickAgent.events.add("signIn " + userId);
    }

    public static void onProfileSignOff() {
        MobclickAgent.events.add("signOff");
    }

    public static void startLevel(String level) {
        MobclickAgent.events.add("startLevel " + level);
    }

    public static void failLevel(String level) {
        MobclickAgent.events.add("failLevel " + level);
    }

    public static void finishLevel(String level) {
        MobclickAgent.events.add("finishLevel " + level);
    }

    public static void pay(double money, String item, int number, double price, int source) {
        MobclickAgent.events.add("pay " + money + " " + item + " " + number + " " + price + " " + source);
    }
}
