/*
 * A SeekBar that draws a dot bitmap over the bar after the normal drawing. Dots are placed in one
 * of two ways: at x positions given in XML or through setDots, or, once setCenterDotsCount has
 * been called, evenly spaced across the measured width. Each setter invalidates the view, so the
 * next onDraw picks up the change.
 */
package com.renvanex.nrtm.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.renvanex.nrtm.R;

/**
 * Class used to draw dots on Seek bar
 */
public class DottedSeekBar extends SeekBar {

    private int[] mDotsPositions = null;
    private Bitmap mDotBitmap = null;
    private int mCenterDotsCount = 0;

    public DottedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public DottedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DottedSeekBar(Context context) {
        super(context);
        init(null);
    }

    /**
     * Reads the two styleable attributes by index. An absent attribute leaves its field null, and
     * recycle releases the TypedArray once both have been read.
     */
    private void init(AttributeSet attrs) {
        TypedArray attrsArray = getContext().obtainStyledAttributes(attrs, R.styleable.DottedSeekBar, 0, 0);

        // Index 0: dots positions array resource
        int dotsArrayResource = attrsArray.getResourceId(0, 0);
        if (dotsArrayResource != 0) {
            mDotsPositions = getResources().getIntArray(dotsArrayResource);
        }

        // Index 1: dot drawable resource
        int dotDrawableId = attrsArray.getResourceId(1, 0);
        if (dotDrawableId != 0) {
            mDotBitmap = BitmapFactory.decodeResource(getResources(), dotDrawableId);
        }
        attrsArray.recycle();
    }

    /**
     * Set position of the progress dots.
     * @param dots Progress dots positions
     */
    public void setDots(int[] dots) {
        mDotsPositions = dots;
        invalidate();
    }

    public void setCenterDotsCount (int dotsCount) {
        // Stores one more than requested. For example, dotsCount 3 stores 4, and onDraw at width
        // 400 then puts dot centres at 100, 200, 300 and 400.
        mCenterDotsCount = (dotsCount+1) ;
        invalidate();
    }

    /**
     * Set progress dot drawable resource.
     * @param dotsResource Progress dot resource id
     */
    public void setDotsDrawable(int dotsResource) {
        mDotBitmap = BitmapFactory.decodeResource(DottedSeekBar.this.getResources(), dotsResource);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();

        // The evenly spaced mode also needs a non-empty positions array and a bitmap; otherwise
        // nothing is drawn.
        if (mDotsPositions == null || mDotsPositions.length == 0 || mDotBitmap == null) {
            return;
        }

        if (mCenterDotsCount == 0) {
            final float top = (getMeasuredHeight() - mDotBitmap.getHeight()) / 2;

            for (int position : mDotsPositions) {
                // Each position is the x of the bitmap's left edge in pixels, and top centres the
                // bitmap vertically.
                canvas.drawBitmap(mDotBitmap, position, top, null);
            }
        } else {
            final float top = (getMeasuredHeight() - mDotBitmap.getHeight()) / 2;
            // The integer division happens before the conversion to float, so the spacing is
            // truncated to whole pixels.
            final float diff = (getMeasuredWidth()/mCenterDotsCount);
            for  (int i=1;i<=mCenterDotsCount;i++) {
                // Subtracting half the bitmap width centres each dot on i times the spacing.
                canvas.drawBitmap(mDotBitmap, ((i*diff)-(mDotBitmap.getWidth()/2)), top, null);
            }
        }
    }
}
