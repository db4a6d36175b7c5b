/*
 * Draws one dot per page of the attached ViewPager's adapter, filling the current page's dot and
 * outlining the rest. It registers itself as the pager's page-change listener, updates currentPage
 * on each selection and redraws. It forwards every callback to the optional listener given to
 * setOnPageChangeListener. setViewPager must run before setCurrentItem, because setCurrentItem
 * calls the pager directly.
 */
package com.jalmetec.beat.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of the ViewPager's adapter, the current page's dot filled. It follows the
 * pager's page changes and passes them on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * Both paints are white and anti-aliased. The stroke width is 2dp converted to pixels, for
     * example 4px at a density of 2.0.
     */
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintFill.setColor(Color.WHITE);
        paintStroke.setColor(Color.WHITE);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public int getCount() {
        // Returns 0 until a pager with an adapter is attached, and onDraw then draws nothing.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // The radius is a quarter of the view height, and dot centres are six radii apart. For
        // example, height 40, width 200 and three pages give radius 10 and centres at x = 30, 90
        // and 150, all at y = 20.
        float radius = getHeight() / 4f;
        float left = (getWidth() - (count * 3 - 1) * radius * 2) / 2 + radius;
        for (int i = 0; i < count; i++) {
            float x = left + i * radius * 6;
            canvas.drawCircle(x, getHeight() / 2f, radius, i == currentPage ? paintFill : paintStroke);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Detaching from the previous pager first keeps this view from receiving callbacks from
        // two pagers after a switch.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        // The current page is read straight from the pager, because adding the listener does not
        // report it.
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // The order matters: setCurrentItem calls viewPager, which stays null until setViewPager
        // has run.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // This only redraws; onDraw reads the page count from the adapter again, so a changed
        // count shows on the next frame.
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Keeping currentPage in step with the pager's selection is what moves the filled dot.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
