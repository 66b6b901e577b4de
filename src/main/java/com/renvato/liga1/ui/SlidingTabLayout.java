/*
 * Keeps a row of tab views in step with a ViewPager. setViewPager builds one tab per adapter page
 * inside the TabStrip child and adds a PageListener. From then on, pager scroll events move the
 * strip's coloured line between tabs, scroll the row so the current tab stays in view, and mark
 * the selected tab. Even distribution and a custom tab layout must be set before setViewPager,
 * since only it reads them.
 */
package com.renvato.liga1.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Horizontal strip of tabs bound to a ViewPager: one tab per page titled by the adapter's
 * getPageTitle. A tap on a tab selects its page, and the selected tab is marked with a line under
 * it and the selected state of its view as the pager moves.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Converted to pixels once, in the TabStrip constructor.
     */
    private static final int INDICATOR_HEIGHT_DP = 3;
    /**
     * Padding on all four sides of a default tab.
     */
    private static final int TAB_PADDING_DP = 12;

    /**
     * The scroll view's only child. Its children are the tabs, in the same order as the pager's
     * pages, so a child index is a page position.
     */
    private final TabStrip tabStrip;

    private ViewPager viewPager;

    private boolean distributeEvenly;

    private int tabViewLayoutId;
    private int tabViewTextViewId;

    /**
     * Last state reported to onPageScrollStateChanged. onPageSelected reads it to tell a jump
     * apart from a drag or settle.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the view's width. This lets equally weighted tabs fill
        // the width when their own widths add up to less.
        setFillViewport(true);

        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * With true, the tabs share the strip's width equally instead of taking their own widths.
     * Takes effect for the tabs made by setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Makes each tab from the layout layoutResId, with its title in the TextView textViewId.
     * Without it a tab is a plain TextView. Takes effect for the tabs made by setViewPager.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Colours of the selected tab's line, one per position in turn.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setIndicatorColors(colors);
    }

    /**
     * Builds a tab for each page of the pager's adapter and follows the pager from now on.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clearing first keeps a second call from adding a second set of tabs.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // Without an adapter there are no tabs and no indicator position to set.
        if (adapter == null)
            return;

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                // May be null if the layout has no view with that id; the title is then not set.
                titleView = (TextView) tabView.findViewById(tabViewTextViewId);
            } else {
                titleView = createDefaultTabView(getContext());
                tabView = titleView;
            }

            if (distributeEvenly) {
                // Views inflated with tabStrip as parent, and default tabs, already carry
                // LinearLayout params, so the cast holds for them.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                if (lp == null)
                    lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                // Width 0 with weight 1 splits the strip equally, so three tabs on a 360 px strip
                // get 120 px each.
                lp.width = 0;
                lp.weight = 1;
                tabView.setLayoutParams(lp);
            }

            if (titleView != null)
                titleView.setText(adapter.getPageTitle(i));

            // A final copy for each pass, so each click listener keeps its own page number.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
        }

        // No page event fires for the page that is already current, so the line and selected state
        // are set here.
        int current = viewPager.getCurrentItem();
        tabStrip.moveIndicator(current, 0f);
        markSelected(current);
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // the strip sits on the toolbar's colour in both screens
        textView.setTextColor(Color.WHITE);
        textView.setAllCaps(true);
        int padding = dpToPx(TAB_PADDING_DP);
        textView.setPadding(padding, padding, padding, padding);
        // The tab is as wide as its text plus padding, and as tall as the strip.
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return textView;
    }

    private void markSelected(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Scrolls the strip so that the tab at position, moved on by positionOffset of its width, is
     * near the left edge.
     */
    private void scrollToTab(int position, float positionOffset) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null)
            return;
        // Example: left 200, width 100 and offset 0.5 give 250. At density 2 the 48 dp margin
        // below makes it 154, leaving part of the previous tab visible.
        int target = tab.getLeft() + Math.round(positionOffset * tab.getWidth());
        // The first tab at rest is not shifted, so the row stays at its start.
        if (position > 0 || positionOffset > 0)
            target -= dpToPx(48);
        scrollTo(target, 0);
    }

    private int dpToPx(int dp) {
        // The result is truncated: 12 dp at density 1.5 gives 18 px, and 3 dp at density 1.33
        // gives 3 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores positions that have no tab, for example pages the adapter gained after
            // setViewPager built the tabs.
            if (position < 0 || position >= tabStrip.getChildCount())
                return;
            // During a drag this fires repeatedly, so the line moves with the finger.
            tabStrip.moveIndicator(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once motion ends, this settles the line exactly on the current tab and clears
                // any leftover fractional offset.
                tabStrip.moveIndicator(viewPager.getCurrentItem(), 0f);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Moves the line only when idle, as in a jump without animation. During a drag or
            // settle, onPageScrolled already moves the line and the row.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.moveIndicator(position, 0f);
                scrollToTab(position, 0f);
            }
            // The selected state follows every selection, whether the pager is idle or not.
            markSelected(position);
        }
    }

    /**
     * The row of tab views; draws the selected tab's line along its bottom edge.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        /**
         * Colours cycled by tab position. Never empty, since setIndicatorColors ignores empty
         * input.
         */
        private int[] indicatorColors;

        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, INDICATOR_HEIGHT_DP, getResources().getDisplayMetrics());

            TypedValue accent = new TypedValue();
            int color = Color.WHITE;
            // Uses the theme's colorAccent when it resolves to a colour; otherwise the line is
            // white.
            if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true) && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT)
                color = accent.data;
            indicatorColors = new int[]{color};
        }

        void setIndicatorColors(int... colors) {
            if (colors != null && colors.length > 0) {
                indicatorColors = colors;
                invalidate();
            }
        }

        /**
         * Places the line on the tab at position, moved on by offset (0 to 1) towards the next.
         */
        void moveIndicator(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            // Requests a redraw so that dispatchDraw paints the line in its new place.
            invalidate();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Children are drawn first, so the line lies on top of the tabs.
            super.dispatchDraw(canvas);

            View selected = getChildAt(selectedPosition);
            if (selected == null)
                return;

            int left = selected.getLeft();
            int right = selected.getRight();
            // Colours repeat by position: with two colours, tab 3 takes colours[1].
            int color = indicatorColors[selectedPosition % indicatorColors.length];

            View next = getChildAt(selectedPosition + 1);
            if (selectionOffset > 0f && next != null) {
                // Example: this tab spans 0 to 120 and the next spans 120 to 300. At offset 0.25
                // the line spans 30 to 165.
                left = Math.round(left + selectionOffset * (next.getLeft() - left));
                right = Math.round(right + selectionOffset * (next.getRight() - right));
                int nextColor = indicatorColors[(selectedPosition + 1) % indicatorColors.length];
                color = blend(color, nextColor, selectionOffset);
            }

            indicatorPaint.setColor(color);
            int bottom = getHeight();
            canvas.drawRect(left, bottom - indicatorHeight, right, bottom, indicatorPaint);
        }

        /**
         * A linear mix per channel with the alpha dropped, so the result is opaque. Red to blue at
         * 0.5 gives 127, 0, 127 after truncation.
         */
        private static int blend(int from, int to, float ratio) {
            float inverse = 1f - ratio;
            float r = Color.red(from) * inverse + Color.red(to) * ratio;
            float g = Color.green(from) * inverse + Color.green(to) * ratio;
            float b = Color.blue(from) * inverse + Color.blue(to) * ratio;
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
