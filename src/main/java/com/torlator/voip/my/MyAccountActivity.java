/*
 * Shows the user's profile from the application's shared account and lets the user edit and send
 * name, mobile and email. The update button's own text holds the mode: the first click unlocks
 * four fields, and the second calls updateCustomerProfile. That method copies the fields into a
 * separate UserAccount and starts UpdateCustomerProfileTask. The task's callback reaches bgDone,
 * which on a "200" response copies the same four values into the shared account, and then shows a
 * result dialog.
 */
package com.torlator.voip.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torlator.R;
import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.UserAccount;
import com.torlator.voip.myservice.UpdateCustomerProfileResponse;
import com.torlator.voip.myservice.UpdateCustomerProfileTask;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MyAccountActivity extends Activity implements View.OnClickListener {
	private String TAG="MyAccountActivity";

	MyApplication myApplication;

	Context context = null;

	Button btnUpdateProfile;
	Button btnAdvance;
	EditText txtFirstName;
	EditText txtLastName;
	EditText txtMobile;
	EditText txtEmail;
	EditText txtUsername;
	EditText txtSipPassword;
	/**
	 * A separate object that receives only the four edited fields, so the shared account stays
	 * unchanged until the server answers "200".
	 */
	private UserAccount userAccount;

	TextView lblFirstName;
	TextView lblLastName;
	TextView lblMobile;
	TextView lblEmail;
	TextView lblUsername;
	TextView lblSipPassword;
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The default font is configured on every onCreate; attachBaseContext below wraps the
        // context so that views use it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/bangna-new-webfont.ttf")
                .setFontAttrId(R.attr.actionBarItemBackground)
                .build());

		setContentView(com.portsip.R.layout.activity_my_account);
		
		setTitle(getResources().getString(com.portsip.R.string.my_account));
		
		context = this;
		
		myApplication = (MyApplication) context.getApplicationContext();
		userAccount = new UserAccount();
		
		lblFirstName = (TextView)findViewById(com.portsip.R.id.lblFirstName);
        lblLastName = (TextView)findViewById(com.portsip.R.id.lblLastName);
        lblMobile = (TextView)findViewById(com.portsip.R.id.lblMobile);
        lblEmail = (TextView)findViewById(com.portsip.R.id.lblEmail);
        lblUsername = (TextView)findViewById(com.portsip.R.id.lblUsername);
        lblSipPassword = (TextView)findViewById(com.portsip.R.id.lblSipPassword);

		txtFirstName = (EditText)findViewById(com.portsip.R.id.txtFirstName);
        txtLastName = (EditText)findViewById(com.portsip.R.id.txtLastName);
        txtMobile = (EditText)findViewById(com.portsip.R.id.txtMobile);
        txtEmail = (EditText)findViewById(com.portsip.R.id.txtEmail);
        txtUsername = (EditText)findViewById(com.portsip.R.id.txtUsername);
        txtSipPassword = (EditText)findViewById(com.portsip.R.id.txtSipPassword);

        btnUpdateProfile = (Button) findViewById(com.portsip.R.id.btnUpdateProfile);
        // This text doubles as the mode marker that onClick compares against.
        btnUpdateProfile.setText("Edit Profile");

		btnAdvance = (Button) findViewById(com.portsip.R.id.btnAdvance);
        // An invisible view receives no clicks, so the Advance branch in onClick runs only if this
        // visibility is changed.
        btnAdvance.setVisibility(View.INVISIBLE);

        btnUpdateProfile.setOnClickListener(this);
        btnAdvance.setOnClickListener(this);

        lblFirstName.setText(getResources().getString(com.portsip.R.string.str_firstname));
        lblLastName.setText(getResources().getString(com.portsip.R.string.str_lastname));
        lblMobile.setText(getResources().getString(com.portsip.R.string.str_mobile));
        lblEmail.setText(getResources().getString(com.portsip.R.string.str_email));
        lblUsername.setText(getResources().getString(com.portsip.R.string.str_sip_username));
        lblSipPassword.setText(getResources().getString(com.portsip.R.string.str_sip_password));

        // Username and password are displayed here, but this activity never copies them back
        // anywhere.
        UserAccount user = myApplication.getUserAccount();

        Log.i("MyAccountActivity", "Username[" + user.getUsername() + "]FirstName[" + user.getFirstName() + "]");

        txtFirstName.setText(user.getFirstName());
        txtLastName.setText(user.getLastName());
        txtMobile.setText(user.getMobile());
        txtEmail.setText(user.getEmail());
        txtUsername.setText(user.getUsername());
        txtSipPassword.setText(user.getPassword());

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

	@Override
	public void onClick(View v) {
		switch( v.getId() )
		{
		case com.portsip.R.id.btnUpdateProfile:
			// The comparison ignores case, and any other button text is treated as update mode.
			if( btnUpdateProfile.getText().toString().equalsIgnoreCase("edit profile")
					)
			{
				btnUpdateProfile.setText("Update Profile");

                txtFirstName.setEnabled(true);
                txtLastName.setEnabled(true);
                txtMobile.setEnabled(true);
                txtEmail.setEnabled(true);
            }
			else
			{
				// The fields are locked and the button text is reset as soon as the task starts,
				// not when the response arrives.
				updateCustomerProfile();

				btnUpdateProfile.setText("Edit Profile");

				txtFirstName.setEnabled(false);
                txtLastName.setEnabled(false);
                txtMobile.setEnabled(false);
                txtEmail.setEnabled(false);
            }
			break;
		case com.portsip.R.id.btnAdvance:
			startActivity(new Intent(this, AdvanceActivity.class));
			break;
		}
	}

	private void updateCustomerProfile(){
		try {

            // The values are taken from the text boxes as typed; empty boxes give empty strings.
            userAccount.setFirstName(txtFirstName.getText().toString());
            userAccount.setLastName(txtLastName.getText().toString());
            userAccount.setMobile(txtMobile.getText().toString());
            userAccount.setEmail(txtEmail.getText().toString());

            UpdateCustomerProfileTask updateCustomerProfileTask = new UpdateCustomerProfileTask(myApplication, userAccount, new UpdateCustomerProfileResponse() {

                @Override
                public void processFinish(String output) {
                    bgDone(output);
                }
            });
            // The task runs in the background and hands its answer to bgDone. A failure to start it
            // is only logged.
            updateCustomerProfileTask.execute();
        }
		catch (Exception ex){
            Log.e(TAG, ex.toString());
        }
	}
	/**
	 * A null response shows nothing. "200" reports success and updates the shared account; any
	 * other value, for example "500", reports failure and leaves the shared account unchanged.
	 */
	private void bgDone(String response){	
		Log.i(TAG, "Response [" + response + "]");

		if(response != null){

			String msg="";
			if( response.equalsIgnoreCase("200") ) {
				msg = "Update customer profile success";

                // Only the four edited fields are copied, so username and password in the shared
                // account are untouched.
                myApplication.getUserAccount().setFirstName(userAccount.getFirstName());
                myApplication.getUserAccount().setLastName(userAccount.getLastName());
                myApplication.getUserAccount().setMobile(userAccount.getMobile());
                myApplication.getUserAccount().setEmail(userAccount.getEmail());
			}
			else{
				msg = "Update customer profile failed!";
			}

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			alertDialogBuilder.setTitle("Response");

			alertDialogBuilder.setMessage(msg).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

					dialog.cancel();
				}
			});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		}
	}


}
