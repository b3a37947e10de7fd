/*
 * Sends play, payment and event statistics to Umeng, naming each chapter or story node through the
 * shared static levelIdMap. signIn fills that map and signs the guest id in, so it must run first;
 * before it, every lookup yields null and built names start with the text "null". Level start and
 * finish names are built in two reused static StringBuilders as level name, a hyphen and the
 * message id. Failure, death, replay-count and cancelled-payment events use the same lookup.
 */
package com.branetix.extramessage.bili.manager;

import android.content.Context;

import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.util.DeviceUtil;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

/**
 * function: Umeng统计管理
 */

public enum UmengManager {

    INSTANCE;

    /**
     * Keys are chapter ids such as "1.1" and the numeric ids listed in signIn, each named as a
     * death node of chapter 1 or 2. Chapters "3" to "5" have no entry, so their names begin with
     * "null".
     */
    private final static HashMap<String, String> levelIdMap = new HashMap<>();
    private final static StringBuilder startBuilder = new StringBuilder();
    private final static StringBuilder finishBuilder = new StringBuilder();


    /**
     * 模拟用户登陆状态，采用匿名登录ID:guestID
     */
    public void signIn() {
        // Calling signIn again rewrites the same pairs, so repeated sign-ins leave the map
        // unchanged.
        levelIdMap.put("1","S1");
        levelIdMap.put("2","S2");
        levelIdMap.put("1.1","E1");
        levelIdMap.put("2.1","E2");
        levelIdMap.put("289","S1_DEAD_289");
        levelIdMap.put("447","S1_DEAD_447");
        levelIdMap.put("600","S1_DEAD_600");
        levelIdMap.put("717","S1_DEAD_717");
        levelIdMap.put("784","S1_DEAD_784");
        levelIdMap.put("857","S1_DEAD_857");
        levelIdMap.put("946","S1_DEAD_946");
        levelIdMap.put("387","S2_DEAD_387");
        levelIdMap.put("573","S2_DEAD_573");
        levelIdMap.put("913","S2_DEAD_913");
        levelIdMap.put("979","S2_DEAD_979");
        levelIdMap.put("1060","S2_DEAD_1060");
        levelIdMap.put("1300","S2_DEAD_1300");
        levelIdMap.put("1445","S2_DEAD_1445");
        levelIdMap.put("1555","S2_DEAD_1555");

        UMGameAgent.onProfileSignIn(DeviceUtil.getGuestIdentification());
    }

    /**
     * 取消用户登陆
     */
    public void signOut() {
        UMGameAgent.onProfileSignOff();
    }

    /**
     * 计算由start(String level)开始，到以finish(String level)或者failed(String level)结束的时长。
     *
     * @param stroyid
     * @param messageId
     */
    public void startLevel(String stroyid, String messageId) {
        if (startBuilder == null) {
            return;
        }
        // Clearing first keeps text from the previous call out of the new name. For example, story
        // "2" and message "105" then give "S2-105".
        startBuilder.delete(0, startBuilder.length());
        if (StringUtil.checkNoEmptyStrs(stroyid, messageId)) {
            startBuilder.append(levelIdMap.get(stroyid)).append("-").append(messageId);
            UMGameAgent.startLevel(startBuilder.toString());
            Logger.getInstance().info("UmengManager", "开始" + startBuilder.toString());
        }
    }

    /**
     * 当关卡失败后调用。
     *
     * @param stroyid
     * @param messageId
     */
    public void failedLevel(String stroyid, String messageId) {
        if (StringUtil.checkNoEmptyStrs(stroyid, messageId)) {
            // Uses the same format as startLevel, built by concatenation instead of a shared
            // builder.
            String failedId = levelIdMap.get(stroyid) + "-" + messageId;
            UMGameAgent.failLevel(failedId);
            Logger.getInstance().info("UmengManager", "失败" + failedId);
        }
    }

    /**
     * 当关卡完成后调用。
     *
     * @param stroyid
     * @param messageId
     */
    public void finishLevel(String stroyid, String messageId) {
        if (finishBuilder == null) {
            return;
        }
        finishBuilder.delete(0, finishBuilder.length());
        if (StringUtil.checkNoEmptyStrs(stroyid, messageId)) {
            finishBuilder.append(levelIdMap.get(stroyid)).append("-").append(messageId);
            UMGameAgent.finishLevel(finishBuilder.toString());
            Logger.getInstance().info("UmengManager", "结束" + finishBuilder.toString());
        }
    }

    /**
     * 购买情况--购买成功的统计
     *
     * @param price
     * @param storyId
     * @param payType
     */
    public void pay(String price, String storyId, int payType) {
        try {
            // A non-numeric or null price throws NumberFormatException, which the catch below
            // logs, so no payment is recorded.
            int realPrice = Integer.parseInt(price);
            String product = levelIdMap.get(storyId);
            // The parsed price fills both price arguments, with a count of 1. A payType of 64
            // sends 22 as the last argument, and any other value sends 21.
            UMGameAgent.pay(realPrice, product, 1, realPrice, payType == 64 ? 22 : 21);
            Logger.getInstance().info("UmengManager", "buy_success:   price   >>>  " + price + "  product  >>  " + product + "   payType  >>  " + payType);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error(e);
        }

    }

    /**
     * 死亡节点统计
     *
     * @param stroyid
     */
    public void dead(Context context, String stroyid) {
        if (!StringUtil.noEmpty(stroyid)) {
            return;
        }

        // The id may be a chapter id or one of the numeric node ids from signIn; for example,
        // "447" sends the event S1_DEAD_447. An id with no name sends nothing.
        String id = levelIdMap.get(stroyid);
        if (!StringUtil.noEmpty(id)) {
            return;
        }

        MobclickAgent.onEvent(context, id);
        Logger.getInstance().info("UmengManager", "死亡节点  >>  " + id);
    }

    public void ng(String storyid,int ng) {
        if (!StringUtil.noEmpty(storyid) || ng <= 0){
            return;
        }

        // Counts above 10 get a "P" suffix. For example, story "2" with ng 12 gives S2_NG_12P,
        // while ng 3 gives S2_NG_3.
        String num = ng>10?(String.valueOf(ng)+"P"):(String.valueOf(ng));

        String key = levelIdMap.get(storyid) + "_NG_" + num;
        MobclickAgent.onEvent(EXmsgApp.getContext(),key);
        Logger.getInstance().info("UmengManager","周目统计  >>>  " + key);

    }

    /**
     * 根据StroyId获取Umeng内的levelId
     *
     * @return
     */
    public String getUmengLevelIDByStoryId(String stroyid) {
        // Null before signIn or for ids with no name.
        return levelIdMap.get(stroyid);
    }


    /**
     * 取消支付
     * @param storyId
     * @param payFrom
     */
    public void cancelPay(String storyId, int payFrom) {
        if (StringUtil.checkNoEmptyStrs(storyId)){
            // A payFrom of 68 appends "ali" and any other value appends "wechat", directly after
            // the level name. For example, story "1" with 68 gives cancel_pay_S1ali.
            String key = "cancel_pay_" + levelIdMap.get(storyId) + (payFrom == 68 ? "ali" : "wechat");
            MobclickAgent.onEvent(EXmsgApp.getContext(),key);
            Logger.getInstance().info("UmengManager","取消付款  >>>  " + key);
        }
    }
}
