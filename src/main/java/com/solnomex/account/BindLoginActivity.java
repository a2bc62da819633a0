/*
 * Logs a user in with a name and password by sending a bind request, either from the user's own
 * input or automatically from a server response forwarded by the registration or password-reset
 * screens. Input is validated, then sent on a background thread. The outcome arrives on the
 * handler as what 12, with a status in arg1 and the body in obj. handleLoginResult turns a
 * result-200 body into the login callback, saved preferences and a database row. Which bind
 * request is sent depends on bindType, taken from the launching intent's type extra, and onCreate
 * either processes a forwarded response or prefills the last saved account.
 */
package com.solnomex.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ml.userdata.DBHelper;
import com.ml.utils.HWCustomDialog;
import com.ml.utils.HWSdkUtils;
import com.ml.utils.ResourceHelper;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class BindLoginActivity extends Activity {

	/**
	 * Name of the last successful login; onCreate loads it from the lastname preference to prefill
	 * the form.
	 */
	private String lastName = "";
	/**
	 * Copied from the intent's type extra: 15 after registration, 17 after a password reset. The
	 * default 101, or any value other than 17, makes attemptBind send the guest request.
	 */
	private int bindType = 101;

	// UI references.
	EditText usernameEdit;
	EditText passwordEdit;
	Button rememberButton;
	Button closeButton;
	Button passwordVisitButton;
	Button serviceButton;
	Button serviceCheckButton;
	Button signInButton;
	Button forgetPwButton;
	Button signUpButton;

	LinearLayout accountLayout;
	View scrollView;

	DBHelper dbHelper;
	SharedPreferences preferences;
	Dialog dialog;

	/**
	 * Whether the terms box is ticked; starts from the service preference (true when unset), and
	 * sign-in is refused while it is false.
	 */
	boolean serviceAgreed;
	boolean passwordVisible = false;
	boolean enabled = true;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				String message = (String) msg.obj;
				Toast.makeText(BindLoginActivity.this, message,
						Toast.LENGTH_LONG).show();
				break;
			case 12:
				int status = msg.arg1;
				// The dialog is dismissed before every outcome, success included.
				if (dialog != null) {
					dialog.dismiss();
				}
				if (status != 200) {
					if (status == -5 || status == -6) {
						showMessageDialog("服务器忙，请重试...");
					} else {
						showMessageDialog("网络不稳定，请重试... ");
					}
					return;
				}
				String response = (String) msg.obj;
				handleLoginResult(response);
				break;
			}
		}
	};

	/**
	 * Close returns to LoginActivity, as the back key does. Forget-password and sign-up open their
	 * screens and finish this one. Sign-in is refused with a toast until the terms box is ticked.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			int id = view.getId();
			if (id == ResourceHelper.getIdentifier(BindLoginActivity.this, "R.id.hw_bind_close")) {
				Intent intent = new Intent(BindLoginActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			} else if (id == ResourceHelper.getIdentifier(BindLoginActivity.this, "R.id.hw_bind_pw_visit")) {
				// Toggles between plain and masked text through the transformation method and
				// swaps the eye drawable to match.
				passwordVisible = !passwordVisible;
				if (passwordVisible) {
					passwordVisitButton
							.setBackgroundResource(ResourceHelper
									.getIdentifier(BindLoginActivity.this,
											"R.drawable.hw_yy_bind_mm_xs"));
					passwordEdit
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					passwordVisitButton
							.setBackgroundResource(ResourceHelper
									.getIdentifier(BindLoginActivity.this,
											"R.drawable.hw_yy_bind_mm_yc"));
					passwordEdit
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
			} else if (id == ResourceHelper.getIdentifier(BindLoginActivity.this, "R.id.hw_login_check")) {
				serviceAgreed = !serviceAgreed;
				if (serviceAgreed) {
					serviceCheckButton
							.setBackgroundResource(ResourceHelper
									.getIdentifier(BindLoginActivity.this,
											"R.drawable.hw_yy_bind_check_sel"));
				} else {
					serviceCheckButton
							.setBackgroundResource(ResourceHelper
									.getIdentifier(BindLoginActivity.this,
											"R.drawable.hw_yy_bind_check_nor"));
				}
			} else if (id == ResourceHelper.getIdentifier(BindLoginActivity.this, "R.id.hw_bind_sigin")) {
				if (!serviceAgreed) {
					Toast.makeText(BindLoginActivity.this, "请阅读并同意用户协议！",
							Toast.LENGTH_LONG).show();
					return;
				}
				attemptBind(BindLoginActivity.this);
			} else if (id == ResourceHelper.getIdentifier(BindLoginActivity.this, "R.id.btn_login_forgetpw")) {
				Intent intent = new Intent(BindLoginActivity.this,
						ForgetPassActivity.class);
				startActivity(intent);
				finish();
			} else if (id == ResourceHelper.getIdentifier(BindLoginActivity.this, "R.id.btn_login_tosignup")) {
				Intent intent = new Intent(BindLoginActivity.this,
						SignUpActivity.class);
				startActivity(intent);
				finish();
			}
		}
	};

	/**
	 * Posts text as what 10 so that worker threads can toast on the main thread.
	 */
	void sendToHandler(int what, String msg) {
		Message message = new Message();
		message.what = what;
		message.obj = msg;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}

	/**
	 * Shows the message in a dialog whose one button only dismisses it; no second listener is
	 * given.
	 */
	void showMessageDialog(String message) {

		HWCustomDialog.Builder builder = new HWCustomDialog.Builder(
				BindLoginActivity.this, message);
		builder.setPositiveButton(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, null);
		builder.createCommon().show();
	}

	/**
	 * Expects JSON with result, and on 200 a data object. On success it saves login type Members
	 * and data's refreshToken (empty if absent), copies every data field into the callback map as
	 * a string plus a solnomex entry, and calls onSuccess. It then stores the name and password
	 * from the fields in preferences and in the database with flag 1, and closes. Other results
	 * send the code to onFailure and toast msg; any exception, such as a missing data object,
	 * toasts the generic message.
	 */
	void handleLoginResult(String response) {
		try {
			HashMap<String, String> returnMap = new HashMap<String, String>();
			JSONObject rspJson = new JSONObject(response);
			int result = rspJson.getInt("result");
			if (result == 200) {
				String refreshToken = null;

				JSONObject userJson = rspJson.getJSONObject("data");
				// 获取缓存
				refreshToken = userJson.optString("refreshToken");

				// Each edit().commit() is its own synchronous write to the AccountMsg file.
				preferences.edit().putString("sdk_login_type", "Members").commit();
				preferences.edit().putString("refreshToken", refreshToken).commit();

				Iterator<String> iterator = userJson.keys();

				while (iterator.hasNext()) {
					String key = iterator.next().toString();
					returnMap.put(key, userJson.get(key).toString());
				}
				returnMap.put("solnomex", "solnomex");
				HWGame.loginCallBack.onSuccess(returnMap);

				// Read from the form; onCreate fills the fields before forwarding a response, so
				// the forwarded name and password are what get stored.
				String username = usernameEdit.getText().toString().trim();
				String password = passwordEdit.getText().toString().trim();
				
				lastName = username;
				
				preferences.edit().putString("lastname", lastName).commit(); // 最后登录的用户名
				preferences.edit().putString("username", username).commit();
				preferences.edit().putString("password", password).commit();
				dbHelper.insertOrUpdate(username, password, 1); // 数据库记住密码是否记住为真
				finish();
			} else {
				returnMap.put("code", result + "");
				HWGame.loginCallBack.onFailure(returnMap);
				sendToHandler(10, rspJson.getString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.hw_yy_login_10")));
		}
	}

	// BindLoginClickListener's sign-in: the checks of attemptBind, then BindLoginThread posts /Login
	void signIn() {
		String username = usernameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		// Holds a resource name that is resolved only when a check fails; e.g. the five-character
		// password abc12 gets hw_yy_login_pass_toast.
		String error = null;
		if ("".equals(username)) {
			error = "R.string.hw_yy_forgetmm_1";
		} else if ("".equals(password)) {
			error = "R.string.hw_yy_login_8";
		} else if (password.length() < 6) {
			error = "R.string.hw_yy_login_pass_toast";
		}
		if (error != null) {
			showMessageDialog(getString(ResourceHelper.getIdentifier(this, error)));
			return;
		}
		new Thread(new BindLoginThread(this, username, password)).start();
	}

	// 校验输入后在后台线程发起绑定
	static void attemptBind(final BindLoginActivity activity) {
		// The checks run in the same order as in signIn: empty name, empty password, then fewer
		// than six characters, each with its own dialog.
		final String username = activity.usernameEdit.getText().toString().trim();
		final String password = activity.passwordEdit.getText().toString().trim();
		if (username == null || "".equals(username)) {
			activity.showMessageDialog(activity.getString(ResourceHelper.getIdentifier(activity,
					"R.string.hw_yy_forgetmm_1")));
			return;
		}
		if (password == null || "".equals(password)) {
			activity.showMessageDialog(activity.getString(ResourceHelper.getIdentifier(activity,
					"R.string.hw_yy_login_8")));
			return;
		}
		if (password.length() < 6) {
			activity.showMessageDialog(activity.getString(ResourceHelper.getIdentifier(activity,
					"R.string.hw_yy_login_pass_toast")));
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Any type but 17 sends the saved guestId, the uuid from getUniqueIdWithSetting
				// and guestHead, with the fourth argument false.
				if (activity.bindType != 17) {
					String guestId = activity.preferences.getString("guestId", "");
					HWSdkUUidUtil uuidUtil = new HWSdkUUidUtil(activity);
					String uuid = uuidUtil.getUniqueIdWithSetting();
					String guestHead = activity.preferences.getString("guestHead", "");

					// The three calls differ only in whether guestId and guestHead are passed; a
					// missing saved value goes as an empty string.
					if (null != guestId && !("").equals(guestId)) {
						if (null != guestHead && !("").equals(guestHead)) {
							WebPageAccess.doBindMessage(true, username,
									password, false, guestId, uuid, guestHead,
									"", activity.handler);
						} else {
							WebPageAccess.doBindMessage(true, username,
									password, false, guestId, uuid, "", "",
									activity.handler);
						}
					} else {
						WebPageAccess.doBindMessage(true, username, password,
								false, "", uuid, "", "", activity.handler);
					}

				} else if (activity.bindType == 17) {
					String userId = activity.preferences.getString("openId", "");
					String access = activity.preferences.getString("access", "");
					String provider = activity.preferences.getString("provider", "");
					WebPageAccess.doBindMessage(true, username, password, true,
							userId, access, "", provider, activity.handler);
				}
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(ResourceHelper.getIdentifier(BindLoginActivity.this, "R.layout.hw_bind_account"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			usernameEdit = (EditText) findViewById(ResourceHelper.getIdentifier(BindLoginActivity.this, "R.id.hw_bind_username"));
			passwordEdit = (EditText) findViewById(ResourceHelper
					.getIdentifier(BindLoginActivity.this,
							"R.id.hw_bind_password"));
			usernameEdit.setFocusable(true);
			usernameEdit.setFocusableInTouchMode(true);
			usernameEdit.requestFocus();

			rememberButton = (Button) findViewById(ResourceHelper
					.getIdentifier(BindLoginActivity.this, "R.id.hw_bind_zdk"));
			closeButton = (Button) findViewById(ResourceHelper
					.getIdentifier(BindLoginActivity.this,
							"R.id.hw_bind_close"));
			passwordVisitButton = (Button) findViewById(ResourceHelper
					.getIdentifier(BindLoginActivity.this,
							"R.id.hw_bind_pw_visit"));
			serviceButton = (Button) findViewById(ResourceHelper
					.getIdentifier(BindLoginActivity.this,
							"R.id.hw_btn_sign_service"));
			serviceCheckButton = (Button) findViewById(ResourceHelper
					.getIdentifier(BindLoginActivity.this,
							"R.id.hw_login_check"));
			signInButton = (Button) findViewById(ResourceHelper
					.getIdentifier(BindLoginActivity.this,
							"R.id.hw_bind_sigin"));
			forgetPwButton = (Button) findViewById(ResourceHelper
					.getIdentifier(BindLoginActivity.this,
							"R.id.btn_login_forgetpw"));
			signUpButton = (Button) findViewById(ResourceHelper
					.getIdentifier(BindLoginActivity.this,
							"R.id.btn_login_tosignup"));
			accountLayout = (LinearLayout) findViewById(ResourceHelper
					.getIdentifier(BindLoginActivity.this,
							"R.id.hw_yy_account_layout"));
			scrollView = findViewById(ResourceHelper.getIdentifier(
					BindLoginActivity.this,
					"R.id.hw_bind_account_scrollview"));
			scrollView.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		dbHelper = new DBHelper(this);
		preferences = getSharedPreferences("AccountMsg", Context.MODE_PRIVATE);
		// An unset service preference counts as agreed.
		serviceAgreed = preferences.getBoolean("service", true);

		if (serviceAgreed) {
			serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(
							BindLoginActivity.this,
							"R.drawable.hw_yy_bind_check_sel"));
		} else {
			serviceCheckButton.setBackgroundResource(ResourceHelper
					.getIdentifier(BindLoginActivity.this,
							"R.drawable.hw_yy_bind_check_nor"));
		}

		// passwordVisible is false on a new instance, so the password starts masked, with the
		// matching drawable.
		if (passwordVisible) {
			passwordVisitButton.setBackgroundResource(ResourceHelper
					.getIdentifier(BindLoginActivity.this,
							"R.drawable.hw_yy_bind_mm_xs"));
			passwordEdit
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			passwordVisitButton.setBackgroundResource(ResourceHelper
					.getIdentifier(BindLoginActivity.this,
							"R.drawable.hw_yy_bind_mm_yc"));
			passwordEdit
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}
		// The screen runs on its fuller parts: saved accounts, the terms page and /Login.
		handler = new BindLoginHandler(this);
		// Both fields are reassigned before any setOnClickListener call, so all eight buttons get
		// the BindLoginClickListener object, and later posts through handler reach the
		// BindLoginHandler.
		clickListener = new BindLoginClickListener(this);
		rememberButton.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);
		passwordVisitButton.setOnClickListener(clickListener);
		serviceButton.setOnClickListener(clickListener);
		serviceCheckButton.setOnClickListener(clickListener);
		signInButton.setOnClickListener(clickListener);
		forgetPwButton.setOnClickListener(clickListener);
		signUpButton.setOnClickListener(clickListener);

		// A missing type extra reads as 0, which matches no case but still makes attemptBind send
		// the guest request.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			bindType = bundle.getInt("type"); // 返回 15 表明是注册界面过来
			switch (bindType) {
			case 17: // 重设密码绑定过来的
				usernameEdit.setText(bundle.getString("username"));
				passwordEdit.setText(bundle.getString("password"));
				// Logs in at once from the forwarded response; on result 200, handleLoginResult
				// finishes this screen with no input from the user.
				handleLoginResult(bundle.getString("resetSucc"));
				break;
			case 15: // 注册绑定过来的
				usernameEdit.setText(bundle.getString("username"));
				passwordEdit.setText(bundle.getString("password"));
				handleLoginResult(bundle.getString("regSucc"));
				break;
			}
		} else {
			
			// The form is prefilled only when saved users exist and HWSdkUtils.useList accepts
			// lastname for them. The cursor then goes to the end of the name, and the password
			// comes from the database. With no saved users the fields keep their layout contents.
			String[] users = dbHelper.queryAllUserName(); // 获取数据库所有用户名称
			lastName = preferences.getString("lastname", "");
			int size = users.length;
			if (size > 0) {
				if (HWSdkUtils.useList(users, lastName)) {
					usernameEdit.setText(lastName);
					usernameEdit.setSelection(lastName.length());
					String pw = dbHelper.queryPasswordByName(lastName);
					passwordEdit.setText(pw);

				} else {
					usernameEdit.setText("");
					passwordEdit.setText("");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the DBHelper created in onCreate.
		dbHelper.cleanup();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens LoginActivity instead of the previous screen, and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(BindLoginActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
