/*
 * Bottom sheet for paying for a story with WeChat, QQ or Alipay. Clicking a method row stores its
 * code in payType and restyles the three rows. The confirm button then either hands off to the
 * static PayActionListener or calls EXMPayManager, with this popup as the result listener. On
 * success it reports the purchase to Umeng and TapDB, posts EventBus events so other screens
 * refresh, dismisses itself and opens PopupFeedback. On failure it posts a game-state refresh and
 * shows the error in a dialog. requestPay and the result callbacks share payType, gameState and
 * amount, and requestPay dereferences gameState.
 */
package com.branetix.extramessage.bili.widget.popup;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.busevents.CallContinueMessageEvent;
import com.branetix.extramessage.bili.busevents.CallToRefreshAvatarEvent;
import com.branetix.extramessage.bili.busevents.CallToRefreshGameStateEvent;
import com.branetix.extramessage.bili.define.CoverResources;
import com.branetix.extramessage.bili.helper.MaterialDialog;
import com.branetix.extramessage.bili.manager.TapDBManager;
import com.branetix.extramessage.bili.manager.UmengManager;
import com.branetix.extramessage.bili.model.GameStateInfo;
import com.branetix.extramessage.bili.pay.EXMPayManager;
import com.branetix.extramessage.bili.util.ActivityLauncher;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.widget.MaterialDesignDialogView;

import org.greenrobot.eventbus.EventBus;

import razerdp.basepopup.BasePopupWindow;

public class PopupBuyNew extends BasePopupWindow implements View.OnClickListener, EXMPayManager.PayResultListener {

    /**
     * Static, so every instance shares one listener and the latest setCallback call replaces it;
     * onClick uses it when state is 0.
     */
    public static PayActionListener callback = null;
    private PayViewHolder payViews;

    /**
     * Chooses what the confirm button does: 0 delegates to callback, and any other value starts a
     * payment through requestPay.
     */
    private int state;
    /**
     * Pay-method code set by selectPayType: 64 from the WeChat row, 76 from the QQ row, 68 from
     * the Alipay row. It is passed to EXMPayManager and to both analytics calls.
     */
    private int payType;
    private GameStateInfo gameState;
    /**
     * Price string set by requestPay and reused by onPaySuccess, which runs it through
     * Integer.parseInt, so it must stay numeric.
     */
    private String amount;

    protected PopupBuyNew() {
        super(null);
    }

    @Override
    protected Animation initShowAnimation() {
        // Slides the content from a 600 dp offset to 0 with a duration argument of 450; the exit
        // animation runs the same path in reverse.
        return getTranslateAnimation(UIHelper.dipToPx(600), 0, 450);
    }

    @Override
    protected Animation initExitAnimation() {
        return getTranslateAnimation(0, UIHelper.dipToPx(600), 450);
    }

