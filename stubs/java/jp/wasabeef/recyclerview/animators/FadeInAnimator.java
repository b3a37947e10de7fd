// Stand-in for recyclerview-animators' jp.wasabeef.recyclerview.animators.FadeInAnimator: items
// fade in when added and fade out when removed, with the given interpolator.
package jp.wasabeef.recyclerview.animators;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

public class FadeInAnimator extends BaseItemAnimator {
    public FadeInAnimator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    @Override
    protected void animateRemoveImpl(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).alpha(0).setDuration(getRemoveDuration())
                .setInterpolator(mInterpolator).setListener(new DefaultRemoveVpaListener(holder)).start();
    }

    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        holder.itemView.setAlpha(0);
    }

    @Override
    protected void animateAddImpl(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).alpha(1).setDuration(getAddDuration())
                .setInterpolator(mInterpolator).setListener(new DefaultAddVpaListener(holder)).start();
    }
}
