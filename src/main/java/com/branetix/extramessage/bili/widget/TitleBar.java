package com.branetix.extramessage.bili.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;

/**
 * The screen title bar: left (back) icon with a red dot, centred title, and on the right a text
 * button and icons. Clicks: left -> onBackClick; right text, right icon and round image ->
 * onFirstButtonClick; second round image -> onSecondButtonClick; second icon -> onThirdButtonClick.
 * Modes: 17 back and title; 18 title and right text, no back; 19 as 17 plus the right text and the
 * second button; 21 as 17 plus the right icons. The right text shows while it is not empty.
 */
public class TitleBar extends FrameLayout implements View.OnClickListener {
    private final ImageView leftIcon;
    private final View leftRedDot;
    private final TextView titleView;
    private final TextView rightText;
    private final ImageView rightIcon;
    private final RoundedImageView rightRoundImage;
    private final RoundedImageView rightRoundImage2;
    private final ImageView rightIcon2;
    private TitleBarClickListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        int bar = (int) (48 * dp), pad = (int) (12 * dp);
        LinearLayout row = new LinearLayout(context);
        row.setId(R.id.ll_titlebar);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, bar));

        FrameLayout left = new FrameLayout(context);
        leftIcon = icon(context, pad, android.R.drawable.ic_menu_revert);
        left.addView(leftIcon, new LayoutParams(bar, bar));
        leftRedDot = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xffff3b30);
        leftRedDot.setBackground(dot);
        leftRedDot.setVisibility(GONE);
        left.addView(leftRedDot, new LayoutParams((int) (8 * dp), (int) (8 * dp), Gravity.TOP | Gravity.END));
        row.addView(left);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        row.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        rightText = new TextView(context);
        rightText.setPadding(pad, 0, pad, 0);
        rightText.setTextColor(Color.WHITE);
        rightText.setGravity(Gravity.CENTER);
        rightText.setVisibility(GONE);
        rightText.setOnClickListener(this);
        row.addView(rightText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, bar));

        rightIcon = icon(context, pad, R.drawable.icon_user_default);
        row.addView(rightIcon, new LinearLayout.LayoutParams(bar, bar));
        rightRoundImage = new RoundedImageView(context);
        rightRoundImage2 = new RoundedImageView(context);
        rightRoundImage2.setImageResource(android.R.drawable.ic_menu_preferences);
        for (RoundedImageView round : new RoundedImageView[]{rightRoundImage, rightRoundImage2}) {
            round.setScaleType(ImageView.ScaleType.CENTER_CROP);
            round.setOnClickListener(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bar - pad, bar - pad);
            lp.setMargins(pad / 2, 0, pad / 2, 0);
            row.addView(round, lp);
        }
        rightIcon2 = icon(context, pad, android.R.drawable.ic_menu_preferences);
        leftIcon.setId(R.id.titlebar_back);
        rightRoundImage2.setId(R.id.titlebar_second);
        rightIcon2.setId(R.id.titlebar_third);
        row.addView(rightIcon2, new LinearLayout.LayoutParams(bar, bar));
        setTitleBarMode(17);
    }

    private ImageView icon(Context context, int pad, int resId) {
        ImageView view = new ImageView(context);
        view.setPadding(pad, pad, pad, pad);
        view.setImageResource(resId);
        view.setOnClickListener(this);
        return view;
    }

    public void setTitleBarMode(int mode) {
        leftIcon.setVisibility(mode == 18 ? GONE : VISIBLE);
        rightIcon.setVisibility(mode == 21 ? VISIBLE : GONE);
        rightRoundImage.setVisibility(mode == 21 ? VISIBLE : GONE);
        rightRoundImage2.setVisibility(mode == 19 ? VISIBLE : GONE);
        rightIcon2.setVisibility(mode == 21 ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitleBarBackground(int resId) {
        setBackgroundResource(resId);
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
    }

    public void setLeftRedDotShow(boolean show) {
        leftRedDot.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setRightText(int resId) {
        setRightText(getResources().getString(resId));
    }

    public void setShowRightIcon(boolean show) {
        rightIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowRightIcon2(boolean show) {
        rightIcon2.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRightRoundImageViewVisible(boolean visible) {
        rightRoundImage.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightRoundImageViewVisible2(boolean visible) {
        rightRoundImage2.setVisibility(visible ? VISIBLE : GONE);
    }

    public ImageView getRightRoundImageView() {
        return rightRoundImage;
    }

    public void setOnTitleBarClickListener(TitleBarClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == leftIcon) {
            listener.onBackClick(v);
        } else if (v == rightRoundImage2) {
            listener.onSecondButtonClick(v);
        } else if (v == rightIcon2) {
            listener.onThirdButtonClick(v);
        } else {
            listener.onFirstButtonClick(v);
        }
    }

    public interface TitleBarClickListener {
        void onBackClick(View sender);

        void onFirstButtonClick(View sender);

        void onSecondButtonClick(View sender);

        void onThirdButtonClick(View sender);
    }
}
