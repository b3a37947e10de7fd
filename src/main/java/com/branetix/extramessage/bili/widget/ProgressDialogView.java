/*
 * Builds a progress panel in code. The bar kind is fixed at construction. After that, the message
 * and progress can be updated, and a button can replace the bar. onShow and onDismiss reset that
 * state, so one instance can be shown again and again.
 */
package com.branetix.extramessage.bili.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The content of a progress dialog: a message, a bar (style 16: a 0-100 bar, any other style: a
 * spinner) and a button that appears, in place of the bar, once a listener is set.
 */
public class ProgressDialogView {
    private final LinearLayout root;
    private final TextView messageView;
    private final ProgressBar progressBar;
    private final Button button;

    public ProgressDialogView(Context context, int style) {
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, 0, 0, pad / 2);
        root.addView(messageView);
        // The horizontal bar spans the panel width; the else branch's default ProgressBar is the
        // framework's indeterminate spinner.
        if (style == 16) {
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            root.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            progressBar = new ProgressBar(context);
            root.addView(progressBar);
        }
        button = new Button(context);
        // Takes the standard positive button id and the framework's OK text.
        button.setId(android.R.id.button1);
        button.setText(android.R.string.ok);
        button.setVisibility(View.GONE);
        root.addView(button);
    }

    public View getView() {
        return root;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setProgress(int progress) {
        // The horizontal bar shows progress out of 100; the spinner shows no visible change.
        progressBar.setProgress(progress);
    }

    /**
     * Setting a listener, even null, also shows the button and hides the bar.
     */
    public void setOnButtonClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * A shown dialog starts with the bar, not the button.
     */
    public void onShow() {
        // The last click listener stays attached; only a later setOnButtonClickListener brings the
        // button back.
        button.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void onDismiss() {
        // Only the progress is reset; the message set earlier stays until it is replaced.
        progressBar.setProgress(0);
    }
}
