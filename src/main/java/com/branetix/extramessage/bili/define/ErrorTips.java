/*
 * Turns numeric error codes into Chinese message text and shows error toasts. getErrorMessage is a
 * single switch that overwrites a default with the message for a known code. showErrorToast passes
 * the code to StringUtil.formatExceptionTips and shows the result as a short toast, without
 * calling getErrorMessage itself.
 */
package com.branetix.extramessage.bili.define;

import android.support.annotation.UiThread;

import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;

/**
 * @Description : 错误码转中文文本
 */
public class ErrorTips {

    public static String getErrorMessage(int errorCode) {
        // This is the default for codes with no case: the decimal form of the code. For example,
        // 12345 gives "12345" and -1 gives "-1", so the method never returns null or an empty
        // string.
        String message = String.valueOf(errorCode);
        // Cases are grouped mostly by leading digits in line with their messages: 20xxx for
        // accounts and sign-in, 30xxx posts, 40xxx comments, 50xxx users, 60xxx 次元, 70xxx files,
        // 80xxx following and blocking, 90xxx group chats and 100xxx activities. Each assignment
        // ends in break, so exactly one message is chosen.
        switch (errorCode) {
            case 1:
                message = "内存溢出，请重试";
                break;
            case 2004:
                message = "缺少参数";
                break;
            case 2003:
                message = "系统繁忙";
                break;
            // Empty case labels fall through, so 2002 and 10002 both yield "系统错误"; 30008/30009 and
            // 30010/30012 below work the same way.
            case 2002:
            case 10002:
                message = "系统错误";
                break;
            case 2001:
                message = "未知错误";
                break;
            case 1001:
                message = "Access Token 错误";
                break;
            case 20001:
                message = "邮箱已被使用";
                break;
            case 20002:
                message = "无效的邮箱";
                break;
            case 20003:
                message = "无效的密码";
                break;
            case 20004:
                message = "昵称已被使用";
                break;
            case 20005:
                message = "无效的昵称";
                break;
            case 20006:
                message = "手机号码已被使用";
                break;
            case 20008:
                message = "验证码错误";
                break;
            case 20101:
                message = "邮箱不存在";
                break;
            case 20102:
                message = "昵称不存在";
                break;
            case 20103:
                message = "账户或者密码错误";
                break;
            case 20104:
                message = "密码错误";
                break;
            case 20105:
                message = "主人，您的手机还没有注册哦~";
                break;
            case 20201:
                message = "错误的认证";
                break;
            case 20301:
                message = "打开方式不对？吃个泡面再试试(非法的微博token)";
                break;
            case 20401:
                message = "打开方式不对？吃个泡面再试试(非法的QQ token)";
                break;
            case 20501:
                message = "打开方式不对？吃个泡面再试试(微信token非法)";
                break;
            case 30001:
                message = "帖子不存在";
                break;
            case 30002:
                message = "不是你的帖子";
                break;
            // 30003 and 60001 return the same text through separate cases, so changing one does
            // not change the other.
            case 30003:
                message = "次元不存在";
                break;
            case 30004:
                message = "标示太长";
                break;
            case 30005:
                message = "错误标示";
                break;
            case 30006:
                message = "帖子内容过长";
                break;
            case 30007:
                message = "帖子标题过长";
                break;
            case 30008:
            case 30009:
                message = "帖子内容包含敏感内容";
                break;
            // 30011 sits between the two shared codes with its own text, so the shared pair is not
            // a contiguous range.
            case 30010:
            case 30012:
                message = "链接好像没开放喔，请联系次元酱";
                break;
            case 30011:
                message = "每个次元最多置顶3张帖子";
                break;
            case 30013:
                message = "资源非法";
                break;
            case 40001:
                message = "评论不存在";
                break;
            case 40002:
                message = "不是你的评论";
                break;
            case 40003:
                message = "不能回复自己的评论";
                break;
            case 40004:
                message = "评论不合法";
                break;
            case 40005:
                message = "评论标识过长";
                break;
            case 40006:
                message = "评论标识不是JSON格式";
                break;
            case 50001:
                message = "用户不存在";
                break;
            case 50002:
                message = "用户被冻结";
                break;
            case 60001:
                message = "次元不存在";
                break;
            case 60002:
                message = "(´Д｀)新建次元非法";
                break;
            case 60004:
                message = "哎呀，该次元已被抢注";
                break;
            case 60005:
                message = "每个人只能创建10个次元哦~";
                break;
            case 60006:
                message = "你不是该次元的领主";
                break;
            case 60007:
                message = "只有次元成员才能查看内容哦";
                break;
            case 70001:
                message = "文件大小超过范围";
                break;
            case 70002:
                message = "错误的文件类型";
                break;
            case 80001:
                message = "关注太多用户";
                break;
            case 80002:
                message = "你已经被拉黑了ಥ_ಥ";
                break;
            case 80003:
                message = "你已经将该用户加入黑名单";
                break;
            case 80004:
                message = "0_0拉黑人数已达上限";
                break;
            case 80005:
                message = "不能拉黑自己哦~";
                break;
            case 90002:
                message = "你不能踢出自己";
                break;
            case 90003:
                message = "群聊人数已满";
                break;
            case 90004:
                message = "群聊不存在";
                break;
            case 90005:
                message = "你已被踢出群聊，不可以再加入哦~";
                break;
            case 100001:
                message = "活动不存在";
                break;
            case 100002:
                message = "活动已开始";
                break;
            case 100003:
                message = "活动已取消";
                break;
            // Case order does not affect matching, so these two codes, listed out of numeric
            // order, behave like any other. A new code must not repeat an existing label, because
            // duplicate case labels fail to compile.
            case 50101:
                message = "签名不合法";
                break;
            case 10109:
                message = "设备无法登录，请联系次元酱~";
                break;
        }

        return message;
    }

    /**
     * Lint checks this annotation at build time, not at run time. Since the method shows a toast,
     * callers off the main thread need to post to it before calling.
     */
    @UiThread
    public static void showErrorToast(int errorCode) {
        // The toast text is whatever StringUtil.formatExceptionTips returns for the same code.
        ToastUtil.showToastShort(StringUtil.formatExceptionTips(errorCode));
    }
}
