/*
 * Posts the WeChat and Weibo sign-in requests straight to the test server and checks the account
 * each one answers. The nickname sent becomes the profile's nickname, and the two services give
 * different accounts. A second WeChat sign-in with the same open id but a new token gives back the
 * first account.
 */
package com.branetix.extramessage.bili.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.branetix.extramessage.bili.HostTest;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.BaseRequestClient;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.model.LoginInfo;

import org.junit.Test;

/** The sign-in requests the screens don't reach here (WeChat, Weibo) against the stand-in server. */
public class SignInRequestsTest extends HostTest {
    /**
     * Blocks until the success callback stores the answer; a failure leaves the slot null, so the
     * wait times out and the test fails.
     */
    private LoginInfo send(BaseRequestClient request) {
        // A one-element array lets the anonymous listener set the result that the outer method
        // returns.
        final LoginInfo[] answer = new LoginInfo[1];
        request.setListener(new ResponseListener.SimpleResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                answer[0] = (LoginInfo) response.getData();
            }

            @Override
            public void onFailure(ApiResponse response) {
            }
        });
        request.post();
        host.waitUntil("the answer", () -> answer[0] != null, 10000);
        return answer[0];
    }

    @Test
    public void wechatAndWeiboSignInsAnswerTheAccountAndItsToken() {
        LoginInfo wechat = send(new WechatLoginRequest("wx-token", "wx-open-id", "微信玩家"));
        assertEquals("微信玩家", wechat.getAccount().getNickname());
        assertEquals("微信玩家", host.server.lastProfile(wechat.getAccess_token()).get("nickname"));

        LoginInfo weibo = send(new WeiboLoginRequest("wb-token", "wb-uid", "微博玩家"));
        assertEquals("微博玩家", host.server.lastProfile(weibo.getAccess_token()).get("nickname"));
        assertNotEquals(wechat.getAccount().getId(), weibo.getAccount().getId());

        LoginInfo again = send(new WechatLoginRequest("wx-token-2", "wx-open-id", "微信玩家"));
        assertEquals(wechat.getAccount().getId(), again.getAccount().getId());
    }
}
