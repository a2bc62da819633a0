/*
 * Shows a splash image that fades in over two seconds, and gives the activity to a
 * SplashAnimationListener. startGameActivity is static and takes the splash activity, so it can be
 * called from outside an instance; it opens the game activity and closes the splash.
 */
package com.melredor.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melredor.MLBaseActivity;

public class SplashActivity extends MLBaseActivity {

	// Opens the game activity named by the placeholder and closes the splash screen
	static void startGameActivity(SplashActivity activity) {
		try {
			// The class is loaded by name at runtime. Any failure, such as ClassNotFoundException,
			// is printed and the splash stays open because finish is skipped.
			Class gameActivityClass = Class.forName("{MLSDK_Game_Activity}");
			activity.startActivity(new Intent(activity, gameActivityClass));
			activity.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and view ids are looked up by name in the app's own package, so those
		// resources must exist there.
		setContentView(getResources().getIdentifier("ml_splash","layout",getPackageName()));
		AlphaAnimation animation = new AlphaAnimation(0.0f,1.0f);
		animation.setRepeatMode(Animation.REVERSE);
		// A repeat count of 0 plays the fade once, from transparent to opaque, so the reverse mode
		// never takes effect.
		animation.setRepeatCount(0);
		animation.setDuration(2000);
		int nImageId = getResources().getIdentifier("ml_splash_img","id",getPackageName());
		ImageView imageView = (ImageView)(this.findViewById(nImageId));
		// If there is no ml_splash_img view, the first child of ml_splash_layout is used, and it
		// must be an ImageView.
		if(imageView == null){
			int id = getResources().getIdentifier("ml_splash_layout", "id", getPackageName());
			RelativeLayout relativeLayout = (RelativeLayout)(this.findViewById(id));
			imageView = (ImageView)relativeLayout.getChildAt(0);
		}
		imageView.setAnimation(animation);
		// The animation starts when the view is first drawn, after onCreate returns, so a listener
		// attached here still gets its start and end events.
		animation.setAnimationListener(new SplashAnimationListener(this));
	}
}
