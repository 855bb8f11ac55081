/*
 * Login screen that builds the application's user account from the entered username and password
 * and asks the application to register it. registerSuccess and registerFailure report the outcome.
 * Success stores the login as online in the database and in the in-memory config, runs a profile
 * request and a balance request, and the balance answer opens the tab screen. Because onCreate
 * calls online() whenever the stored config has ONLINE set to Y, a stored login registers again at
 * the next start without a tap. The new-account button first asks the server whether a number is
 * available.
 */
package com.torlator.voip.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Balance;
import com.torlator.voip.entity.UserAccount;
import com.torlator.voip.myservice.BalanceResponse;
import com.torlator.voip.myservice.BalanceTask;
import com.torlator.voip.myservice.CustomerProfileResponse;
import com.torlator.voip.myservice.CustomerProfileTask;
import com.torlator.voip.myservice.HasAccountResponse;
import com.torlator.voip.myservice.HasAccountTask;
import com.portsip.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends Activity implements View.OnClickListener {
	private String TAG = "LoginActivity";

	MyApplication myApplication;

	Context context = null;

	EditText txtUsername;
	EditText txtPassword;
	TextView lblStatus;
	private DBHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fonts are configured before the layout is inflated, and attachBaseContext wraps the
		// context so inflated views take this default font.
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/bangna-new-webfont.ttf")
				.setFontAttrId(R.attr.actionBarItemBackground)
				.build());
		setContentView(R.layout.activity_login);

		context = this;
		myApplication = (MyApplication) context.getApplicationContext();
		myApplication.setLoginActivity(this);
		dbHelper = new DBHelper(context);

		txtUsername = (EditText) findViewById(R.id.txtUsername);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		lblStatus = (TextView) findViewById(R.id.lblStatus);
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.btnNewAccount).setOnClickListener(this);

		// The application's user account: the stored login at start, a new account from
		// RegisterPackageActivity, or "+66" with no password after a logout.
		txtUsername.setText(myApplication.getUserAccount().getUsername());
		txtPassword.setText(myApplication.getUserAccount().getPassword());

		// When the fields hold a stored account, this registers at once; when the username or
		// password is empty, it only shows the matching toast.
		if (dbHelper.getAllConfig().getONLINE().equalsIgnoreCase("Y")) {
			online();
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnLogin:
				online();
				break;
			case R.id.btnNewAccount:
				newAccount();
				break;
		}
	}

	public EditText getTxtUsername() {
		return txtUsername;
	}

	/**
	 * The username is checked before the password, so an empty username is reported first, and
	 * only a full pair replaces the application's account.
	 */
	public void online() {
		String username = txtUsername.getText().toString();
		String password = txtPassword.getText().toString();
		if (username.length() == 0) {
			Toast.makeText(context, R.string.please_enter_username, Toast.LENGTH_SHORT).show();
		} else if (password.length() == 0) {
			Toast.makeText(context, R.string.please_enter_password, Toast.LENGTH_SHORT).show();
		} else {
			Log.i(TAG, "online[" + username + "]");
			UserAccount userAccount = new UserAccount();
			userAccount.setUsername(username);
			userAccount.setPassword(password);
			// For example, +66811111111 gives the numbering 66811111111, with every plus removed,
			// and the display name 0811111111, with the country prefix turned into a leading zero.
			userAccount.setNumbering(username.replace("+", ""));
			userAccount.setDisplayName(username.replace("+66", "0"));
			myApplication.setUserAccount(userAccount);
			myApplication.register();
		}
	}

	/**
	 * Writing ONLINE=Y to the database makes the next onCreate log in again, and the in-memory
	 * config is updated too so the running app sees the change without rereading. Clearing the
	 * status label removes any earlier failure text.
	 */
	public void registerSuccess() {
		Log.i(TAG, "registerSuccess");
		UserAccount user = myApplication.getUserAccount();
		dbHelper.updateConfig("ONLINE", "Y");
		dbHelper.updateConfig("USERNAME", user.getUsername());
		dbHelper.updateConfig("PASSWORD", user.getPassword());
		myApplication.getConfig().setONLINE("Y");
		myApplication.getConfig().setUSERNAME(user.getUsername());
		myApplication.getConfig().setPASSWORD(user.getPassword());
		myApplication.setLogon(true);
		lblStatus.setText("");

		// Both tasks run on AsyncTask's serial executor, so the profile is filled before the
		// balance answer opens the main screen.
		new CustomerProfileTask(myApplication, new CustomerProfileResponse() {
			@Override
			public void processFinish(UserAccount userAccount) {
				Log.i(TAG, "Profile[" + myApplication.getUserAccount().getFirstName() + "]");
			}
		}).execute();
		new BalanceTask(myApplication, new BalanceResponse() {
			@Override
			public void processFinish(Balance balance) {
				openMain();
			}
		}).execute();
	}

	/**
	 * The entered fields are left unchanged, so the user can correct them and tap login again.
	 */
	public void registerFailure(String reason) {
		Log.i(TAG, "registerFailure[" + reason + "]");
		lblStatus.setText(reason);
	}

	/**
	 * The tab screen is started only if none has registered itself with the application, so no
	 * second one opens. This screen is then finished so the back button does not return to it.
	 */
	private void openMain() {
		if (myApplication.getTabActivity() == null) {
			startActivity(new Intent(context, MainActivity.class));
			finish();
		}
	}

	/**
	 * Only a Y answer, in any letter case, opens the registration screen with these fixed extras;
	 * any other answer shows that no number is available.
	 */
	private void newAccount() {
		new HasAccountTask(myApplication, new HasAccountResponse() {
			@Override
			public void processFinish(String hasAccount) {
				Log.i(TAG, "hasAccount[" + hasAccount + "]");
				if (hasAccount.equalsIgnoreCase("Y")) {
					Intent intent = new Intent(context, RegisterPackageActivity.class);
					intent.putExtra("type", "register");
					intent.putExtra("channel", "2C2P");
					intent.putExtra("activity", "app-new");
					startActivity(intent);
				} else {
					Toast.makeText(context, R.string.no_number_available, Toast.LENGTH_SHORT).show();
				}
			}
		}).execute();
	}
}
