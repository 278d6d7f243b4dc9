/*
 * Fades a view back and forth by chaining single fade animations. Each fade started with
 * expires=true carries the listener, and its onAnimationEnd flips reverse and starts the next fade
 * in the other direction. startPulse sets running and launches the first fade. stopPulse only
 * clears running, so the current fade runs to its end, after which the listener starts one last
 * fade without a listener, and the chain stops there.
 */
package com.dranenor.speedtest.utils;

import android.view.View;
import android.view.animation.Animation;

public class PulseAnimationHandler {

	public View view = null;
	public float startAlpha = 0; 
	public float pulseAlpha = 1.0f;
	/**
	 * -1.0f means "no override": the final fade after stopPulse keeps its normal target.
	 */
	public float endAlpha = 0;
	/**
	 * Length of each single fade leg in milliseconds; 5000 means 5 seconds per leg.
	 */
	public long pulseDuration = 5000l;
	/**
	 * When true, the next leg fades from startAlpha up to pulseAlpha; it is flipped at the end of
	 * every leg.
	 */
	public boolean reverse = true;
	public Animation.AnimationListener listener = null;
	public boolean running = false;
	
	public PulseAnimationHandler ( View view ) {
		this.view = view;
		listener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Trace: startPulse sets reverse to true and fades toward pulseAlpha. The first
				// end flips reverse to false, so the next leg runs pulseAlpha to startAlpha; the
				// next flip sends it back up, and so on.
				reverse = !reverse;
				float fromAlpha = reverse ? startAlpha : pulseAlpha;
				float toAlpha = reverse ? pulseAlpha : startAlpha;
				boolean expires = true;
				// Once stopped, the last leg gets no listener, and a set endAlpha replaces its
				// target.
				if ( !running ) {
					expires = false;
					toAlpha = endAlpha != -1.0f ? endAlpha : toAlpha;
				}
				pulse(fromAlpha, toAlpha, pulseDuration, expires);
			}
		};
		
	}
	
	/**
	 * @return the endAlpha
	 */
	public float getEndAlpha() {
		return endAlpha;
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public void pulse(float startAlpha, float endAlpha, long duration, boolean expires) {
		if ( !expires ) {
			view.startAnimation(AnimationFactory.animationFade(startAlpha, endAlpha, duration, null, AnimationFactory.AnimationInterpolatorType.Default));
		} else {

			view.startAnimation(AnimationFactory.animationFade(startAlpha, endAlpha, duration, listener, AnimationFactory.AnimationInterpolatorType.Default));
		}
	}
	
	public void setPulseDuration(long pulseDuration) {
		this.pulseDuration = pulseDuration;
	}
	
	public void startPulse() {
		startPulse(0, 0, 1.0f);
	}
	
	public void stopPulse() {
		stopPulse(-1.0f);
	}

	public void startPulse(float startAlpha, float endAlpha, float pulseAlpha) {
		// The startAlpha argument is only the origin of the first fade; the endAlpha argument
		// becomes the field startAlpha, the low point of every later leg. The defaults (0, 0, 1)
		// make both 0.
		this.startAlpha = endAlpha;
		this.pulseAlpha = pulseAlpha;
		this.reverse = true;
		this.running = true;
		pulse(startAlpha, pulseAlpha, pulseDuration, true);
	}
	
	public void stopPulse(float endAlpha) {
		// Starts and cancels nothing; the change takes effect when the current leg ends.
		this.endAlpha = endAlpha;
		this.running = false;
	}
	
}
