/*
 * Draws a spinning loading indicator: two opposite arcs on an outer rectangle in the configured
 * colour, laid over the same arcs in a fixed grey on a rectangle shifted by arcOffset. Each onDraw
 * advances both start angles by 10 degrees, grows or shrinks the sweep, then invalidates itself,
 * so the animation moves one step per frame while running is set. Construction reads the styled
 * attributes, builds the stroke paint and calls start, which also scales the view in from nothing.
 */
package com.lornerex.booster;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.team.assistivetouch.easytouch.R;

public class RotateLoading extends View {
    /**
     * The start angles are 180 degrees apart, so the two arcs sit on opposite sides of the circle.
     */
    private int startAngleA = 10;
    private int startAngleB = 190;
    /**
     * Reset to 10 in onSizeChanged and kept between 10 and 160 by onDraw.
     */
    private float sweepAngle;
    private boolean growing = true;
    private boolean running = false;
    private Paint paint;
    private RectF outerRect, innerRect;
    private int color;
    private int strokeWidth;
    /**
     * Pixel shift of the grey inner rectangle, read as a plain integer and not converted from dp.
     */
    private int arcOffset;

    public RotateLoading(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RotateLoading(Context context, AttributeSet attr) {
        super(context, attr);
        initAttributes(context, attr);
    }

    public RotateLoading(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        initAttributes(context, attr);
    }

    private void initAttributes(Context context, AttributeSet attr) {
        color = 0xAAA5B2B9;
        strokeWidth = dpToPx(context, 4);
        arcOffset = dpToPx(getContext() , 0.0f);

        if (attr != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.RotateLoading);
            // Attributes are read by index: colour, stroke width in pixels (default 4 dp) and
            // offset.
            color = typedArray.getColor(0, 0xAAA5B2B9);
            strokeWidth = typedArray.getDimensionPixelSize(1, dpToPx(context, 4));
            arcOffset = typedArray.getInt(2, 0);
            typedArray.recycle();
        }

        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Starting here makes the view animate as soon as it is created, with no call from its
        // owner.
        start();
    }

    /**
     * Scales X and Y together from 0 to 1 over 300 ms, so the spinner grows in about its pivot.
     */
    private void animateScale() {
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", 0, 1);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", 0, 1);

        scaleXAnim.setDuration(300);
        scaleXAnim.setInterpolator(new LinearInterpolator());

        scaleYAnim.setDuration(300);
        scaleYAnim.setInterpolator(new LinearInterpolator());

        AnimatorSet scaleAnimSet = new AnimatorSet();
        scaleAnimSet.playTogether(scaleXAnim, scaleYAnim);
        scaleAnimSet.start();

    }

    public int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public void start() {
        animateScale();
        running = true;
        invalidate();

    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
       // outerRect and innerRect are created only in onSizeChanged, so drawing relies on layout
       // having run first.
       if(running) {
           paint.setColor(0xAAA5B2B9);
           canvas.drawArc(innerRect, startAngleA, sweepAngle, false, paint);
           canvas.drawArc(innerRect, startAngleB, sweepAngle, false, paint);
           paint.setColor(color);
           canvas.drawArc(outerRect, startAngleA, sweepAngle, false, paint);
           canvas.drawArc(outerRect, startAngleB, sweepAngle, false, paint);

           startAngleA += 10;
           startAngleB += 10;

           // Both angles stay on multiples of 10 from 10 to 360; for example, 360 plus 10 gives
           // 370, which wraps back to 10.
           if (startAngleA > 360)
               startAngleA -= 360;
           if (startAngleB > 360)
               startAngleB -= 360;

           // Growing adds 2.5 a frame, so 10 reaches 160 after 60 frames; shrinking removes 5,
           // returning in 30 frames. Both steps are exact in float, which lets the equality test
           // below hit the bounds.
           if (growing) {
               if (sweepAngle < 160) {
                   sweepAngle += 2.5;
                   invalidate();
               }
           } else {
               if (sweepAngle > 10) {
                   sweepAngle -= 5;
                   invalidate();
               }
           }

           // Direction flips on the frame the sweep lands on 160 or 10, so the next frame moves it
           // back the other way.
           if (sweepAngle == 160 || sweepAngle == 10) {
               growing = !growing;
               invalidate();
           }
       }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize restarts the sweep at its minimum. Both rectangles are inset by twice the
        // stroke width, so round caps are not clipped; with w = h = 100 and stroke 8 the outer box
        // spans 16 to 84. The inner box is moved right and down by arcOffset.
        sweepAngle = 10;
        outerRect = new RectF(strokeWidth * 2, strokeWidth * 2, w - strokeWidth * 2, h - strokeWidth * 2);
        innerRect = new RectF(strokeWidth * 2 + arcOffset, strokeWidth * 2 + arcOffset, w - strokeWidth * 2 + arcOffset, h - strokeWidth * 2 + arcOffset);
    }
}
