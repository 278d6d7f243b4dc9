/*
 * Builds Android view animations for fading, rotating and moving. Each one keeps its final state
 * when it ends (fillAfter), runs for the given duration, gets a listener only when one is passed,
 * and takes its easing from AnimationInterpolatorType. The overloads that take no interpolator
 * type use Default, which gives linear timing.
 */
package com.dranenor.speedtest.utils;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {

	
	/**
	 * Each constant maps to an Android interpolator; getInterpolartor creates a new instance on
	 * every call, so no interpolator object is shared between animations.
	 */
	public enum AnimationInterpolatorType {
        Default,
        Linear,
		Accelerate,
        Decelerate,
        AccelerateDecelerate,
        Anticipate,
        AnticipateOvershoot,
        Bounce,
        Overshoot;

        public Interpolator getInterpolartor() {
            switch (this) {
                case Accelerate:
                    return new AccelerateInterpolator();
                case Decelerate:
                    return new DecelerateInterpolator();
                case AccelerateDecelerate:
                    return new AccelerateDecelerateInterpolator();
                case Anticipate:
                    return new AnticipateInterpolator();
                case AnticipateOvershoot:
                    return new AnticipateOvershootInterpolator();
                case Bounce:
                    return new BounceInterpolator();
                case Overshoot:
                    return new OvershootInterpolator();
                case Linear:
                case Default:
                // Default, Linear and any other constant not listed above all get linear timing.
                default:
                    return new LinearInterpolator();
                
            }
        }
    }
	
	public static Animation animationFade ( float fromAlpha, float toAlpha, long duration, Animation.AnimationListener listener) {
		// Shorthand for a fade with the Default (linear) interpolator.
		return animationFade(fromAlpha, toAlpha, duration, listener, AnimationInterpolatorType.Default);
	}
	
	public static Animation animationFade ( float fromAlpha, float toAlpha, long duration, Animation.AnimationListener listener, AnimationInterpolatorType interpolatorType) {
		Animation a = new AlphaAnimation(fromAlpha, toAlpha);
		// With fillAfter, the view stays at toAlpha after the animation instead of jumping back to
		// its previous alpha.
		a.setFillAfter(true);
		a.setDuration(duration);
		a.setInterpolator(interpolatorType.getInterpolartor());
		if ( listener != null )
			a.setAnimationListener(listener);
		return a;
	}
	
	public static Animation animationRotate ( float fromDegrees, float toDegrees, float pivotXpos, float pivotYpos, long duration, Animation.AnimationListener listener, AnimationInterpolatorType interpolatorType) {
		// The pivots are fractions of the view's own size because of RELATIVE_TO_SELF, so 0.5f,
		// 0.5f rotates around the centre. Rotation has no overload without an interpolator type.
		RotateAnimation rotateAnim = new RotateAnimation(fromDegrees, toDegrees, RotateAnimation.RELATIVE_TO_SELF, pivotXpos,
                RotateAnimation.RELATIVE_TO_SELF, pivotYpos);
		rotateAnim.setFillAfter(true);
		rotateAnim.setDuration(duration);
		rotateAnim.setInterpolator(interpolatorType.getInterpolartor());
		if ( listener != null )
			rotateAnim.setAnimationListener(listener);
		return rotateAnim;
	}
	
	
    public static Animation animationMove (float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long duration, Animation.AnimationListener listener ) {
		return animationMove(fromXDelta, toXDelta, fromYDelta, toYDelta, duration, listener, AnimationInterpolatorType.Default);
    }
    
    
    public static Animation animationMove (float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long duration, Animation.AnimationListener listener, AnimationInterpolatorType interpolatorType ) {
		// All four deltas are RELATIVE_TO_SELF (read through RotateAnimation, which inherits the
		// constant from Animation), so they are fractions of the view's size. For example,
		// toXDelta 1.0f moves the view one full width to the right.
		TranslateAnimation translateAnimation = new TranslateAnimation(RotateAnimation.RELATIVE_TO_SELF, fromXDelta, 
				RotateAnimation.RELATIVE_TO_SELF, toXDelta, RotateAnimation.RELATIVE_TO_SELF, fromYDelta, RotateAnimation.RELATIVE_TO_SELF, toYDelta);
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(duration);
		translateAnimation.setInterpolator(interpolatorType.getInterpolartor());
		if ( listener != null )
			translateAnimation.setAnimationListener(listener);
		
    	return translateAnimation;
    }
    

}