    @Override
    public View getClickToDismissView() {
        // Hands the library the popup root as its click-to-dismiss view.
        return getPopupWindowView();
    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.popup_buy_new);
    }

    @Override
    public View initAnimaView() {
        // Only popup_content is animated, not the whole root.
        return findViewById(R.id.popup_content);
    }

    @Override
    public View getPopupWindowView() {
        return super.getPopupWindowView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_ticket_rule:
                ActivityLauncher.startToGiftCodeRuleActivity(getContext());
                break;
            case R.id.ll_pay_wechat:
                selectPayType(64);
                break;
            case R.id.ll_pay_qq:
                selectPayType(76);
                break;
            case R.id.ll_pay_ali:
                selectPayType(68);
                break;
            case R.id.pay_ok:
                if (state == 0) {
                    callback.onConfirm();
                } else {
                    requestPay();
                }
                break;
        }
    }

    /**
     * Each handled case sets all nine views, so the result never depends on the previous
     * selection. Any other code still updates payType but leaves the rows unchanged.
     */
    private void selectPayType(int type) {
        payType = type;
        switch (type) {
            case 64:
                payViews.aliText.setTextColor(UIHelper.getResourceColor(R.color.pay_select_color));
                payViews.qqText.setTextColor(UIHelper.getResourceColor(R.color.pay_select_color));
                payViews.aliIcon.setImageResource(R.drawable.ic_alipay_normal);
                payViews.qqIcon.setImageResource(R.drawable.ic_qqpay_normal);
                payViews.aliLayout.setBackgroundResource(R.drawable.pay_normal);
                payViews.qqLayout.setBackgroundResource(R.drawable.pay_normal);

                payViews.wechatText.setTextColor(Color.WHITE);
                payViews.wechatIcon.setImageResource(R.drawable.ic_wepay_selected);
                payViews.wechatLayout.setBackgroundResource(R.drawable.pay_selected);
                break;
            case 76:
                payViews.aliText.setTextColor(UIHelper.getResourceColor(R.color.pay_select_color));
                payViews.aliIcon.setImageResource(R.drawable.ic_alipay_normal);
                payViews.aliLayout.setBackgroundResource(R.drawable.pay_normal);
                payViews.wechatText.setTextColor(UIHelper.getResourceColor(R.color.pay_select_color));
                payViews.wechatIcon.setImageResource(R.drawable.ic_wepay_normal);
                payViews.wechatLayout.setBackgroundResource(R.drawable.pay_normal);

                payViews.qqText.setTextColor(Color.WHITE);
                payViews.qqIcon.setImageResource(R.drawable.ic_qqpay_selected);
                payViews.qqLayout.setBackgroundResource(R.drawable.pay_selected);
                break;
            case 68:
                payViews.wechatText.setTextColor(UIHelper.getResourceColor(R.color.pay_select_color));
                payViews.qqText.setTextColor(UIHelper.getResourceColor(R.color.pay_select_color));
                payViews.aliIcon.setImageResource(R.drawable.ic_alipay_selected);
                payViews.wechatLayout.setBackgroundResource(R.drawable.pay_normal);
                payViews.qqLayout.setBackgroundResource(R.drawable.pay_normal);

                payViews.aliText.setTextColor(Color.WHITE);
                payViews.wechatIcon.setImageResource(R.drawable.ic_wepay_normal);
                payViews.qqIcon.setImageResource(R.drawable.ic_qqpay_normal);
                payViews.aliLayout.setBackgroundResource(R.drawable.pay_selected);
                break;
        }
    }

    private void requestPay() {
        // The price is fixed here, so every purchase goes through with the same amount whatever
        // the story.
        amount = "12";
        // The resource code handed to the payment manager is built from the current story id and
        // the price.
        String resCode = CoverResources.buildCoverKey(gameState.getStoryid(), amount);
        // This popup is the PayResultListener, so the outcome comes back to onPaySuccess or
        // onPayFailure.
        EXMPayManager.INSTANCE.pay(getContext(), payType, resCode, this);
    }

    @Override
    public void onPaySuccess(String transId) {

        // Analytics run first, while gameState and amount still describe the purchase. With amount
        // "12", TapDB receives storyid + "-12", 12 * 100 = 1200, "CNY" and 12. The method label is
        // the WeChat string only when payType is 64, otherwise the Alipay string.
        UmengManager.INSTANCE.pay(amount, gameState.getStoryid(), payType);
        TapDBManager.INSTANCE.paySuccess(transId, gameState.getStoryid() + "-" + amount,
                Integer.parseInt(amount) * 100, "CNY", Integer.parseInt(amount),
                payType == 64 ? StringUtil.getResourceString(R.string.pay_wepay) : StringUtil.getResourceString(R.string.pay_alipay));

        // Stories "3", "4" and "5" also get a CallContinueMessageEvent; every story then gets the
        // two refresh events below.
        if (TextUtils.equals(gameState.getStoryid(), "3")) {
            EventBus.getDefault().post(new CallContinueMessageEvent());
        } else if (TextUtils.equals(gameState.getStoryid(), "4")) {
            EventBus.getDefault().post(new CallContinueMessageEvent());
        } else if (TextUtils.equals(gameState.getStoryid(), "5")) {
            EventBus.getDefault().post(new CallContinueMessageEvent());
        }
        EventBus.getDefault().post(new CallToRefreshGameStateEvent());
        EventBus.getDefault().post(new CallToRefreshAvatarEvent());
        // The purchase popup closes first, then the feedback popup opens on the same context.
        dismiss();
        PopupFeedback feedback = new PopupFeedback(getContext());
        feedback.showPopupWindow();
    }

    @Override
    public void onPayFailure(String errMsg) {

        // 刷新游戏状态
        EventBus.getDefault().post(new CallToRefreshGameStateEvent());
        // Both dialog buttons return true and take no other action; this buy popup is not
        // dismissed on failure.
        MaterialDialog.create(getContext(), StringUtil.getResourceString(R.string.dialog_tips), errMsg, 1, new MaterialDesignDialogView.DialogClickListener() {
            @Override
            public boolean onPositiveClick() {
                return true;
            }

            @Override
            public boolean onNegativeClick() {
                return true;
            }
        }).showSafely();
    }

    /**
     * Receives the confirm click when state is 0, in place of a payment request.
     */
    public interface PayActionListener {
        void onConfirm();
    }

    public static void setCallback(PayActionListener listener) {
        callback = listener;
    }

    /**
     * Holds the three pay-method rows, each an icon, a label and a background layout, which
     * selectPayType restyles together.
     */
    private static class PayViewHolder {
        ImageView wechatIcon;
        TextView wechatText;
        LinearLayout wechatLayout;
        ImageView qqIcon;
        TextView qqText;
        LinearLayout qqLayout;
        ImageView aliIcon;
        TextView aliText;
        LinearLayout aliLayout;
    }
}
