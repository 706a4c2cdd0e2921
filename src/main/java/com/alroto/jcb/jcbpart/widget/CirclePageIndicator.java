/*
 * Draws one dot per ViewPager page, centred in a row, with the selected page's dot in the dark
 * paint. setViewPager must be called first: it registers this view as the pager's page listener
 * and copies the pager's current item. Until then, or while the pager has no adapter, onDraw draws
 * nothing. Each page selection stores the new index and redraws. The scroll callbacks do nothing,
 * so the dark dot moves only when a page is selected, not during a swipe.
 */
package com.alroto.jcb.jcbpart.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page; the current page's dot is filled dark.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagePaint.setColor(Color.LTGRAY);
        selectedPaint.setColor(Color.DKGRAY);
        // The radius is 4dp converted to pixels: at density 2 it is 8px, so each dot is 16px wide.
        radius = 4 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height asked for is twice a dot's diameter plus the vertical padding, 32px plus
        // padding at density 2; the width follows the measure spec or the suggested minimum.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (4 * radius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float spacing = 3 * radius;
        // This centres the row on the view's width. With width 300, three pages and spacing 24,
        // startX is (300 - 48) / 2 = 126, so the dots sit at 126, 150 and 174.
        float startX = (getWidth() - spacing * (count - 1)) / 2f;
        for (int page = 0; page < count; page++) {
            canvas.drawCircle(startX + page * spacing, getHeight() / 2f, radius,
                    page == currentPage ? selectedPaint : pagePaint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
