/*
 * Shows a purchase popup that slides up from the bottom. The user picks a payment channel and one
 * of three package tiers. The popup then asks the server for a signed order, starts the SDK
 * payment with the returned trade number, and on success records the trade, updates local
 * authorization and notifies other screens through EventBus. The constructors build a PopupViews
 * holder from the inflated layout, send clicks from every selectable row to onClick, and preselect
 * the WECHATPAY channel and the MID tier. The state that ties the steps together is payMethod,
 * payAmount, extraPackage and the static gameStateInfo. Call updateGameState before the pay button
 * is used, because createOrder, handlePaySuccess and saveTradeRecord all read gameStateInfo
 * without a null check.
 */
package com.branetix.extramessage.bili.widget.popup;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obratix.android.callbacklistener.ObraTixError;
import com.haozhang.lib.SlantedTextView;
import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.busevents.CallContinueMessageEvent;
import com.branetix.extramessage.bili.busevents.CallToRefreshAvatarEvent;
import com.branetix.extramessage.bili.busevents.CallToRefreshGameStateEvent;
import com.branetix.extramessage.bili.busevents.CallToUnlockEvent;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.chat.ChatActivity;
import com.branetix.extramessage.bili.db.ChapterAuthUtils;
import com.branetix.extramessage.bili.db.DatabaseController;
import com.branetix.extramessage.bili.db.table.TradeTable;
import com.branetix.extramessage.bili.define.CoverResources;
import com.branetix.extramessage.bili.define.PrefsStore;
import com.branetix.extramessage.bili.helper.MaterialDialog;
import com.branetix.extramessage.bili.manager.BiliSdkManager;
import com.branetix.extramessage.bili.manager.GameManager;
import com.branetix.extramessage.bili.manager.GlideImageLoader;
import com.branetix.extramessage.bili.manager.TapDBManager;
import com.branetix.extramessage.bili.manager.UmengManager;
import com.branetix.extramessage.bili.manager.UnlockManager;
import com.branetix.extramessage.bili.model.GameStateInfo;
import com.branetix.extramessage.bili.module.view.FeedingView;
import com.branetix.extramessage.bili.pay.EXMPayManager;
import com.branetix.extramessage.bili.request.BilibiliSignPayRequest;
import com.branetix.extramessage.bili.util.FrameAnimation;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.MyUtil;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.util.UIHelper;
import com.branetix.extramessage.bili.widget.AnimaImageView;
import com.branetix.extramessage.bili.widget.MaterialDesignDialogView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import razerdp.basepopup.BasePopupWindow;

/**
 * 创建购买支付弹出窗
 */


public class PopupBuy extends BasePopupWindow implements View.OnClickListener, EXMPayManager.PayResultListener {

    /**
     * Slides the popup up from 600 dp below its resting place over 450 ms. initExitAnimation below
     * runs the same distance and duration in reverse, so the popup leaves along the path it came
     * in on.
     */
    @Override
    protected Animation initShowAnimation() {
        return getTranslateAnimation(UIHelper.dipToPx(600f),0, 450);
    }

    @Override
    protected Animation initExitAnimation() {
        return getTranslateAnimation(0,UIHelper.dipToPx(600f), 450);
    }


    /**
     * Tier codes passed to a() and matched only in its switch, so they only need to be distinct
     * from each other.
     */
    private static final int LOW = 0x00001;
    private static final int MID = 0x00002;
    private static final int HIGH = 0x00003;
    /**
     * Channel codes stored in payMethod and passed on to UmengManager.pay. handlePaySuccess
     * compares payMethod with the literal 64, which is the WECHATPAY value, so that literal and
     * this constant have to change together.
     */
    private static final int ALIPAY = 68;
    private static final int WECHATPAY = 64;
    private static final int QQPAY = 76;
    /**
     * Selects the second price table in onClick and the second default price. Only the
     * two-argument constructor sets it; the one-argument constructor leaves it false.
     */
    private boolean extraPackage = false;
    private PopupViews views;
    private int payMethod; //当前的支付方式
    /**
     * Holds integer text such as "12". handlePaySuccess passes it to Integer.parseInt, and
     * createOrder and saveTradeRecord combine it with the story id, so every value given to a()
     * must be a plain whole number.
     */
    private String payAmount; //当前的支付金额
    /**
     * Static, so it is shared by every PopupBuy instance. It is null until the first
     * updateGameState call, and each later popup sees the value from the most recent call.
     */
    private static GameStateInfo gameStateInfo;

