/*
 * A plain dialog holding only a spinner; its cancel listener passes a user cancel on to the
 * caller's callback.
 */
package com.ml.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

/**
 * The spinner shown during auto-login. Closing it by hand (back key or a touch outside) calls
 * OnDialogCloseCallBack.onClose; a dismiss by the code does not.
 */
public class CusLoadingDialog extends Dialog {

	public interface OnDialogCloseCallBack {
		void onClose();
	}

	public CusLoadingDialog(Context context) {
		super(context);
		setContentView(new ProgressBar(context));
	}

	/**
	 * Sets the dialog's only cancel listener, replacing any earlier one; callBack must not be null
	 * when the dialog is cancelled.
	 */
	public void setOnDialogCloseCallBack(final OnDialogCloseCallBack callBack) {
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				callBack.onClose();
			}
		});
	}
}
