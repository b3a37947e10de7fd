package com.branetix.extramessage.bili.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The content of a two-button dialog: icon and title, message, then the negative and positive
 * buttons, whose clicks go to the DialogClickListener.
 */
public class MaterialDesignDialogView {
    private final LinearLayout root;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView positiveButton;
    private final TextView negativeButton;
    private DialogClickListener callback;

    public MaterialDesignDialogView(Context context) {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        iconView.setPadding(0, 0, pad / 2, 0);
        iconView.setVisibility(View.GONE);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.BLACK);
        header.addView(iconView);
        header.addView(titleView);
        root.addView(header);

        messageView = new TextView(context);
        messageView.setPadding(0, pad, 0, pad);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        negativeButton = newButton(context, pad);
        positiveButton = newButton(context, pad);
        negativeButton.setId(android.R.id.button2);   // the platform dialog's button ids
        positiveButton.setId(android.R.id.button1);
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPositiveClick();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onNegativeClick();
                }
            }
        });
    }

    private static TextView newButton(Context context, int pad) {
        TextView button = new TextView(context);
        button.setPadding(pad, pad / 2, pad, pad / 2);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        return button;
    }

    public View getView() {
        return root;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void setPositiveText(String text) {
        positiveButton.setText(text);
    }

    public void setNegativeText(String text) {
        negativeButton.setText(text);
    }

    public void setButtonColor(int color) {
        positiveButton.setTextColor(color);
        negativeButton.setTextColor(color);
    }

    /**
     * 0 shows no icon; any other value (the callers pass 1 for notices) shows the info icon.
     */
    public void setIcon(int iconRes) {
        iconView.setVisibility(iconRes == 0 ? View.GONE : View.VISIBLE);
        if (iconRes != 0) {
            iconView.setImageResource(android.R.drawable.ic_dialog_info);
        }
    }

    public void setDialogButtonClickCallback(DialogClickListener callback) {
        this.callback = callback;
    }

    /**
     * Each click answers whether the dialog may close.
     */
    public interface DialogClickListener {
        boolean onPositiveClick();

        boolean onNegativeClick();
    }

    /**
     * For dialogs where only the positive button does something: the negative one just closes.
     */
    public abstract static class DialogPositiveListener implements DialogClickListener {
        @Override
        public boolean onNegativeClick() {
            return true;
        }
    }
}
