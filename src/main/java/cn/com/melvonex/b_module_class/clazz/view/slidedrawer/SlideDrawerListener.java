/*
 * Callbacks carrying the drawer's height at each phase of a gesture: slide start, each drag step,
 * each animation frame and slide end, plus the nearest stop at init.
 */
package cn.com.melvonex.b_module_class.clazz.view.slidedrawer;

import android.animation.Animator;
import android.animation.ValueAnimator;

/**
 * Callbacks of SlideDrawerHelper while the drawer is dragged or animated.
 */
public interface SlideDrawerListener {

    void init(SlideDrawerHelper.SlideParentHeight nearestHeight);

    void onSlideStart(int currentHeight, float speed, Animator downAnim);

    void onDragUpdate(int currentHeight, int level);

    void onSlideUpdate(int currentHeight, float ratio, ValueAnimator slideAnim);

    void onSlideEnd(int curentHeight, float speed, Animator slideAnim);
}
