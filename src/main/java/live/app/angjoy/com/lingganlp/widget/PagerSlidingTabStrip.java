/*
 * Horizontally scrolling tab row that mirrors a ViewPager. setViewPager registers the inner
 * PageListener and builds one TextView per page title, and tapping a tab moves the pager. The
 * pager's scroll callbacks update currentPosition and currentPositionOffset, which onDraw uses to
 * slide the indicator and scrollToChild uses to keep the current tab in view. Every callback is
 * then passed on to an optional delegate. Style setters either invalidate for a redraw or restyle
 * the existing tabs.
 */
package live.app.angjoy.com.lingganlp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip bound to a ViewPager: one text tab per page title, an indicator line under the current
 * tab, an underline across the bottom and dividers between tabs. Heights are in pixels, the text
 * size in sp.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * The scroll view's only child; tabs are added in page order, so a child's index equals its
     * page index.
     */
    private final LinearLayout tabsContainer;
    private final PageListener pageListener = new PageListener();
    /**
     * Gets each pager callback after the strip has handled it; may be null.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    private ViewPager pager;

    private int tabCount;
    /**
     * currentPosition and currentPositionOffset follow the pager's scroll, as the page on the left
     * and a fraction from 0 to 1 toward the next page. selectedPosition only picks the tab
     * coloured as selected, and only notifyDataSetChanged or selectTab change it, not swipes.
     */
    private int currentPosition;
    private float currentPositionOffset;
    private int selectedPosition;

    private final Paint rectPaint = new Paint();
    private final Paint dividerPaint = new Paint();

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    private boolean shouldExpand;

    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPadding;
    private int scrollOffset;
    private int textSize = 12;
    /**
     * The last x passed to scrollTo, so repeated scrollToChild calls with the same target make no
     * call.
     */
    private int lastScrollX;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the tabs container to the strip's width when the tabs are
        // narrower, which the equal weights of shouldExpand depend on.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and the indicator, underline and dividers are all
        // drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        // Defaults are given in dp and stored in pixels, the same unit the height setters take.
        indicatorHeight = dp(8);
        underlineHeight = dp(2);
        dividerPadding = dp(12);
        tabPadding = dp(24);
        scrollOffset = dp(52);

        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(1);
    }

    private int dp(int value) {
        // The float from applyDimension is truncated by the cast; at density 2, dp(8) is 16.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Must be called before any tab is tapped, because the tabs and notifyDataSetChanged
     * dereference pager; the pager needs its adapter set already.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /** Rebuilds the tabs from the pager adapter's page titles. */
    public void notifyDataSetChanged() {
        // Clearing first lets this run again after the adapter's count or titles change without
        // duplicating tabs.
        tabsContainer.removeAllViews();
        tabCount = pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = pager.getAdapter().getPageTitle(i);
            // A null title becomes an empty tab, so toString is never called on null.
            addTab(i, title == null ? "" : title.toString());
        }
        currentPosition = pager.getCurrentItem();
        // The selected-colour tab is reset to the pager's current page.
        selectedPosition = currentPosition;
        updateTabStyles();
        // Posted because child positions from getLeft are only valid after layout; scrolling at
        // once would use positions from before the new tabs are laid out.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured for each tab, which relies on the tab index equalling the
                // page index.
                pager.setCurrentItem(position);
            }
        });
        // With shouldExpand, a width of zero and a weight of 1 split the container's width
        // equally; otherwise each tab is as wide as its text plus tabPadding on each side.
        LinearLayout.LayoutParams lp = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, position, lp);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            // The cast holds because addTab is the only code here that adds children, always
            // TextViews.
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
        }
    }

    /** Highlights the tab at position with the selected text colour, the others with the normal one. */
    public void selectTab(int position) {
        selectedPosition = position;
        updateTabStyles();
    }

    private void scrollToChild(int position, int offset) {
        // Nothing to scroll to for an empty strip or a position past the last tab.
        if (tabCount == 0 || position >= tabCount) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Except at the very start, the target is moved left by scrollOffset so the tab sits that
        // far from the left edge; a tab at left 400 px with scrollOffset 104 gives scrollX 296.
        // Position 0 with offset 0 scrolls to that tab's own left.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // isInEditMode skips drawing in the layout preview, and with no tabs getChildAt would
        // return null.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // Indicator under the current tab, sliding toward the next one while scrolling.
        rectPaint.setColor(indicatorColor);
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Linear interpolation between the edges of the current and the next tab: with offset
        // 0.25, a current tab at 0..200 and a next tab at 200..360, the line spans 50..240.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        // Underline across the whole strip.
        rectPaint.setColor(underlineColor);
        // Uses the container's width, not the strip's, so the underline also runs under tabs
        // scrolled out of view.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // Dividers between tabs.
        dividerPaint.setColor(dividerColor);
        // There are tabCount - 1 dividers, one at the right edge of each tab except the last, each
        // inset by dividerPadding at top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding,
                    dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the left page of the visible pair, so in a swipe from page 2 to page 1
            // it is already 1, with the offset falling toward 0.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // The strip scrolls by the same fraction of the current tab's width as the page has
            // moved; the bound check keeps getChildAt from returning null.
            if (position < tabCount) {
                scrollToChild(position,
                        (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            // Redraws so that onDraw reads the new position and offset.
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When a swipe settles, snaps to the pager's current tab with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        this.indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    /** Tabs share the width equally. Takes effect on tabs built afterwards (setViewPager). */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    /**
     * updateTabStyles applies the size in sp to the existing tabs at once.
     */
    public void setTextSize(int textSizeSp) {
        this.textSize = textSizeSp;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        updateTabStyles();
    }
}
