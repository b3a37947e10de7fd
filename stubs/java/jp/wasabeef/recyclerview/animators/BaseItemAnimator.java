// Stand-in for recyclerview-animators' jp.wasabeef.recyclerview.animators.BaseItemAnimator: a
// SimpleItemAnimator whose subclasses supply the add/remove animations; moves slide, changes jump.
package jp.wasabeef.recyclerview.animators;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseItemAnimator extends SimpleItemAnimator {
    private static final int ADD = 0, REMOVE = 1, MOVE = 2;
    protected Interpolator mInterpolator = new LinearInterpolator();
    // Holders waiting for or running an animation, with their kind.
    private final HashMap<RecyclerView.ViewHolder, Integer> mTracked = new HashMap<>();
    private final ArrayList<RecyclerView.ViewHolder> mPending = new ArrayList<>();

    /** Starts the remove animation of holder, ending with a DefaultRemoveVpaListener. */
    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    /** Puts an added holder's view in its start state. */
    protected abstract void preAnimateAddImpl(RecyclerView.ViewHolder holder);

    /** Starts the add animation of holder, ending with a DefaultAddVpaListener. */
    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    private boolean queue(RecyclerView.ViewHolder holder, int kind) {
        mTracked.put(holder, kind);
        mPending.add(holder);
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        return queue(holder, REMOVE);
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        preAnimateAddImpl(holder);
        return queue(holder, ADD);
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View v = holder.itemView;
        int dx = toX - fromX - (int) v.getTranslationX(), dy = toY - fromY - (int) v.getTranslationY();
        endAnimation(holder);
        if (dx == 0 && dy == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        v.setTranslationX(-dx);
        v.setTranslationY(-dy);
        return queue(holder, MOVE);
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromX, int fromY, int toX, int toY) {
        // The library fades the old holder out and the new one in; here a change ends at once,
        // both holders are reported finished and false is returned.
        if (oldHolder == newHolder) return animateMove(oldHolder, fromX, fromY, toX, toY);
        endAnimation(oldHolder);
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null) {
            endAnimation(newHolder);
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // All kinds start together with no delay here, whereas the library runs removals first and
        // starts moves and then additions only after the earlier stages' durations.
        ArrayList<RecyclerView.ViewHolder> list = new ArrayList<>(mPending);
        mPending.clear();
        for (RecyclerView.ViewHolder h : list) {
            int kind = mTracked.get(h);
            if (kind == REMOVE) {
                animateRemoveImpl(h);
            } else if (kind == ADD) {
                animateAddImpl(h);
            } else {
                ViewCompat.animate(h.itemView).translationX(0).translationY(0).setDuration(getMoveDuration())
                        .setListener(new VpaListener(h)).start();
            }
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).cancel();
        finish(holder);
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder h : new ArrayList<>(mTracked.keySet())) endAnimation(h);
    }

    @Override
    public boolean isRunning() {
        return !mTracked.isEmpty();
    }

    // Resets the view and reports the holder's animation as finished, once.
    private void finish(RecyclerView.ViewHolder holder) {
        Integer kind = mTracked.remove(holder);
        if (kind == null) return;
        mPending.remove(holder);
        View v = holder.itemView;
        ViewCompat.animate(v).setListener(null);
        v.setAlpha(1);
        v.setScaleX(1);
        v.setScaleY(1);
        v.setTranslationX(0);
        v.setTranslationY(0);
        if (kind == ADD) dispatchAddFinished(holder);
        else if (kind == REMOVE) dispatchRemoveFinished(holder);
        else dispatchMoveFinished(holder);
        if (mTracked.isEmpty()) dispatchAnimationsFinished();
    }

    class VpaListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder mHolder;

        VpaListener(RecyclerView.ViewHolder holder) {
            mHolder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
            finish(mHolder);
        }

        @Override
        public void onAnimationCancel(View view) {
        }
    }

    public class DefaultAddVpaListener extends VpaListener {
        public DefaultAddVpaListener(RecyclerView.ViewHolder holder) {
            super(holder);
        }
    }

    public class DefaultRemoveVpaListener extends VpaListener {
        public DefaultRemoveVpaListener(RecyclerView.ViewHolder holder) {
            super(holder);
        }
    }
}
