/*
 * A LinearLayoutManager whose smooth scrolls run at an adjustable per-pixel time. A mode set
 * through setScrollSpeedMode changes scrollSpeed. calculateSpeedPerPixel divides scrollSpeed by
 * screen density, and when each smooth scroll stops, its listener is called and the speed goes
 * back to the default. A mode therefore lasts for one scroll only.
 */
package com.branetix.extramessage.bili.chat;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.branetix.extramessage.bili.util.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 控制滚动速度的LinearLayoutManager
 */
public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {
    
    /**
     * Source-retained marker for the mode argument. It lists no values; only 16 to 19 have an
     * effect, and any other value is ignored.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScrollSpeedMode {
    }
    
    /**
     * The 1.3f initial value is always replaced by the constructor.
     */
    private float scrollSpeed = 1.3f; // 每像素滚动耗时, 值越小滚动越快
    private float defaultScrollSpeed;
    private Context context;
    
    // 滚动结束的监听
    public interface OnScrollFinishListener {
        
        public void onScrollFinished();
    }
    
    private OnScrollFinishListener scrollListener;
    
    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
        this.context = context;
        // Density times 2, so the per-pixel time from calculateSpeedPerPixel comes out at 2 ms at
        // any density. At density 3, scrollSpeed is 6 and 6 / 3 = 2.
        float defaultSpeed = this.context.getResources().getDisplayMetrics().density * 2.0f;
        this.scrollSpeed = defaultSpeed;
        this.defaultScrollSpeed = defaultSpeed;
    }
    
    public void setScrollSpeedMode(@ScrollSpeedMode int scrollSpeedMode) {
        switch (scrollSpeedMode) {
            case 16:
                this.scrollSpeed = context.getResources().getDisplayMetrics().density * 0.0003f;
                break;
            case 17:
                this.scrollSpeed = context.getResources().getDisplayMetrics().density * 0.03f;
                break;
            case 18:
                // Multiplies the current value instead of setting one, so calling this mode twice
                // before a scroll makes it 16 times slower than the default.
                this.scrollSpeed *= 4.0f;
                break;
            case 19:
                this.scrollSpeed = defaultScrollSpeed;
                break;
        }
    }
    
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                Logger.getInstance().debug("scroll", scrollSpeed + "");
                return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
            }
            
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // LinearSmoothScroller treats this as milliseconds per pixel, so a larger
                // scrollSpeed gives a slower scroll.
                return scrollSpeed / displayMetrics.density;
            }
            
            @Override
            protected void onStop() {
                super.onStop();
                if (scrollListener != null) {
                    scrollListener.onScrollFinished();
                }
                // Resets after the listener is called, so a listener that starts another scroll
                // without setting a new mode gets the mode speed that was just used.
                scrollSpeed = defaultScrollSpeed;
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
    
    public void setScrollListener(OnScrollFinishListener listener) {
        this.scrollListener = listener;
    }
}
