/*
 * Base class that gives the SlideDrawerListener callbacks empty bodies. A subclass can then
 * override only the drawer events it reacts to, such as slide start, drag or slide updates and
 * slide end, and ignore the rest.
 */
package cn.com.melvonex.b_module_class.clazz.view.slidedrawer;

import android.animation.Animator;
import android.animation.ValueAnimator;

/**
 * 滑动动画attacher基类
 */
public abstract class SlideAnimAttacher implements SlideDrawerListener {

    @Override
    public void init(SlideDrawerHelper.SlideParentHeight nearestHeight) {

    }

    @Override
    public void onSlideStart(int currentHeight, float speed, Animator downAnim) {

    }

    @Override
    public void onDragUpdate(int currentHeight, int level) {

    }

    @Override
    public void onSlideUpdate(int currentHeight, float ratio, ValueAnimator slideAnim) {

    }

    @Override
    public void onSlideEnd(int curentHeight, float speed, Animator slideAnim) {

    }

}
