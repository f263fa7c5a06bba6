/*
 * Keeps a boolean state and a knob position that trails it. Every state change goes through
 * setToggle, which either snaps the position or starts a ValueAnimator that moves it and redraws
 * on each frame. onDraw reads only the position, so the track colour and the knob's place follow
 * the animation, not the boolean. onMeasure asks for 50 by 30 dp plus padding.
 */
package com.ixnedex.ui.views;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track, green when on and grey when off, with a white knob
 * at the matching end. A tap flips it and reports the new state to OnToggleChanged; the
 * setToggleOn/setToggleOff calls only set the state and report nothing.
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    /**
     * Colours are ARGB with full alpha; the track is drawn in a blend of OFF_COLOR and ON_COLOR
     * chosen by position.
     */
    private static final int ON_COLOR = 0xFF4CD964;
    private static final int OFF_COLOR = 0xFFDDDDDD;
    private static final int KNOB_COLOR = 0xFFFFFFFF;
    private static final long ANIMATION_MS = 200;

    private boolean toggleOn = false;
    /**
     * Where the knob is drawn, from 0 (off end) to 1 (on end). It also blends the track colour.
     */
    private float position = 0;
    private ValueAnimator animator;
    private OnToggleChanged listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    public ToggleButton(Context context) {
        super(context);
        init();
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor ends here, so the fill style and the tap handler are set however the view
     * is created.
     */
    private void init() {
        paint.setStyle(Paint.Style.FILL);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });
    }

    /**
     * What a tap does: flip the state with the animation, then tell the listener.
     */
    private void toggle() {
        // The state flips first, so the listener already reads the new value while the knob
        // animation has only just started.
        setToggle(!toggleOn, true);
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    /**
     * The no-argument forms always animate.
     */
    public void setToggleOn() {
        setToggleOn(true);
    }

    public void setToggleOff() {
        setToggleOff(true);
    }

    public void setToggleOn(boolean animate) {
        setToggle(true, animate);
    }

    public void setToggleOff(boolean animate) {
        setToggle(false, animate);
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        listener = onToggleChanged;
    }

    private void setToggle(boolean on, boolean animate) {
        toggleOn = on;
        float target = on ? 1 : 0;
        // A running animation is cancelled first. Otherwise two animators would both write
        // position, and a quick second change would not start from where the knob is now.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (animate) {
            // Starts from the current position, not from an end. Example: halfway through turning
            // on, position is 0.5, and turning off animates from 0.5 to 0 over the full 200 ms.
            animator = ValueAnimator.ofFloat(position, target);
            animator.setDuration(ANIMATION_MS);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    position = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            // Without animation the knob jumps to the end at once, and one redraw shows it there.
            position = target;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Example: at density 2 with no padding, the wanted size is 100 by 60 pixels. resolveSize
        // gives way to an exact size from the parent and caps the wanted size at an at-most one.
        int width = resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Padding can leave no room, and then nothing is drawn.
        if (width <= 0 || height <= 0) {
            return;
        }
        // Half the shorter side, so a track wider than tall gets round ends.
        float radius = Math.min(width, height) / 2;

        track.set(left, top, left + width, top + height);
        // Position 0 gives the off grey and 1 gives the on green; values in between give colours
        // between the two.
        paint.setColor((Integer) colorEvaluator.evaluate(position, OFF_COLOR, ON_COLOR));
        canvas.drawRoundRect(track, radius, radius, paint);

        // The knob sits inside the track with a thin margin of track colour around it.
        float inset = Math.max(1, radius / 8);
        float knobRadius = radius - inset;
        // The knob centre runs from left + radius to left + width - radius. Example: width 100 and
        // height 60 give radius 30, an inset of 3.75 and a knob radius of 26.25. The centre moves
        // from 30 to 70 as position goes from 0 to 1.
        float knobX = left + radius + position * (width - 2 * radius);
        paint.setColor(KNOB_COLOR);
        canvas.drawCircle(knobX, top + height / 2, knobRadius, paint);
    }
}
