/*
 * Builds a horizontal row of tabs from a ViewPager's adapter, with one inflated tab view per page
 * titled by getPageTitle. setTabViewIds and setDistributeEvenly only take effect if called before
 * setViewPager, because tabs are inflated only there. Selection is kept in step both ways: tapping
 * a tab sets the pager's current item, and the pager's page-selected callback marks the matching
 * tab as selected. The inner strip draws an accent-coloured line under the selected child, and it
 * redraws whenever selectTab invalidates it.
 */
package com.pa.modelreleaseapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab strip above a ViewPager: one tab a page, titled by the adapter's getPageTitle, the
 * current one selected and underlined; tapping a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Holds the tab views as children, so a child's index is the page position it stands for.
     */
    private final TabStrip tabStrip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean distributeEvenly;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the scroll view's width, which lets weighted tabs share the full
        // width when distributeEvenly is set.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    // The layout of one tab and the id of its TextView; 0 means the layout's root is the TextView.
    public void setTabViewIds(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Clears the old tabs so a second call rebuilds the row instead of appending to it; a null
        // pager leaves the strip empty.
        tabStrip.removeAllViews();
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Inflating with tabStrip as the parent but not attaching gives the view
            // LinearLayout.LayoutParams, which the cast below relies on; the view is added at the
            // end of the loop.
            View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            TextView title = (TextView) (tabViewTextViewId == 0 ? tabView : tabView.findViewById(tabViewTextViewId));
            title.setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                // Zero width with weight 1 splits the strip equally: three tabs on a 900 px strip
                // get 300 px each.
                params.width = 0;
                params.weight = 1;
            }
            // The anonymous listener can only capture a final copy of the loop index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
        }
        // Marks the starting tab, because onPageSelected fires only on later page changes.
        selectTab(viewPager.getCurrentItem());
    }

    /**
     * A position outside 0..childCount-1 leaves no tab selected, so no indicator is drawn.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        // Changing a child's selected state does not redraw the strip, so the strip is invalidated
        // here to move the indicator.
        tabStrip.invalidate();
    }

    // The row of tabs, with a line under the selected one.
    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw unless this is cleared, and the indicator would never be
            // painted.
            setWillNotDraw(false);
            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorAccent, value, true);
            indicatorPaint.setColor(value.data);
            // Three dp converted to pixels and truncated: at density 2.0 this gives 6 px, and at
            // density 1.5 it gives 4 px.
            indicatorHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (int i = 0; i < getChildCount(); i++) {
                View tab = getChildAt(i);
                if (tab.isSelected()) {
                    // The bar spans the selected tab's left-to-right bounds along the bottom
                    // indicatorHeight pixels of the strip.
                    canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
                }
            }
        }
    }
}
