/*
 * Drives a drawer view's height from touches on a separate handle view. The Builder writes its
 * settings straight into a new helper, and build() applies the starting height and installs
 * onTouch on the handle, so every setting must come before build(). During a drag, onTouch writes
 * clamped heights through setHeight. On release, slideTo animates to a target state's height and
 * records that state in heightState. mediumState removes the middle stop in one place for all
 * paths: heightOf maps MEDIUM_HEIGHT to minHeight, next skips it and nearest ignores it.
 */
package cn.com.melvonex.b_module_class.clazz.view.slidedrawer;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Bottom drawer whose height moves between a minimum, a medium and a maximum height: dragging the
 * handle changes the drawer's height, a tap on the handle (clickSlidable) animates to the next
 * height, and on release the drawer slides to the nearest height unless auto slide is removed.
 */
public class SlideDrawerHelper {

    public enum SlideParentHeight {
        MIN_HEIGHT, MEDIUM_HEIGHT, MAX_HEIGHT
    }

    private final View drawer;
    private final View handle;
    /**
     * Last target state. Only initHeightState and slideTo change it, so a drag released without
     * auto slide leaves it at the earlier state.
     */
    private SlideParentHeight heightState = SlideParentHeight.MIN_HEIGHT;
    private boolean autoSlide = true;
    private boolean mediumState = true;
    /**
     * Stays 0 unless slideThreshold sets it, so by default the drawer can collapse to zero height.
     */
    private int minHeight;
    private int mediumHeight;
    private int maxHeight;
    private boolean clickSlidable;
    private int animDuration = 300;

    private float downY;
    private int downHeight;
    private boolean dragging;
    private ValueAnimator slideAnim;

    private SlideDrawerHelper(View drawer, View handle) {
        this.drawer = drawer;
        this.handle = handle;
        maxHeight = MeasureUtils.getCurScreenHeight();
        mediumHeight = maxHeight / 2;
    }

    private int heightOf(SlideParentHeight state) {
        switch (state) {
            case MAX_HEIGHT:
                return maxHeight;
            case MEDIUM_HEIGHT:
                return mediumState ? mediumHeight : minHeight;
            default:
                return minHeight;
        }
    }

    /**
     * Does nothing while the drawer has no layout params, for example before it is added to a
     * parent.
     */
    private void setHeight(int height) {
        ViewGroup.LayoutParams params = drawer.getLayoutParams();
        if (params == null) return;
        params.height = height;
        drawer.setLayoutParams(params);
    }

    private boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (slideAnim != null) slideAnim.cancel();
                downY = event.getRawY();
                // A height of 0 means the drawer isn't laid out yet, so the current state's target
                // height is used as the starting point.
                downHeight = drawer.getHeight() > 0 ? drawer.getHeight() : heightOf(heightState);
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = downY - event.getRawY();
                // Finger travel within the touch slop still counts as a tap. Once past it, the
                // height follows the full travel from downY.
                if (!dragging && Math.abs(dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (dragging) {
                    // Upward travel makes dy positive and the drawer taller: downHeight 800 with
                    // the finger 150 px higher gives 950, which clamp then keeps between minHeight
                    // and maxHeight.
                    setHeight(clamp((int) (downHeight + dy)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    if (clickSlidable) {
                        slideTo(next(heightState));
                    }
                    // Called for every tap, with or without clickSlidable, because onTouch
                    // consumes the events and the handle's click listener fires only through
                    // performClick.
                    v.performClick();
                } else if (autoSlide) {
                    // Recomputes the released height as in ACTION_MOVE and snaps to the closest
                    // stop. Without autoSlide the drawer stays where it was dragged.
                    slideTo(nearest(clamp((int) (downHeight + downY - event.getRawY()))));
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return false;
        }
    }

    /**
     * With min 200 and max 1600, 1700 becomes 1600 and 50 becomes 200.
     */
    private int clamp(int height) {
        return Math.max(minHeight, Math.min(maxHeight, height));
    }

    private SlideParentHeight next(SlideParentHeight state) {
        switch (state) {
            case MIN_HEIGHT:
                return mediumState ? SlideParentHeight.MEDIUM_HEIGHT : SlideParentHeight.MAX_HEIGHT;
            case MEDIUM_HEIGHT:
                return SlideParentHeight.MAX_HEIGHT;
            default:
                return SlideParentHeight.MIN_HEIGHT;
        }
    }

    /**
     * Scans states in declared order and replaces best only on a strictly smaller distance, so a
     * tie goes to the lower state. With 200/800/1600, height 1200 is 400 from both MEDIUM and MAX
     * and returns MEDIUM.
     */
    private SlideParentHeight nearest(int height) {
        SlideParentHeight best = SlideParentHeight.MIN_HEIGHT;
        for (SlideParentHeight state : SlideParentHeight.values()) {
            if (state == SlideParentHeight.MEDIUM_HEIGHT && !mediumState) continue;
            if (Math.abs(heightOf(state) - height) < Math.abs(heightOf(best) - height)) {
                best = state;
            }
        }
        return best;
    }

    /**
     * heightState takes the target before the animation runs, so a tap during the slide steps on
     * from the new target.
     */
    private void slideTo(SlideParentHeight state) {
        heightState = state;
        // Starts from the drawer's current height, or from downHeight if it has none yet. Every
        // animation frame goes through setHeight.
        int from = drawer.getHeight() > 0 ? drawer.getHeight() : downHeight;
        slideAnim = ValueAnimator.ofInt(from, heightOf(state));
        slideAnim.setDuration(animDuration);
        slideAnim.addUpdateListener(animation -> setHeight((Integer) animation.getAnimatedValue()));
        slideAnim.start();
    }

    /** Sets up the helper; build() applies its starting height and listens to the handle. */
    public static class Builder {
        private final SlideDrawerHelper helper;

        public Builder(View drawer, View handle) {
            helper = new SlideDrawerHelper(drawer, handle);
        }

        public Builder initHeightState(SlideParentHeight heightState) {
            helper.heightState = heightState;
            return this;
        }

        public Builder removeAutoSlide(boolean remove) {
            helper.autoSlide = !remove;
            return this;
        }

        public Builder removeMediumHeightState(boolean remove) {
            helper.mediumState = !remove;
            return this;
        }

        public Builder slideThreshold(int minHeight, int mediumHeight, int maxHeight) {
            helper.minHeight = minHeight;
            helper.mediumHeight = mediumHeight;
            helper.maxHeight = maxHeight;
            return this;
        }

        public Builder clickSlidable(boolean clickSlidable) {
            helper.clickSlidable = clickSlidable;
            return this;
        }

        public Builder animDuration(int animDuration) {
            helper.animDuration = animDuration;
            return this;
        }

        public SlideDrawerHelper build() {
            helper.setHeight(helper.heightOf(helper.heightState));
            helper.handle.setOnTouchListener(helper::onTouch);
            return helper;
        }
    }
}