    /**
     * 构造函数
     */
    public PopupBuy(Activity context) {
        // In this main-story form, extraPackage stays false, so the MID default of "12" matches
        // the normal price table in onClick. No ChatActivity callback is registered, and the
        // slanted tier labels keep the text from the layout.
        super(context);
        setDismissWhenTouchOuside(true);
        // views has to be built before setViewClickListener, d() and a() run, because all three
        // dereference its fields.
        views = new PopupViews(getPopupWindowView());
        setViewClickListener(this,views.aliLayout,views.wechatLayout,views.qqLayout,views.lowLayout,
                views.normalLayout,views.highLayout,views.payButton);
        //选择默认支付方式为微信支付
        d(WECHATPAY);
        //默认选中普通包裹
        a(MID, "12");
        createScaleAnimation();
    }


    /**
     * When extra is true, the default MID price becomes "6" instead of "12", onClick uses the
     * 3/6/12 price table, and the tier labels come from the pay_extra_* strings instead of the
     * pay_mian_* strings.
     */
    public PopupBuy(Activity context, boolean extra) {
        super(context);
        setDismissWhenTouchOuside(true);
        views = new PopupViews(getPopupWindowView());
        setViewClickListener(this,views.aliLayout,views.wechatLayout,views.qqLayout,views.lowLayout,
                views.normalLayout,views.highLayout,views.payButton);
        // Registers this instance so a later onPaid from ChatActivity runs createOrder with
        // whatever channel and tier are selected at that moment. The callback can only fire after
        // construction, so setting extraPackage on the next line still takes effect.
        registerChatCallbacks();
        this.extraPackage = extra;
        d(WECHATPAY);
        a(MID, extra ? "6" : "12");
        if (!extra) {
            views.lowSlant.setText(StringUtil.getResourceString(R.string.pay_mian_low));
            views.normalSlant.setText(StringUtil.getResourceString(R.string.pay_mian_normal));
            views.highSlant.setText(StringUtil.getResourceString(R.string.pay_mian_high));
        } else {
            views.lowSlant.setText(StringUtil.getResourceString(R.string.pay_extra_low));
            views.normalSlant.setText(StringUtil.getResourceString(R.string.pay_extra_normal));
            views.highSlant.setText(StringUtil.getResourceString(R.string.pay_extra_high));
        }
        //动画效果
        createScaleAnimation();
    }

    /**
     * Hands the whole popup root to the base class as the click-to-dismiss view, together with the
     * outside-touch dismissal enabled in the constructors.
     */
    @Override
    public View getClickToDismissView() {
        return getPopupWindowView();
    }

    @Override
    public View onCreatePopupView() {
        // Inflates popup_buy_black. PopupViews finds all its ids in this layout and casts each one
        // to a fixed widget type.
        return createPopupById(R.layout.popup_buy_black);
    }

    @Override
    public View initAnimaView() {
        // popup_content is the view that the show and exit translations move; it is the same id
        // that PopupViews stores as contentLayout.
        return findViewById(R.id.popup_content);
    }

