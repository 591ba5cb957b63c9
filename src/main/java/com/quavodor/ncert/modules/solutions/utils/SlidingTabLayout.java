/*
 * Builds a horizontally scrolling row of text tabs from a ViewPager's adapter and keeps the row
 * and the pager in step both ways. Tapping a tab sets the pager's current item, and each page
 * selection moves the underline and scrolls that tab toward the centre. All drawing state lives in
 * the inner TabStrip: the outer view writes selectedPosition and tabColorizer into it, then
 * invalidates it so its onDraw paints the underline under the selected child. setDistributeEvenly
 * must be called before setViewPager, because tab widths are fixed when the tabs are created.
 */
package com.quavodor.ncert.modules.solutions.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs, one per page of a ViewPager, titled by the adapter's page titles. The
 * selected tab is underlined in the colorizer's colour and kept in view while the pager moves. Titles
 * are white, for the coloured background the layout gives.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Supplies the underline colour for a tab position; the strip asks for it on every draw, with
     * the selected position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * Height of the underline in dp, converted at each draw; at density 2.0 it is 6 px at the
     * bottom of the strip.
     */
    private static final int INDICATOR_HEIGHT_DP = 3;
    /**
     * Padding on all four sides of each tab, in dp, converted once per rebuild of the tabs.
     */
    private static final int TAB_PADDING_DP = 16;

    /**
     * Created in the constructor as the only child of this scroll view; it holds one TextView per
     * page.
     */
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Read only while tabs are built; false gives tabs as wide as their titles.
     */
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the visible width, so weighted tabs have that width to
        // share when their titles are narrower.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        // The colorizer is only read in onDraw, so the strip is invalidated to recolour the
        // underline at once instead of waiting for a page change.
        tabStrip.tabColorizer = tabColorizer;
        tabStrip.invalidate();
    }

    /**
     * Removing the old tabs first lets a second call rebuild the row for a new pager; a null pager
     * leaves the row empty.
     */
    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    selectTab(position);
                }
            });
            // The pager must already have its adapter, which populateTabStrip reads directly.
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = dp(TAB_PADDING_DP);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setText(adapter.getPageTitle(i));
            tabView.setTextColor(Color.WHITE);
            tabView.setGravity(Gravity.CENTER);
            tabView.setPadding(padding, padding, padding, padding);
            // Copied into a final local so each click listener keeps its own page index and not
            // the loop variable.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click does not call selectTab itself; changing the page fires
                    // onPageSelected on the listener added in setViewPager, and that moves the
                    // underline.
                    viewPager.setCurrentItem(position);
                }
            });
            // Even distribution splits the width equally; otherwise each tab is as wide as its title.
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tabStrip.addView(tabView, params);
        }
        // The listener reports only later changes, so the page already showing is marked as
        // selected here, once all tabs exist.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(final int position) {
        // Written before invalidate so the redraw uses the new index; the scroll below runs later,
        // from the UI queue.
        tabStrip.selectedPosition = position;
        tabStrip.invalidate();
        // The tab has no position before layout, so scrolling waits for it.
        post(new Runnable() {
            @Override
            public void run() {
                View tab = tabStrip.getChildAt(position);
                if (tab != null) {
                    // Centres the tab: in a 1080 px view, a 300 px tab whose left edge is at 1500
                    // gives 1500 - (1080 - 300) / 2 = 1110. smoothScrollTo keeps the target inside
                    // the scrollable range, so the negative targets of the first tabs scroll to 0.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
    }

    /**
     * The int cast rounds down: 3 dp at density 1.5 is 4.5 px and becomes 4.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * An inner, non-static class, so onDraw can call the outer dp helper.
     */
    private class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        TabColorizer tabColorizer;
        int selectedPosition;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this call the underline would never be
            // painted.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // getChildAt gives null for an index with no child, for example before tabs are added,
            // and then no underline is drawn.
            View selectedTab = getChildAt(selectedPosition);
            if (selectedTab != null) {
                // White when no colorizer has been set.
                indicatorPaint.setColor(tabColorizer != null
                        ? tabColorizer.getIndicatorColor(selectedPosition) : Color.WHITE);
                // The underline spans the selected tab from its left edge to its right edge along
                // the bottom of the strip. It is drawn after the children, so it lies over them.
                canvas.drawRect(selectedTab.getLeft(), getHeight() - dp(INDICATOR_HEIGHT_DP),
                        selectedTab.getRight(), getHeight(), indicatorPaint);
            }
        }
    }
}
