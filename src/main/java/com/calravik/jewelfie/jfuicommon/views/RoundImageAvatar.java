/*
 * Clips the image view's normal drawing to a circle centred in the view, with the shorter side as
 * its diameter.
 */
package com.calravik.jewelfie.jfuicommon.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that shows its picture inside a circle, for the user's avatar.
 */
public class RoundImageAvatar extends AppCompatImageView {

    private final Path mClipPath = new Path();

    public RoundImageAvatar(Context context) {
        super(context);
    }

    public RoundImageAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mClipPath.reset();
        // Rebuilt on each size change so the clip follows the bounds; e.g. 100 × 80 gives radius
        // 40 centred at (50, 40).
        mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore end the clip with this draw.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
