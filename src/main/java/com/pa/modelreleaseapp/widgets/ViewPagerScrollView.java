package com.pa.modelreleaseapp.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView inside a pager: with a parent pager set, a sideways swipe is not taken as a scroll,
 * so it reaches the pager. A null pager leaves it a plain ScrollView.
 */
public class ViewPagerScrollView extends ScrollView {

    private ViewPager parentPager;
    private float downX;
    private float downY;

    public ViewPagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentPager(ViewPager parentPager) {
        this.parentPager = parentPager;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (parentPager != null && Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
