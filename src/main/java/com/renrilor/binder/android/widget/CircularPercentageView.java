/*
 * A View that draws a circular progress ring. When the percentage is positive, it draws the filled
 * part as an arc in the sweep colour, the rest of the circle in the base colour, and the formatted
 * percentage centred inside. Otherwise it draws a 36-degree segment and calls postInvalidate after
 * each frame, so the segment rotates 3 degrees per frame. onSizeChanged computes the centre,
 * radius, text size and the bounding rectangle that onDraw relies on. XML attributes override the
 * defaults that init sets.
 */
package com.renrilor.binder.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.renrilor.binder.android.R;

import java.text.NumberFormat;

public class CircularPercentageView extends View
{
    /**
     * Canvas arcs measure degrees clockwise from 3 o'clock, so -90 starts the ring at 12 o'clock.
     */
    private static final int DEFAULT_START_ANGLE = -90;
    private static final float DEFAULT_LINE_WIDTH = 10.0f;
    private static final float DEFAULT_SWEEP_WIDTH = 10.0f;
    
    private Paint mPaint;
    private Paint mTextPaint;
    private NumberFormat mFormatter;
    private RectF mRect;     
    private int mCenterX;
    private int mCenterY;
    private float mStartingAngle;
    /**
     * Rotation offset of the spinning segment in degrees. It advances by 3 and wraps below 360.
     */
    private float mAnimationStep;    
    private float mSweepWitdh;
    private float mLineWidth;
    private int mColor;
    private int mSweepColor;
    /**
     * Stored in degrees from 0 to 360, not as a fraction. setPercentage(0.25) stores 90, and
     * getPercentage returns 90.
     */
    private float mPercentage;
    private String mText;
    
    public CircularPercentageView(Context context)
    {
        super(context);        
        init();
    }

    public CircularPercentageView(Context context, AttributeSet attrs)
    {
        // Delegates with defStyle 0, so only attributes from the XML layout or theme apply.
        this(context, attrs, 0);
    }
    
