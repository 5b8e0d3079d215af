/*
 * Builds a scale animation from values stored beforehand, and separately builds fade animations.
 */
package com.android.DTVLauncher.effect;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * The focus effects of the home pages: a scale about the view's centre that keeps its end state,
 * and a fade.
 */
public class ScaleAnimEffect {
	/**
	 * All five fields start at zero. Calling createAnimation before setAttributs gives a
	 * zero-length animation that scales the view to nothing and keeps it that way.
	 */
	private float fromXScale;
	private float toXScale;
	private float fromYScale;
	private float toYScale;
	private long duration;

	/**
	 * Stores the values read by every later createAnimation call. Each call builds a new
	 * Animation, so one instance can serve many views.
	 */
	public void setAttributs(float fromXScale, float toXScale, float fromYScale, float toYScale,
			long duration) {
		this.fromXScale = fromXScale;
		this.toXScale = toXScale;
		this.fromYScale = fromYScale;
		this.toYScale = toYScale;
		this.duration = duration;
	}

	public Animation createAnimation() {
		Animation scale = new ScaleAnimation(fromXScale, toXScale, fromYScale, toYScale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// Keeps the view at the end scale once the animation stops, instead of snapping back to
		// its layout size.
		scale.setFillAfter(true);
		scale.setDuration(duration);
		return scale;
	}

	/**
	 * Uses none of the stored scale values. The fade waits startOffset milliseconds before it
	 * starts.
	 */
	public Animation alphaAnimation(float fromAlpha, float toAlpha, long duration, long startOffset) {
		Animation alpha = new AlphaAnimation(fromAlpha, toAlpha);
		alpha.setDuration(duration);
		alpha.setStartOffset(startOffset);
		return alpha;
	}
}
