/*
 * Draws a pager's page indicator and relays the pager's callbacks. setViewPager registers this
 * view as the pager's page-change listener and reads the pager's current item. After that, only
 * onPageSelected moves the highlighted line, while scroll callbacks are passed unchanged to the
 * listener set through setOnPageChangeListener. Without a pager, or with an adapter of zero pages,
 * the view measures to its padding and draws nothing.
 */
package com.renrilor.binder.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of short lines, one per page of a ViewPager, centred in the view; the current page's line
 * is drawn in the selected colour. It follows the pager itself and passes the pager's page changes
 * on to the listener given through setOnPageChangeListener.
 */
public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Sizes in dp. The constructor multiplies them by the screen density once, so they are fixed
     * pixel values afterwards.
     */
    private static final float LINE_WIDTH_DP = 12f;
    private static final float GAP_WIDTH_DP = 4f;
    private static final float STROKE_WIDTH_DP = 3f;

    private final Paint mPaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mLineWidth;
    private final float mGapWidth;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = context.getResources().getDisplayMetrics().density;
        mLineWidth = LINE_WIDTH_DP * density;
        mGapWidth = GAP_WIDTH_DP * density;
        mPaintUnselected.setStrokeWidth(STROKE_WIDTH_DP * density);
        mPaintUnselected.setColor(Color.LTGRAY);
        mPaintSelected.setStrokeWidth(STROKE_WIDTH_DP * density);
        mPaintSelected.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        // Setting the same pager again returns early, so this view is never added twice as its
        // listener.
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            // Detaches from the previous pager so that its page changes no longer move this
            // indicator.
            mViewPager.removeOnPageChangeListener(this);
        }
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have an adapter.");
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        // Starts with the highlight on whatever page the pager already shows, rather than on page
        // 0.
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    private int getPageCount() {
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Width of the whole row. With 3 pages at density 2, lines are 24 px and gaps 8 px, so
        // total is 3 × 24 + 2 × 8 = 88 px.
        final float total = count * mLineWidth + (count - 1) * mGapWidth;
        final float top = getPaddingTop();
        final float height = getHeight() - top - getPaddingBottom();
        final float y = top + height / 2f;
        // Centres the row within the padded area. A 200 px wide view with no padding starts at
        // (200 − 88) / 2 = 56, and each line then starts 32 px after the one before.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawLine(x, y, x + mLineWidth, y, i == mCurrentPage ? mPaintSelected : mPaintUnselected);
            x += mLineWidth + mGapWidth;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getPageCount();
        // Math.max keeps the gap term at zero when there are no pages, so the wanted width is just
        // the padding.
        final int wantedWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + count * mLineWidth + Math.max(0, count - 1) * mGapWidth);
        // Tall enough for the stroke width plus the vertical padding; resolveSize then fits both
        // wanted sizes to the parent's constraints.
        final int wantedHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom()
                + mPaintSelected.getStrokeWidth());
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Besides setViewPager, this is the only place that moves the highlight; invalidate makes
        // onDraw run again with the new page.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
