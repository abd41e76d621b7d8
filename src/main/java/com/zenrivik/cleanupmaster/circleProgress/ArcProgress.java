/*
 * onDraw fits a square of the view's shorter side in its middle. It paints the full 270-degree
 * track in unfinishedColor, then paints the progress part over it in finishedColor from the same
 * start angle, then draws the three texts centred horizontally. Each setter stores its value and
 * calls invalidate(), so any change appears on the next draw.
 */
package com.zenrivik.cleanupmaster.circleProgress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Gauge drawn as an open arc of 270 degrees: the filled part shows the progress (0-100), the
 * percentage is written in the middle, the bottom text under it and the very bottom text in the
 * gap of the arc.
 */
public class ArcProgress extends View {
    public static final float ARC_ANGLE = 270f;
    public static final int MAX = 100;

    public int progress;
    public String bottomText = "";
    public String veryBottomText = "";
    public Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF arcBounds = new RectF();
    public int finishedColor = Color.parseColor("#6A3FD8");
    public int unfinishedColor = Color.parseColor("#E0D8F5");
    public int textColor = Color.parseColor("#3B1F8C");

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values above 100 are drawn as 100.
     */
    public void setProgress(int progress) {
        this.progress = Math.min(progress, MAX);
        invalidate();
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    public void setVerYBottomText(String veryBottomText) {
        this.veryBottomText = veryBottomText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // Nothing is drawn until the view has been laid out with a size.
        if (size <= 0) {
            return;
        }
        float stroke = size / 14f;
        arcPaint.setStrokeWidth(stroke);
        // Example: a 280x420 view gives size 280, stroke 20, and bounds from (20, 90) to (260,
        // 330), centred vertically.
        float left = (getWidth() - size) / 2f + stroke;
        float top = (getHeight() - size) / 2f + stroke;
        arcBounds.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        // Canvas angles start at 3 o'clock and go clockwise, so 270 - 135 = 135 starts the arc at
        // lower left and it ends at lower right (45), leaving the gap at the bottom.
        float startAngle = 270 - ARC_ANGLE / 2f;

        arcPaint.setColor(unfinishedColor);
        canvas.drawArc(arcBounds, startAngle, ARC_ANGLE, false, arcPaint);
        arcPaint.setColor(finishedColor);
        // The sweep is the progress share of 270: progress 40 gives 108 degrees.
        canvas.drawArc(arcBounds, startAngle, ARC_ANGLE * progress / MAX, false, arcPaint);

        float centerX = arcBounds.centerX();
        float centerY = arcBounds.centerY();
        textPaint.setTextSize(size / 5f);
        // The percentage is drawn large and slightly below the centre, with the bottom text under
        // it in smaller type.
        canvas.drawText(progress + "%", centerX, centerY + size / 15f, textPaint);
        textPaint.setTextSize(size / 14f);
        canvas.drawText(bottomText == null ? "" : bottomText, centerX, centerY + size / 5f, textPaint);
        // A baseline on the arc's bottom edge puts this text in the gap between the arc's two
        // ends.
        canvas.drawText(veryBottomText == null ? "" : veryBottomText, centerX, arcBounds.bottom, textPaint);
    }
}
