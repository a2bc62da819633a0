/* Stand-in for the Facebook SDK's ProfilePictureView: a plain image view. */
package com.facebook.login.widget;

import android.content.Context;
import android.widget.ImageView;

public class ProfilePictureView extends ImageView {
	public ProfilePictureView(Context context) {
		// Loads no profile picture.
		super(context);
	}
}
