/*
 * Static helpers that start animations on a View through two Android mechanisms: view Animations
 * (translate, scale, alpha and the TranslationAnimationY subclass), which are started at once with
 * startAnimation, and property animators (ObjectAnimator grouped in an AnimatorSet), which change
 * translationX, translationY or alpha. Each method builds one animation from its arguments, sets
 * the duration, fill-after and listener it receives, then starts it or hands it back. No state is
 * kept between calls.
 */
package com.torbedor.iReader.ui.view.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.torbedor.iReader.ui.animation.TranslationAnimationY;

public class AnimationHelper
{

    /**
     * Each *Type argument is an Animation constant (ABSOLUTE, RELATIVE_TO_SELF or
     * RELATIVE_TO_PARENT) saying how the value after it is read. No fill-after is set, so the view
     * returns to its place when the animation ends.
     */
    public static void translateView(View view, int xFromType, float xFrom, int xToType, float xTo, int yFromType, float yFrom, int yToType, float yTo, long duration, Animation.AnimationListener animationListener)
    {
        TranslateAnimation translateAnimation = new TranslateAnimation(xFromType, xFrom, xToType, xTo, yFromType, yFrom, yToType, yTo);
        translateAnimation.setDuration(duration);
        translateAnimation.setAnimationListener(animationListener);
        view.startAnimation(translateAnimation);
    }

    public static void translateViewY(View view, float from, float to, long duration, Boolean fillafter, Animation.AnimationListener animationListener)
    {
        TranslationAnimationY ta = new TranslationAnimationY(view, from, to);
        ta.setDuration(duration);
        // Unboxing means a null fillafter throws NullPointerException here, before the animation
        // starts.
        ta.setFillAfter(fillafter.booleanValue());
        ta.setAnimationListener(animationListener);
        view.startAnimation(ta);
    }

    /**
     * Builds an X and Y move played together but neither sets a duration nor starts it; the caller
     * must do both on the returned set.
     */
    public static AnimatorSet translateView(View view, float xFrom, float xTo, float yFrom, float yTo, Boolean fillafter)
    {
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "translationX", new float[]{xFrom, xTo});
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[]{yFrom, yTo});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(xAnimator, yAnimator);
        return animatorSet;
    }

    /**
     * Fades alpha and moves translationY in step over one duration. The listener is optional, the
     * set starts at once, and it is returned so the caller can cancel it.
     */
    public static AnimatorSet translateView(View view, float alphaStart, float alphaEnd, float yFrom, float yTo, long duration, Animator.AnimatorListener animatorListener)
    {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{alphaStart, alphaEnd});
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[]{yFrom, yTo});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimator, yAnimator);
        animatorSet.setDuration(duration);
        if (animatorListener != null)
        {
            animatorSet.addListener(animatorListener);
        }
        animatorSet.start();
        return animatorSet;
    }

    public static void translateView(View view, float xFrom, float xTo, float yFrom, float yTo, long duration, Boolean fillafter, Animation.AnimationListener animationListener)
    {
        // This four-float constructor reads every value as an absolute pixel offset from the
        // view's position.
        TranslateAnimation translateAnimation = new TranslateAnimation(xFrom, xTo, yFrom, yTo);
        translateAnimation.setDuration(duration);
        translateAnimation.setFillAfter(fillafter.booleanValue());
        translateAnimation.setAnimationListener(animationListener);
        view.startAnimation(translateAnimation);
    }

    public static void scaleView(View view, float xFrom, float xTo, float yFrom, float yTo, long duration, Boolean fillafter, Animation.AnimationListener animationListener)
    {
        // Pivot type 1 is Animation.RELATIVE_TO_SELF with 0.5, so scaling is centred: a 200x100
        // view scaled from 1 to 0.5 shrinks toward its point (100, 50).
        ScaleAnimation scaleAnimation = new ScaleAnimation(xFrom, xTo, yFrom, yTo, 1, 0.5F, 1, 0.5F);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setFillAfter(fillafter.booleanValue());
        scaleAnimation.setAnimationListener(animationListener);
        view.startAnimation(scaleAnimation);
    }

    public static void alphaView(View view, float alphaStart, float alphaEnd, long duration, Boolean fillafter, Animation.AnimationListener animationListener)
    {
        // Alpha values run from 0 (transparent) to 1 (opaque).
        AlphaAnimation alphaAnimation = new AlphaAnimation(alphaStart, alphaEnd);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(fillafter.booleanValue());
        alphaAnimation.setAnimationListener(animationListener);
        view.startAnimation(alphaAnimation);
    }
}
