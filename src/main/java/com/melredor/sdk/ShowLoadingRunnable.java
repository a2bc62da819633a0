/*
 * Runs on the UI thread for an AuthTask and stores the dialog in MLSDK.loadingDialog, where it can
 * be dismissed later; when the activity is finishing no dialog is made and loadingDialog keeps its
 * previous value.
 */
package com.melredor.sdk;

import com.ml.utils.LoadingDialog;
import com.ml.utils.ResourceHelper;

/**
 * Shows the loading dialog while AuthTask checks the login with the server.
 */
final class ShowLoadingRunnable implements Runnable {
	final AuthTask task;

	ShowLoadingRunnable(AuthTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		MLSDK sdk = task.sdk;
		if (sdk.getContext().isFinishing()) {
			return;
		}
		sdk.loadingDialog = LoadingDialog.createLoadingDialog(sdk.getContext(), sdk.getContext().getString(
				ResourceHelper.getIdentifier(sdk.getContext(), "R.string.hw_yy_login_9")), null, null);
		sdk.loadingDialog.show();
	}
}
