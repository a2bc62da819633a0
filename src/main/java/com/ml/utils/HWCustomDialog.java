/*
 * A builder carries the context, the message and two click listeners into an AlertDialog subclass.
 * Each create call builds a new dialog. create starts from createCommon and only adds the cancel
 * button.
 */
package com.ml.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The SDK's message dialog. createCommon shows the message with one confirm button; create asks
 * the player to confirm, with confirm and cancel buttons.
 */
public class HWCustomDialog extends AlertDialog {

	HWCustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private final String message;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			// The one-argument form uses the confirm string resource as the message.
			this(context, context.getString(ResourceHelper.getIdentifier(context, "R.string.hw_yy_dialog_confirm")));
		}

		public Builder(Context context, String message) {
			this.context = context;
			this.message = message;
		}

		public Builder setPositiveButton(DialogInterface.OnClickListener positive,
				DialogInterface.OnClickListener negative) {
			this.positiveListener = positive;
			this.negativeListener = negative;
			return this;
		}

		public HWCustomDialog createCommon() {
			HWCustomDialog dialog = new HWCustomDialog(context);
			dialog.setMessage(message);
			// The back key and outside touches cannot close it, so the player must press a button.
			dialog.setCancelable(false);
			// Button labels come from the platform's ok and cancel strings, not from the app's
			// resources.
			dialog.setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), positiveListener);
			return dialog;
		}

		public HWCustomDialog create() {
			HWCustomDialog dialog = createCommon();
			dialog.setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), negativeListener);
			return dialog;
		}
	}
}
