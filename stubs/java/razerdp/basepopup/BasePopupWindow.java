// Stand-in for razerdp BasePopup 1.x (razerdp.basepopup.BasePopupWindow): a full-screen
// android.widget.PopupWindow over the activity (the popup layouts' roots bring the dim colour);
// the show animation runs on mAnimaView, the exit animation runs before the real dismiss.
package razerdp.basepopup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

public abstract class BasePopupWindow implements PopupWindow.OnDismissListener {
    protected View mAnimaView;
    private final Activity mContext;
    private final View mPopupView;
    private final PopupWindow mPopupWindow;
    private boolean dismissOutside;
    private boolean exiting;

    public BasePopupWindow(Activity context) {
        mContext = context;
        mPopupView = onCreatePopupView();
        mAnimaView = initAnimaView();
        mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOnDismissListener(this);
        View dismissView = getClickToDismissView();
        if (dismissView != null) {
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // A press that no child takes and that falls outside mAnimaView counts as outside.
        mPopupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (!dismissOutside || mAnimaView == null || e.getAction() != MotionEvent.ACTION_DOWN) return false;
                Rect r = new Rect();
                mAnimaView.getGlobalVisibleRect(r);
                if (r.contains((int) e.getRawX(), (int) e.getRawY())) return false;
                dismiss();
                return true;
            }
        });
    }

    public abstract View onCreatePopupView();

    public abstract View initAnimaView();

    protected abstract Animation initShowAnimation();

    public abstract View getClickToDismissView();

    public Animator initShowAnimator() {
        return null;
    }

    protected Animation initExitAnimation() {
        return null;
    }

    public Animator initExitAnimator() {
        return null;
    }

    public View createPopupById(int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, null);
    }

    public View findViewById(int id) {
        return mPopupView.findViewById(id);
    }

    public Activity getContext() {
        return mContext;
    }

    public View getPopupWindowView() {
        return mPopupView;
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void setDismissWhenTouchOuside(boolean dismiss) {
        dismissOutside = dismiss;
    }

    public void setViewClickListener(View.OnClickListener listener, View... views) {
        for (View v : views) {
            if (v != null) v.setOnClickListener(listener);
        }
    }

    public void showPopupWindow() {
        showPopupWindow(mContext.getWindow().getDecorView());
    }

    /** Shows over the whole window that holds anchor. */
    public void showPopupWindow(View anchor) {
        exiting = false;
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        if (mAnimaView == null) return;
        Animation anim = initShowAnimation();
        Animator animator = anim == null ? initShowAnimator() : null;
        if (anim != null) {
            mAnimaView.startAnimation(anim);
        } else if (animator != null) {
            animator.start();
        }
    }

    public void dismiss() {
        if (!isShowing() || exiting) return;
        Animation anim = mAnimaView == null ? null : initExitAnimation();
        Animator animator = mAnimaView == null || anim != null ? null : initExitAnimator();
        if (anim == null && animator == null) {
            dismissWithOutAnima();
            return;
        }
        exiting = true;
        if (anim != null) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    // Dismissing inside the draw pass that ends the animation is unsafe: post it.
                    mAnimaView.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissWithOutAnima();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }
            });
            mAnimaView.startAnimation(anim);
        } else {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator a) {
                    dismissWithOutAnima();
                }
            });
            animator.start();
        }
    }

    public void dismissWithOutAnima() {
        exiting = false;
        if (mPopupWindow.isShowing()) mPopupWindow.dismiss();
    }

    @Override
    public void onDismiss() {
        exiting = false;
    }

    protected Animation getDefaultAlphaAnimation() {
        Animation a = new AlphaAnimation(0f, 1f);
        a.setDuration(300);
        return a;
    }

    protected Animation getDefaultScaleAnimation() {
        Animation a = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(300);
        return a;
    }

    /** Vertical slide from fromY to toY pixels over durationMillis. */
    protected Animation getTranslateAnimation(int fromY, int toY, int durationMillis) {
        Animation a = new TranslateAnimation(0, 0, fromY, toY);
        a.setDuration(durationMillis);
        return a;
    }
}