    public CircularPercentageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Defaults are set first. The loop then visits only the attributes actually present, so
        // any attribute left out keeps its init value.
        init();
        
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircularPercentageView, defStyle, 0);
        if(attributes != null)
        {
            final int numAttributes = attributes.getIndexCount();
            for(int i = 0; i < numAttributes; i++)
            {
                final int attr = attributes.getIndex(i);
                // Indices into the CircularPercentageView styleable
                switch(attr)
                {
                    case R.styleable.CircularPercentageView_cpvSweepColor:
                        mSweepColor = attributes.getColor(attr, android.R.color.holo_blue_bright);
                        break;
                    case R.styleable.CircularPercentageView_cpvSweepWidth:
                        mSweepWitdh = attributes.getDimension(attr, DEFAULT_SWEEP_WIDTH);
                        break;
                    case R.styleable.CircularPercentageView_cpvTextColor:
                        mTextPaint.setColor(attributes.getColor(attr, android.R.color.black));
                        break;
                    case R.styleable.CircularPercentageView_cpvTypeface:
                        // The value is treated as a path inside the app's assets, not as a font
                        // family name.
                        final String path = attributes.getString(attr);
                        if(!TextUtils.isEmpty(path))
                        {
                            final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), path);
                            if(typeface != null)
                            {
                                mTextPaint.setTypeface(typeface);
                            }
                        }
                        break;
                    case R.styleable.CircularPercentageView_cpvColor:
                        mColor = attributes.getColor(attr, android.R.color.darker_gray);
                        break;
                    case R.styleable.CircularPercentageView_cpvLineWidth:
                        mLineWidth = attributes.getDimension(attr, DEFAULT_LINE_WIDTH);
                        break;
                    case R.styleable.CircularPercentageView_cpvStartingAngle:
                        mStartingAngle = attributes.getInt(attr, DEFAULT_START_ANGLE);
                        break;
                }
            }
            
            // Returns the TypedArray to the framework; it must not be read after this.
            attributes.recycle();
        }
    }
    
    private void init()
    {
        // The percent formatter uses the default locale, so 0.5 is formatted as that locale's
        // fifty percent text.
        mFormatter = NumberFormat.getPercentInstance();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        
        mTextPaint = new Paint();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setAntiAlias(true);
        mStartingAngle = DEFAULT_START_ANGLE;
        mSweepWitdh = DEFAULT_SWEEP_WIDTH;
        mLineWidth = DEFAULT_LINE_WIDTH;        
        mColor = Color.GRAY;
        mSweepColor = Color.BLUE;
        mPercentage = 0.0f;     
        mText = mFormatter.format(0.0);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is 90% of half the smaller padded dimension. For example, with w 200, h 300
        // and no padding, 200 / 2 = 100 in integer division, and 100 * 0.9 gives a radius of 90
        // with text size 49.5.
        final int availableWidth = w - getPaddingLeft() - getPaddingRight();
        final int availableHeight = h - getPaddingTop() - getPaddingBottom();
        mCenterX = getPaddingLeft() + availableWidth / 2;
        mCenterY = getPaddingTop() + availableHeight / 2;
        int rad;
        
        if(availableWidth < availableHeight)
        {
            rad = (int)((availableWidth / 2) * 0.9);
        }
        else
        {
            rad = (int)((availableHeight / 2) * 0.9);
        }
        mTextPaint.setTextSize(rad * 0.55f);
        
        // A square that bounds the circle; both drawArc calls draw into it.
        mRect = new RectF(mCenterX - rad, 
                mCenterY - rad, 
                mCenterX + rad, 
                mCenterY + rad);
    }
    
    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
                
        if(mPercentage > 0)
        {
            mPaint.setColor(mSweepColor);
            mPaint.setStrokeWidth(mSweepWitdh);
            // The filled arc runs clockwise from the start angle. For example, 90 degrees from -90
            // covers 12 o'clock to 3 o'clock.
            canvas.drawArc(mRect, mStartingAngle, mPercentage, false, mPaint);

            // The base-colour arc starts where the filled arc ends and covers the remaining 360 -
            // mPercentage degrees, so together they close the circle.
            float lineAngle = mStartingAngle + mPercentage;
            mPaint.setColor(mColor);
            mPaint.setStrokeWidth(mLineWidth);
            canvas.drawArc(mRect, lineAngle, 360 - mPercentage, false, mPaint);            
            
            // The ascent is negative and the descent positive. Subtracting half their sum from the
            // centre moves the baseline so the text sits vertically centred.
            int textCenterY = (int) (mCenterY - ((mTextPaint.ascent() + mTextPaint.descent()) / 2));
            canvas.drawText(mText, mCenterX, textCenterY, mTextPaint);
        }
        else
        {
            // Spinner mode: a 36-degree sweep-colour segment begins 36 degrees before the start
            // angle plus the step, and the other 324 degrees are drawn in the base colour.
            float lineAngle = mStartingAngle - 36 + mAnimationStep;
            mPaint.setColor(mSweepColor);
            mPaint.setStrokeWidth(mSweepWitdh);
            canvas.drawArc(mRect, lineAngle, 36, false, mPaint);
            
            mPaint.setColor(mColor);
            mPaint.setStrokeWidth(mLineWidth);
            canvas.drawArc(mRect, lineAngle + 36, 324, false, mPaint);
            
            // At 3 degrees per frame, one turn takes 120 frames. postInvalidate schedules the next
            // frame, so spinning continues until the percentage becomes positive.
            mAnimationStep = (mAnimationStep + 3) % 360;
            postInvalidate();
        }
    }
    
    /**
     * Values above 1 are capped at 1. For example, 0.5 stores 180 degrees and formats the text as
     * fifty percent. Zero or a negative value leaves mPercentage not above 0, so onDraw keeps
     * spinning. The step is reset so the spinner restarts at the start angle.
     */
    public void setPercentage(float percentage)
    {
        final float clampedPercentage = Math.min(percentage, 1);
        mPercentage = 360 * clampedPercentage;
        mText = mFormatter.format(clampedPercentage);        
        postInvalidate();
        mAnimationStep = 0.0f;
    }
    
    public float getPercentage()
    {
        return mPercentage;
    }
    
    /**
     * This setter and the ones below only store the value and do not invalidate, so the change
     * shows on the next draw.
     */
    public void setSweepColor(int sweepColor)
    {
        mSweepColor = sweepColor;
    }
    
    public void setSweepWitdh(float sweepWitdh)
    {
        mSweepWitdh = sweepWitdh;
    }
    
    public void setTextColor(int color)
    {
        mTextPaint.setColor(color);
    }
    
    public void setColor(int color)
    {
        mColor = color;
    }
    
    public void setLineWidth(float lineWidth)
    {
        mLineWidth = lineWidth;
    }
    
    public void setStartingAngle(float startingAngle)
    {
        mStartingAngle = startingAngle;
    }
}
