/*
 * Shows a popup where the user types a short comment for a given story and user, then submits it
 * with VoteCommentRequest. An empty input is replaced by a fixed default text, and text longer
 * than 20 characters is refused with a toast. On success the popup shows a toast and closes
 * itself. On failure the response body is only logged and the popup stays open. The input's hint
 * is cleared the first time the field gains focus.
 */
package com.branetix.extramessage.bili.module.view;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.callback.ApiResponse;
import com.branetix.extramessage.bili.callback.ResponseListener;
import com.branetix.extramessage.bili.request.VoteCommentRequest;
import com.branetix.extramessage.bili.util.Logger;
import com.branetix.extramessage.bili.util.StringUtil;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.util.UIHelper;

import razerdp.basepopup.BasePopupWindow;

public class FeedingView extends BasePopupWindow implements View.OnClickListener{

    /**
     * Both ids are stored as given and passed unchanged into every request this popup sends.
     */
    private String storyId;
    private String userId;

    private EditText commentInput;
    private TextView issueButton;
    private ImageView closeButton;

    /**
     * Stays true until the field first gains focus, so the hint is cleared only once per popup.
     */
    private boolean hintPending;

    public FeedingView(Activity activity, String storyid, String userid) {
        super(activity);

        setDismissWhenTouchOuside(true);

        commentInput = (EditText) findViewById(R.id.et_content);
        issueButton = (TextView) findViewById(R.id.tv_issue);
        closeButton = (ImageView) findViewById(R.id.iv_close);

        UIHelper.expandViewTouchDelegate(closeButton, 30, 30, 30, 30);
        UIHelper.setViewsClickListener(this, closeButton, issueButton);

        storyId = storyid;
        userId = userid;

        hintPending = true;
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && hintPending) {
                    commentInput.setHint("");
                    hintPending = false;
                }
            }
        });
    }

    @Override
    protected Animation initShowAnimation() {
        return getDefaultScaleAnimation();
    }

    @Override
    public View getClickToDismissView() {
        return getPopupWindowView();
    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.feed_comment);
    }

    @Override
    public View initAnimaView() {
        return findViewById(R.id.popup_container);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_issue:
                String content = commentInput.getText().toString();
                // The default text replaces empty input before the length check below, so it is
                // checked too.
                if (StringUtil.isEmpty(content)) {
                    content = "\u9ed8\u9ed8\u652f\u6301Miko~";
                }

                // length() counts UTF-16 chars: 20 is accepted and 21 is refused; break leaves the
                // popup open and sends nothing.
                if (content.length() > 20) {
                    ToastUtil.showToastShort("\u6295\u5582\u8bed\u9650\u523620\u5b57\u4ee5\u5185\u5594~");
                    break;
                }

                VoteCommentRequest request = new VoteCommentRequest(content, storyId, userId);

                request.setRequestCode(0);

                // The simple listener lets only the failure and success callbacks be overridden.
                request.setListener(new ResponseListener.SimpleResponseListener() {
                    @Override
                    public void onFailure(ApiResponse response) {
                        Logger.ds("\u63d0\u4ea4\u6295\u5582\u8bed\u5931\u8d25: " + response.getRawBody());
                    }

                    @Override
                    public void onSuccess(ApiResponse response) {
                        Logger.ds("\u63d0\u4ea4\u6295\u5582\u8bed\u6210\u529f: " + response.getRawBody());
                        ToastUtil.showToastShort("\u8bc4\u8bba\u6210\u529f!");
                        FeedingView.this.dismiss();
                    }
                });

                // Each tap on the issue button posts a new request.
                request.post();

                break;
        }
    }
}
