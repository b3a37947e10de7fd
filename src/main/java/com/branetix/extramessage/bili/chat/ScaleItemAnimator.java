package com.branetix.extramessage.bili.chat;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;

import jp.wasabeef.recyclerview.animators.BaseItemAnimator;

public class ScaleItemAnimator extends BaseItemAnimator {
    public ScaleItemAnimator() {
    }

    // Shrinks and fades out a removed item.
    @Override
    protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        // Removal and addition both start 50 ms late; the scale shrinks toward the pivot that preAnimateAddImpl()
        // set when the item was added.
        ViewCompat.animate(holder.itemView)
                .scaleX(0)
                .scaleY(0)
                .alpha(0)
                .setDuration(this.getRemoveDuration())
                .setInterpolator(this.mInterpolator)
                .setListener(new BaseItemAnimator.DefaultRemoveVpaListener(holder))
                .setStartDelay(50)
                .start();
    }

    // Makes an added item invisible and scaled to zero around its centre before it animates in.
    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        // The pivot is the centre so scaling stays centred; integer division rounds down, e.g. a
        // height of 101 gives a pivot of 50.
        holder.itemView.setPivotY((float) (holder.itemView.getHeight() / 2));
        holder.itemView.setPivotX((float) (holder.itemView.getWidth() / 2));
        ViewCompat.setAlpha(holder.itemView, 0);
        ViewCompat.setScaleX(holder.itemView, 0);
        ViewCompat.setScaleY(holder.itemView, 0);
    }

    // Grows and fades in an added item.
    @Override
    protected void animateAddImpl(final RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView)
                .scaleX(1)
                .scaleY(1)
                .alpha(1)
                .setDuration(this.getAddDuration())
                .setInterpolator(this.mInterpolator)
                .setListener(new BaseItemAnimator.DefaultAddVpaListener(holder))
                .setStartDelay(50)
                .start();
    }
}
