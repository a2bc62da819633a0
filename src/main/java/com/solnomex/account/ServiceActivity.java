/*
 * Shows a service notice screen whose close and switch-login buttons both report to one
 * ServiceClickListener, which the constructor creates with this activity before onCreate runs.
 */
package com.solnomex.account;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.ml.utils.ResourceHelper;

public class ServiceActivity extends Activity {

	private View.OnClickListener clickListener;
	Button closeButton, switchLoginButton;

	public ServiceActivity() {
		clickListener = new ServiceClickListener(this);

	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Log.e("ServiceActivity", "onCreate");
		try {
			// A layout failure is ignored here, and the button lookups below still run.
			setContentView(ResourceHelper.getIdentifier(this, "R.layout.hw_service"));
		} catch (Exception e) {
		}
		switchLoginButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.hw_ml_notice_switchlogin"));
		closeButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.hw_service_close"));
		closeButton.setOnClickListener(clickListener);
		switchLoginButton.setOnClickListener(clickListener);
	}
}
