package com.tellato.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The loading dialog's busy sign: a row of squares, one lit at a time, the light moving on every
 * STEP_MS while the view is on screen.
 */
public class AnimatedSquaresView extends View {

    private static final int SQUARES = 4;
    private static final long STEP_MS = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int litSquare = 0;
    private boolean running = false;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (running) {
                litSquare = (litSquare + 1) % SQUARES;
                invalidate();
                postDelayed(this, STEP_MS);
            }
        }
    };

    public AnimatedSquaresView(Context context) {
        super(context);
    }

    public AnimatedSquaresView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts moving the light after startDelay ms. It stops when the view leaves the window.
     */
    public void runAnimation(long startDelay) {
        removeCallbacks(step);
        running = true;
        postDelayed(step, startDelay);
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float side = Math.min(getHeight(), getWidth() / (SQUARES * 1.5f));
        for (int i = 0; i < SQUARES; i++) {
            paint.setColor(i == litSquare ? Color.WHITE : Color.GRAY);
            float left = i * side * 1.5f;
            canvas.drawRect(left, 0, left + side, side, paint);
        }
    }
}