    /**
     * Scales from 0 to full size around the view's centre over 1000 ms, with timing reshaped by
     * ElasticInterpolator. Each call returns a new instance, so views animated one after another
     * never share an Animation object.
     */
    private ScaleAnimation createScaleAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setInterpolator(new ElasticInterpolator());
        return scaleAnimation;
    }


    /**
     * Any running animation is cleared first, so tapping a tier repeatedly restarts the pop effect
     * instead of stacking animations. A null view is ignored.
     */
    private void startViewAnimation(View view) {
        if (view != null) {
            if (view.getAnimation() != null) {
                view.clearAnimation();
            }
            view.startAnimation(createScaleAnimation());
        }
    }

    //插值器
    private static final class ElasticInterpolator extends LinearInterpolator {

        /**
         * Length of one oscillation, as a fraction of the animation's progress. With 0.4 the sine
         * completes a full cycle every 0.4 of input.
         */
        final float period;

        public ElasticInterpolator() {
            this.period = 0.4f;
        }

        /**
         * A sine wave damped by 2^(-10·input) and shifted up by 1. Traced values: input 0 gives
         * sin(-π)+1 = 1.0, input 0.1 gives 0.5·sin(-π/2)+1 = 0.5, input 0.2 gives 1.0, input 0.3
         * gives 0.125·1+1 = 1.125, and input 1 gives 1.0. The scale therefore jumps, dips,
         * overshoots and settles at full size.
         */
        @Override
        public float getInterpolation(float input) {
            return (float) (Math.pow(2.0, -10 * input) *
                    Math.sin((input - period / 2) * (2 * Math.PI) / period) + 1.0);
        }

    }

    /**
     * Stores info in the static gameStateInfo, fills the title, the tier descriptions and the
     * avatar previews for the story id, and then shows the popup. This is the entry point that
     * makes the later payment steps usable.
     */
    public void updateGameState(@NonNull GameStateInfo info) {
        //一些,状态判别
        if (info == null) return;
        // Set only for story ids "1.1" and "2.1". It replaces the high-tier description after the
        // title branch has run.
        boolean isSecondSeries = false;
        gameStateInfo = info;
        String storyWarning = info.getStoryid();
        // Only id "1" rewrites the low and normal descriptions. For the other ids those views keep
        // the layout text or text left by an earlier call on the same instance, and an unlisted id
        // leaves the title unchanged as well.
        if (TextUtils.equals(storyWarning, "1")) {
            views.title.setText(R.string.pay_chapter1);
            views.lowDesc.setText("");
            views.normalDesc.setText("剧情免费、头像挂饰、头像");
            views.highDesc.setText("剧情免费、头像挂饰、头像、动态图鉴");
        } else if (TextUtils.equals(storyWarning, "2")) {
            views.title.setText(R.string.pay_chapter2);
        } else if (TextUtils.equals(storyWarning, "1.1")) {
            isSecondSeries = true;
            views.title.setText(R.string.pay_chapter1_1);
        } else if (TextUtils.equals(storyWarning, "2.1")) {
            isSecondSeries = true;
            views.title.setText(R.string.pay_chapter2_1);
        } else if (TextUtils.equals(storyWarning, "3")) {
            views.title.setText(R.string.pay_chapter3);
        } else if (TextUtils.equals(storyWarning, "4")) {
            views.title.setText(R.string.pay_chapter4);
        } else if (TextUtils.equals(storyWarning, "5")) {
            views.title.setText(R.string.pay_chapter5);
        }
        if (isSecondSeries) {
            views.highDesc.setText("解锁剧情、头像挂饰、头像、动态图鉴、礼品码×4");
        }
        //默认头像名称
        if (gameStateInfo != null) {
            String midAvatar = "";
            String highAvatar = "";
            int avatarIndex = 0;
            // Maps the story id to an index and then the index to the mid and high avatar names.
            // For example, "3" gives 4, which gives s3_1 and s3_2. "1.1" keeps the starting 0,
            // which gives e1_1 and e1_2. An unlisted id gives -1, which leaves both names empty.
            switch (storyWarning) {
                case "1":
                    avatarIndex = 2;
                    break;
                case "2":
                    avatarIndex = 3;
                    break;
                case "3":
                    avatarIndex = 4;
                    break;
                case "4":
                    avatarIndex = 5;
                    break;
                case "5":
                    avatarIndex = 6;
                    break;
                case "1.1":
                    break;
                case "2.1":
                    avatarIndex = 1;
                    break;
                default:
                    avatarIndex = -1;
                    break;
            }
            switch (avatarIndex) {
                case 0:
                    midAvatar = "e1_1";
                    highAvatar = "e1_2";
                    break;
                case 1:
                    midAvatar = "e2_1";
                    highAvatar = "e2_2";
                    break;
                case 2:
                    midAvatar = "s1_1";
                    highAvatar = "s1_2";
                    break;
                case 3:
                    midAvatar = "s2_1";
                    highAvatar = "s2_2";
                    break;
                case 4:
                    midAvatar = "s3_1";
                    highAvatar = "s3_2";
                    break;
                case 5:
                    midAvatar = "s4_1";
                    highAvatar = "s4_2";
                    break;
                case 6:
                    midAvatar = "s5_1";
                    highAvatar = "s5_2";
                    break;
                default:
                    break;
            }
            // The low tier always previews the DEFAULT avatar; only the mid and high tiers depend
            // on the story id.
            GlideImageLoader.getInstance().displayFileImage(CoverResources.getAvatarResId("DEFAULT"), views.lowCombo);
            GlideImageLoader.getInstance().displayFileImage(CoverResources.getAvatarResId(midAvatar), views.normalCombo);
            GlideImageLoader.getInstance().displayFileImage(CoverResources.getAvatarResId(highAvatar), views.highCombo);
            //帧动画
            views.pendantNormal.setBackgroundResource(R.drawable.pendant_t1_s1_01);
            // The high-tier pendant gets a frame animation built from the frame list that
            // MyUtil.getResFromT2S1 returns. Just above, the normal-tier pendant gets a single
            // fixed frame as its background.
            FrameAnimation animation = new FrameAnimation(views.pendantHigh, MyUtil.getResFromT2S1(getContext()), 500, true);
            animation.setAnimationListener(new FrameAnimation.AnimationListener() {
                @Override
                public void onAnimationStart() {
                }

                @Override
                public void onAnimationEnd() {
                }

                @Override
                public void onAnimationRepeat() {
                }
            });
        }
        // Runs after every view has been filled, so the popup opens already showing this story's
        // title and previews.
        showPopupWindow();
    }


    /**
     * The three channel rows only change payMethod. The tier rows set payAmount from the price
     * table for the current mode (6/12/30 normally, 3/6/12 with extraPackage) and play the pop
     * animation. The pay button starts createOrder. Any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pay_wechat:
                d(WECHATPAY);
                break;
            case R.id.ll_pay_qq:
                d(QQPAY);
                break;
            case R.id.ll_pay_ali:
                d(ALIPAY);
                break;
            case R.id.ll_pay_low:
                if (!extraPackage) {
                    //剧情
                    a(LOW, "6");
                } else {
                    //额外包裹
                    a(LOW, "3");
                }
                // The low tier animates only its avatar image, while the mid and high tiers
                // animate their whole combo containers.
                startViewAnimation(views.lowCombo);
                break;
            case R.id.ll_pay_normal:
                if (!extraPackage) {
                    a(MID, "12");
                } else {
                    a(MID, "6");
                }
                startViewAnimation(views.comboNormalLayout);
                break;
            case R.id.ll_pay_high:
                if (!extraPackage) {
                    a(HIGH, "30");
                } else {
                    a(HIGH, "12");
                }
                startViewAnimation(views.comboHighLayout);
                break;
            case R.id.pay_ok:
                createOrder();
                break;
        }
    }

    /**
     * Stores the channel code and then restyles all three channel rows. The chosen row gets white
     * text and the pay_selected background; the other two get the pay_noselect_bg_color text and
     * the pay_normal background. Every branch sets the same *_selected icons, so selection shows
     * only through text colour and background. A code not listed here still changes payMethod but
     * leaves the rows as they were.
     */
    private void d(int payStyle) {
        payMethod = payStyle;
        switch (payStyle) {
            case WECHATPAY:
                views.aliText.setTextColor(UIHelper.getResourceColor(R.color.pay_noselect_bg_color));
                views.qqText.setTextColor(UIHelper.getResourceColor(R.color.pay_noselect_bg_color));
                views.aliIcon.setImageResource(R.drawable.ic_alipay_selected);
                views.qqIcon.setImageResource(R.drawable.ic_qqpay_selected);
                views.aliLayout.setBackgroundResource(R.drawable.pay_normal);
                views.qqLayout.setBackgroundResource(R.drawable.pay_normal);
                views.wechatText.setTextColor(Color.WHITE);
                views.wechatIcon.setImageResource(R.drawable.ic_wepay_selected);
                views.wechatLayout.setBackgroundResource(R.drawable.pay_selected);
                break;
            case ALIPAY:
                views.wechatText.setTextColor(UIHelper.getResourceColor(R.color.pay_noselect_bg_color));
                views.qqText.setTextColor(UIHelper.getResourceColor(R.color.pay_noselect_bg_color));
                views.aliIcon.setImageResource(R.drawable.ic_alipay_selected);
                views.wechatLayout.setBackgroundResource(R.drawable.pay_normal);
                views.qqLayout.setBackgroundResource(R.drawable.pay_normal);
                views.aliText.setTextColor(Color.WHITE);
                views.wechatIcon.setImageResource(R.drawable.ic_wepay_selected);
                views.qqIcon.setImageResource(R.drawable.ic_qqpay_selected);
                views.aliLayout.setBackgroundResource(R.drawable.pay_selected);
                break;
            case QQPAY:
                views.aliText.setTextColor(UIHelper.getResourceColor(R.color.pay_noselect_bg_color));
                views.aliIcon.setImageResource(R.drawable.ic_alipay_selected);
                views.aliLayout.setBackgroundResource(R.drawable.pay_normal);
                views.wechatText.setTextColor(UIHelper.getResourceColor(R.color.pay_noselect_bg_color));
                views.wechatIcon.setImageResource(R.drawable.ic_wepay_selected);
                views.wechatLayout.setBackgroundResource(R.drawable.pay_normal);
                views.qqText.setTextColor(Color.WHITE);
                views.qqIcon.setImageResource(R.drawable.ic_qqpay_selected);
                views.qqLayout.setBackgroundResource(R.drawable.pay_selected);
                break;
        }
    }


    private void a(int type, String amount) {
        payAmount = amount; //传入支付价格信息
        switch (type) {
            case LOW:
                views.line1.setVisibility(View.VISIBLE);
                views.line1Alt.setVisibility(View.GONE);
                views.line2.setVisibility(View.VISIBLE);
                views.line2Alt.setVisibility(View.GONE);
                views.line3.setVisibility(View.GONE);
                views.line3Alt.setVisibility(View.VISIBLE);
                views.line4.setVisibility(View.GONE);
                views.line4Alt.setVisibility(View.VISIBLE);
                views.lowLayout.setBackgroundColor(UIHelper.getResourceColor(R.color.ui_popupbuy_select_bg));
                views.normalLayout.setBackground(null);
                views.highLayout.setBackground(null);
                break;
            case MID:
                views.line1.setVisibility(View.GONE);
                views.line1Alt.setVisibility(View.VISIBLE);
                views.line2.setVisibility(View.VISIBLE);
                views.line2Alt.setVisibility(View.GONE);
                views.line3.setVisibility(View.VISIBLE);
                views.line3Alt.setVisibility(View.GONE);
                views.line4.setVisibility(View.GONE);
                views.line4Alt.setVisibility(View.VISIBLE);
                views.lowLayout.setBackground(null);
                views.normalLayout.setBackgroundColor(UIHelper.getResourceColor(R.color.ui_popupbuy_select_bg));
                views.highLayout.setBackground(null);
                break;
            case HIGH:
                views.line1.setVisibility(View.GONE);
                views.line1Alt.setVisibility(View.VISIBLE);
                views.line2.setVisibility(View.GONE);
                views.line2Alt.setVisibility(View.VISIBLE);
                views.line3.setVisibility(View.VISIBLE);
                views.line3Alt.setVisibility(View.GONE);
                views.line4.setVisibility(View.VISIBLE);
                views.line4Alt.setVisibility(View.GONE);
                views.lowLayout.setBackground(null);
                views.normalLayout.setBackground(null);
                views.highLayout.setBackgroundColor(UIHelper.getResourceColor(R.color.ui_popupbuy_select_bg));
                break;
        }
    }

    /**
     * Builds the product key from the story id and the selected amount and posts a sign-pay
     * request. On success it reads trade_no from the raw response body and passes the amount, the
     * current title text and that trade number to BiliSdkManager.payByString. A false result or a
     * failed request shows a toast and leaves the popup open.
     */
    private void createOrder() {
        //商品id
        final String productid = CoverResources.buildCoverKey(gameStateInfo.getStoryid(), payAmount);
        BilibiliSignPayRequest request = new BilibiliSignPayRequest(productid);
        request.setListener(new ResponseListener.SimpleResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (views.title != null) {
                    // The response data is cast to Boolean, so this request's listener expects a
                    // Boolean there. True means the server created the order.
                    if ((Boolean) response.getData()) {
                        //服务器充值订单生成成功
                        final String buyTitle = views.title.getText().toString();
                        try {
                            JSONObject result = new JSONObject(response.getRawBody());
                            // getString throws JSONException when trade_no is missing. The catch
                            // below only prints the stack trace, so in that case no toast is
                            // shown.
                            String orderNo = result.getString("trade_no");
                            if (StringUtil.noEmpty(orderNo)) {
                                // 发起BiligameSDK支付流程
                                BiliSdkManager.payByString(payAmount, buyTitle, orderNo, new PayCallback() {
                                    @Override
                                    public void onPayError(String s, ObraTixError obraTixError) {
                                        // A payment error is only logged. The popup stays open and
                                        // onPayFailure's dialog is not shown.
                                        Logger.ds("" + s + "\n" +
                                                "errorCode: " + obraTixError.getErrorCode() + "\n" +
                                                "error: " + obraTixError.getErrorMessage());
                                    }

                                    @Override
                                    public void onPayComplete(final String orderid, String currency) {
                                        Logger.ds("" + orderid);
                                        // runOnUiThread puts handlePaySuccess on the main thread
                                        // whatever thread delivers onPayComplete, because it
                                        // touches views, dismisses the popup and creates a dialog.
                                        getContext().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //支付成功
                                                handlePaySuccess(orderid);
                                            }
                                        });
                                    }
                                });
                            } else {
                                ToastUtil.showToastShort("生成服务器订单号失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showToastShort("生成服务器订单失败!");
                    }
                }
            }

            @Override
            public void onFailure(ApiResponse response) {
                ToastUtil.showToastShort("生成服务器订单失败");
            }
        });
        // Sent only after the listener is attached, so the response cannot arrive before there is
        // a handler for it.
        request.post();
    }

    @Override
    public void onPaySuccess(String orderId) {
        handlePaySuccess(orderId);
    }

    /**
     * Order of steps: analytics, saving the trade and authorization, refreshing the ranking icon,
     * story continuation events, game-state and avatar refresh events, dismissing the popup, and
     * finally a dialog whose positive button opens FeedingView with this order id and amount.
     */
    private void handlePaySuccess(final String orderid) {
        //友盟统计
        UmengManager.INSTANCE.pay(payAmount, gameStateInfo.getStoryid(), payMethod);
        // With payAmount "12" and story id "3", this reports product "312", 1200 (the amount ×
        // 100) and 12. The label is the pay_wepay string only when payMethod is 64; every other
        // channel, QQPAY included, is reported with the pay_alipay string. A non-integer payAmount
        // makes parseInt throw NumberFormatException before anything is saved.
        TapDBManager.INSTANCE.paySuccess(orderid,
                gameStateInfo.getStoryid() + "" + payAmount,
                Integer.parseInt(payAmount) * 100,
                "",
                Integer.parseInt(payAmount),
                payMethod == 64 ? StringUtil.getResourceString(R.string.pay_wepay) :
                        StringUtil.getResourceString(R.string.pay_alipay));
        //保存订单记录
        saveTradeRecord();
        //刷新排行榜
        MyUtil.refreshRankingIcon();
        //剧情继续
        if (TextUtils.equals(gameStateInfo.getStoryid(), "3")) {
            // Only story ids "3", "4" and "5" post CallContinueMessageEvent. The ids "1", "2",
            // "1.1" and "2.1" get only the two refresh events below.
            EventBus.getDefault().post(new CallContinueMessageEvent());
        } else if (TextUtils.equals(gameStateInfo.getStoryid(), "4")) {
            EventBus.getDefault().post(new CallContinueMessageEvent());
        } else if (TextUtils.equals(gameStateInfo.getStoryid(), "5")) {
            EventBus.getDefault().post(new CallContinueMessageEvent());
        }
        // Posted for every story id, after saveTradeRecord has run.
        EventBus.getDefault().post(new CallToRefreshGameStateEvent());
        EventBus.getDefault().post(new CallToRefreshAvatarEvent()); //刷新头像
        Logger.ds("");
        // The popup closes before the dialog is created. The dialog and FeedingView use
        // getContext(), the host Activity, rather than the popup.
        dismiss();
        Logger.ds("orderid: " + orderid);
        MaterialDialog.create(getContext(), null, "",
                1, new MaterialDesignDialogView.DialogPositiveListener() {
                    @Override
                    public boolean onPositiveClick() {
                        FeedingView view = new FeedingView(getContext(), orderid, payAmount);
                        view.showPopupWindow();
                        return true;
                    }
                }).showSafely();
    }

    /**
     * Builds the same product key as createOrder from the story id and payAmount. It writes a
     * TradeTable row with the current time, that key, the feed name and the value from
     * ChapterAuthUtils.auth(), then grants local authorization for the key through authGame and
     * stores the feed name under "feed_icon" in PrefsStore.
     */
    private void saveTradeRecord() {
        final String productID = CoverResources.buildCoverKey(gameStateInfo.getStoryid(), payAmount);
        //购买记录
        TradeTable table = new TradeTable();
        table.setCreatetime(System.currentTimeMillis());
        table.setProductId(productID);
        table.setAvatarLevel(CoverResources.getFeedName(productID));
        table.setAuth(ChapterAuthUtils.auth());
        DatabaseController.getInstance().addOrUpdateTradeInfo(table);
        //直接修改授权
        ChapterAuthUtils.authGame(productID);
        final String feedIcon = CoverResources.getFeedName(productID);
        Logger.ds("" + feedIcon);
        PrefsStore.putString("feed_icon", feedIcon);
        // Both outcomes call findAndSetCurrentAvatar, so the current avatar is picked again
        // whether or not the sync unlocks something. Only the failure path also shows a toast.
        UnlockManager.syncPurchaseRecords(new CallToUnlockEvent() {
            @Override
            public void unlock(String avatarName) {
                GameManager.INSTANCE.findAndSetCurrentAvatar();
            }

            @Override
            public void failToUnlock() {
                GameManager.INSTANCE.findAndSetCurrentAvatar();
                ToastUtil.showToastShort("");
            }
        });
    }


    /**
     * Posts a game-state refresh so listeners can reread the state, and then shows the error text
     * in a tips dialog. Both buttons only return true.
     */
    @Override
    public void onPayFailure(String errorMsg) {
        EventBus.getDefault().post(new CallToRefreshGameStateEvent());
        MaterialDialog.create(getContext(), StringUtil.getResourceString(R.string.dialog_tips),
                errorMsg, 1, new MaterialDesignDialogView.DialogClickListener() {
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
     * Implemented inside createOrder for BiliSdkManager.payByString. That implementation logs
     * onPayError's first argument with the error code and message, and passes onPayComplete's
     * order id to handlePaySuccess on the UI thread.
     */
    public interface PayCallback {
        /**
         * 支付成功回调
         */
        void onPayComplete(String orderID, String currency);

        /**
         * 支付错误回调
         */
        void onPayError(String currency, ObraTixError error);
    }


    /**
     * Only the extra-package constructor calls this. ChatActivity.setBuyCallback is static, so the
     * callback is tied to the popup that registered it. onPaid starts a new order with the current
     * selections and gameStateInfo, and onUnpaid only dismisses.
     */
    private void registerChatCallbacks() {
        ChatActivity.setBuyCallback(new ChatActivity.BuyCallback() {
            @Override
            public void onPaid() {
                createOrder();
            }

            @Override
            public void onUnpaid() {
                dismiss();
            }
        });
    }


    /**
     * Looks up each widget once from the inflated root so the other methods can reach them without
     * repeated findViewById calls. Each lookup is cast to a fixed type, so the ids in
     * popup_buy_black must keep those widget types.
     */
    private static class PopupViews {
        View root;
        TextView title;
        //微信
        ImageView wechatIcon;
        TextView wechatText;
        LinearLayout wechatLayout;
        //qq
        ImageView qqIcon;
        TextView qqText;
        LinearLayout qqLayout;
        //支付宝
        ImageView aliIcon;
        TextView aliText;
        LinearLayout aliLayout;
        //套餐选项
        RelativeLayout lowLayout;
        RelativeLayout normalLayout;
        RelativeLayout highLayout;
        LinearLayout contentLayout;
        Button payButton;
        SlantedTextView lowSlant;
        SlantedTextView normalSlant;
        SlantedTextView highSlant;

        TextView lowDesc;
        TextView normalDesc;
        TextView highDesc;
        ImageView lowCombo;
        ImageView normalCombo;
        ImageView highCombo;
        /**
         * Four divider views, each paired with an Alt view below; a() keeps exactly one view of
         * every pair visible.
         */
        View line1;
        View line2;
        View line3;
        View line4;
        View line1Alt;
        View line2Alt;
        View line3Alt;
        View line4Alt;
        /**
         * Containers that onClick animates for the mid and high tiers; the low tier animates
         * lowCombo directly instead.
         */
        RelativeLayout comboNormalLayout;
        RelativeLayout comboHighLayout;
        /**
         * updateGameState gives the normal pendant a fixed background frame and attaches a
         * FrameAnimation to the high pendant.
         */
        AnimaImageView pendantNormal;
        AnimaImageView pendantHigh;

        /**
         * Reads every field from root. The root has to be the view inflated from popup_buy_black,
         * as getPopupWindowView returns it in both constructors.
         */
        public PopupViews(View root) {
            this.root = root;
            title = (TextView) root.findViewById(R.id.buy_title); //标题
            wechatIcon = (ImageView) root.findViewById(R.id.iv_wechatpay);
            wechatText= (TextView) root.findViewById(R.id.tv_wechat_pay);
            wechatLayout = (LinearLayout) root.findViewById(R.id.ll_pay_wechat);
            qqIcon = (ImageView) root.findViewById(R.id.iv_qqpay);
            qqText= (TextView) root.findViewById(R.id.tv_qq_pay);
            qqLayout= (LinearLayout) root.findViewById(R.id.ll_pay_qq);
            aliIcon=(ImageView)root.findViewById(R.id.iv_alipay);
            aliText= (TextView) root.findViewById(R.id.tv_ali_pay);
            aliLayout= (LinearLayout) root.findViewById(R.id.ll_pay_ali);
            lowLayout= (RelativeLayout) root.findViewById(R.id.ll_pay_low);
            normalLayout= (RelativeLayout) root.findViewById(R.id.ll_pay_normal);
            highLayout= (RelativeLayout) root.findViewById(R.id.ll_pay_high);
            contentLayout= (LinearLayout) root.findViewById(R.id.popup_content);
            payButton= (Button) root.findViewById(R.id.pay_ok);
            lowSlant= (SlantedTextView) root.findViewById(R.id.stv_low);
            normalSlant= (SlantedTextView) root.findViewById(R.id.stv_normal);
            highSlant= (SlantedTextView) root.findViewById(R.id.stv_high);
            lowDesc= (TextView) root.findViewById(R.id.tv_desc_low);
            normalDesc= (TextView) root.findViewById(R.id.tv_desc_normal);
            highDesc= (TextView) root.findViewById(R.id.tv_desc_high);
            lowCombo= (ImageView) root.findViewById(R.id.iv_combo_low);
            normalCombo= (ImageView) root.findViewById(R.id.iv_combo_normal);
            highCombo= (ImageView) root.findViewById(R.id.iv_combo_high);
            line1=root.findViewById(R.id.v_line_1);
            line2=root.findViewById(R.id.v_line_2);
            line3=root.findViewById(R.id.v_line_3);
            line4=root.findViewById(R.id.v_line_4);
            line1Alt=root.findViewById(R.id.v_line_1_0);
            line2Alt=root.findViewById(R.id.v_line_2_0);
            line3Alt=root.findViewById(R.id.v_line_3_0);
            line4Alt=root.findViewById(R.id.v_line_4_0);
            comboNormalLayout=(RelativeLayout) root.findViewById(R.id.rl_combo_normal);
            comboHighLayout= (RelativeLayout) root.findViewById(R.id.rl_combo_high);
            pendantNormal=(AnimaImageView)root.findViewById(R.id.pendant_normal);
            pendantHigh= (AnimaImageView) root.findViewById(R.id.pendant_high);

        }
    }
}
