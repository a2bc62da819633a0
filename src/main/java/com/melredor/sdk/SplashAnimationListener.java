/*
 * Only the end of the animation matters: onAnimationEnd hands the splash activity to
 * SplashActivity.startGameActivity, and start and repeat are ignored.
 */
package com.melredor.sdk;

import android.view.animation.Animation;

/**
 * Opens the game once the splash image has faded in.
 */
final class SplashAnimationListener implements Animation.AnimationListener {
	final SplashActivity activity;

	SplashAnimationListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		SplashActivity.startGameActivity(activity);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}
