/*
 * Lets the user pick one of three fixed packages, pays for it through the 2C2P SDK and then acts
 * on the payment result. A button click becomes an index into the packages list, and payment
 * builds the SDK request and starts My3DSActivity for a result. onActivityResult reads the
 * returned My2c2pResponse and, when the payment is approved, runs TopupTask if the intent's type
 * is "topup" and GetNewAccountTask otherwise. Their callbacks either show the top-up outcome or
 * store the new account and open LoginActivity. The intent extras read in onCreate and
 * selectPackage, set in payment, are state that every later step relies on.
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
import android.widget.Button;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Package;
import com.torlator.voip.entity.Topup;
import com.torlator.voip.entity.UserAccount;
import com.torlator.voip.myservice.GetNewAccountResponse;
import com.torlator.voip.myservice.GetNewAccountTask;
import com.torlator.voip.myservice.TopupResponse;
import com.torlator.voip.myservice.TopupTask;
import com.ccpp.my2c2psdk.cores.My2c2pResponse;
import com.ccpp.my2c2psdk.cores.My2c2pSDK;
import com.ccpp.my2c2psdk.cores.My3DSActivity;
import com.portsip.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

	public class RegisterPackageActivity extends Activity implements View.OnClickListener
	{
		private String TAG = RegisterPackageActivity.class.getSimpleName();
		private Context context = null;
		/**
		 * Request code for the SDK activity; onActivityResult ignores any result that does not
		 * carry it.
		 */
		private static final int REQUEST_SDK = 1;
		private MyApplication myApplication;
		private Button btnPackage100, btnPackage200, btnPackage300;
		/**
		 * Filled in onCreate in a fixed order, so indices 0, 1 and 2 match the 100, 200 and 300
		 * buttons in onClick.
		 */
		private List<Package> packages;
		/**
		 * Set by payment before the SDK is launched, and read again after the result for the price
		 * sent to TopupTask or GetNewAccountTask.
		 */
		private Package selectPackage;
		/**
		 * Taken from the intent extras. "register" (ignoring case) decides where payment takes the
		 * payer details and whether bgDone finishes the activity, and "topup" (exact match)
		 * selects the top-up branch after approval.
		 */
		private String type = "";
		/**
		 * Only topupProcess uses this field; the registration branch passes its own local value
		 * "2C2P" instead.
		 */
		private String channel = "";
		private String firstname = "";
		private String lastname = "";
		private String email = "";
		private String mobile = "";
		/**
		 * Forwarded unchanged into the Topup record built by topupProcess.
		 */
		private String activity = "";
		private Topup topup;
		
		@Override
	    protected void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_register_package);
	        setTitle("Choose Package");
	        
	        context = this;
	        myApplication = (MyApplication) context
					.getApplicationContext();
	        packages = new ArrayList<Package>();
			btnPackage100 = (Button)findViewById(R.id.btnPackage100);
			btnPackage200 = (Button)findViewById(R.id.btnPackage200);
			btnPackage300 = (Button)findViewById(R.id.btnPackage300);
			btnPackage100.setOnClickListener(this);
			btnPackage200.setOnClickListener(this);
			btnPackage300.setOnClickListener(this);
			
			// All seven extras are read unconditionally, so the launching intent must supply a
			// Bundle.
			Bundle b = getIntent().getExtras();
			type = b.getString("type");
			channel = b.getString("channel");
			firstname = b.getString("firstname");
			lastname = b.getString("lastname");
			email = b.getString("email");
			mobile = b.getString("mobile");
			activity = b.getString("activity");

			// The price strings are parsed with Double.parseDouble for the SDK amount and passed
			// as-is to the server tasks, so they must stay numeric; for example "200" becomes
			// 200.0.
			packages.add(new Package("Package 100 Baht 60 Days", "100"));
			packages.add(new Package("Package 200 Baht 180 Days", "200"));
			packages.add(new Package("Package 300 Baht 365 Days", "300"));

			
	    } 
		
		@Override
		public void onClick(View v) {
			// Clicks from any other view fall through the switch and do nothing.
			switch (v.getId())
			{
				case R.id.btnPackage100:
					payment(0);
					break;
				case R.id.btnPackage200:
					payment(1);
					break;
				case R.id.btnPackage300:
					payment(2);
					break;					
			}      
		}
		
		/**
		 * Builds a My2c2pSDK request for the package at the given index, fills in payer details
		 * and hands the request to My3DSActivity; the outcome arrives later in onActivityResult.
		 */
		private void payment(int position) {
			selectPackage = packages.get(position);
			//2c2p payment
			My2c2pSDK sdk = new My2c2pSDK("MIAGCSqGSIb3DQEHA6CAMIACAQAxggGoMIIBpAIBADCBizB+MQswCQYDVQQGEwJTRzELMAkGA1UECBMCU0cxEjAQBgNVBAcTCVNpbmdhcG9yZTENMAsGA1UEChMEMmMycDENMAsGA1UECxMEMmMycDEPMA0GA1UEAxMGbXkyYzJwMR8wHQYJKoZIhvcNAQkBFhBsdXNpYW5hQDJjMnAuY29tAgkA6a0e/lQFe58wDQYJKoZIhvcNAQEBBQAEggEArerL/xAv29Pq3t7vF/raLlux17pYW50BXGh4TV0+yOxLdPZV/NOKQIva3bYlbnrPR7+YReD5EnMNJVjapBEwFsR3bL4qkp1zvhCCMitny9gu8BS/prb6MrlwSJ57tkKpsJ3iWpSLY3VFrQlZOsx6217WphYI+l/Zqw4kxSrUk74M+eg29rG3HBZkvTD+GYzR0FJTHXXbIKYIEEsJg5peCEjRPkYwdD5/zrJvJlxpIxAOLHsXQJK6yoBmS/jr44FytrwIQEBPgADV7ZiHLXbe+AeXDUCzvo2//lPFeZ/KbGXYrwNnpyLBoCYFvCoNR4pMIOms/cqAmKH1vWALnlgikDCABgkqhkiG9w0BBwEwHQYJYIZIAWUDBAECBBAL323gSDYSJ22IQRx1TPL6oIAEggPoSpPkY4b3FjbFZr51VJwCLHrN6k2rjvecdmXQGzGXeQws9bGKIoqXDANi7Pk30YPvO4HRBu3ils//WBNxlNr57SZPnJ3fbS+hBX7KZ3EX670hl4Ov7yAA9XH7oE4qOa1LMya0vkwQr1e6kkDoZXjJaRLWhirFkpXWlWCzqO3AK+RDvmn5o0cMny3EukwLZ28bjtL5sbnik/8YefOHuDjktXJ3lxt33sEWJLCNZ7hVPl3g8Xc7GT5BvvUUWcqnQxQl6Akxk1wwuAMScqMbzX0JIA2/gFO/yuMF4KcLD8EjgJgz4Pz7EKe047dnKYeh5Q7Gub6/nJmiDGW7a7fLxnuwXJ+ywXW7LuibXfMIaoQnhHU1UGkOxTHlRir7AKYGJBITlDP/QwriS90vdtp+7qOqJ0szKHsEHwpEZSLta/J5YWGGym3MgyoE/HaFAdbCsKnhidTUfLsTnD7d/IGpBSX+b5qpsXI2AnNHzHqbv4F8MGjPRhfRJV3HhcJ4DRord5tKJ5eZ0/a2IApkMoNDV+tefYncJTgQfyr4INnnO4G63Ak9YXF0PLeiyT8W5WImOVLX97cQkjc7lEU/CZ0Xrme+DW0MCNsUf1rn/MIk2BVWLOSEFNHJv4f8ifVVYL0T/sgzoTUZrvKKlvu/3fhW79T78M5MXZGCeqtUxEdJ45BUWDEIewb9gx5aAzkfC3kpvL3dMZYLmQTxKV1dhQKYe/ByhoZbNF7JGAjPQ+/GbedvRHd5waOL2a++nTMhZv5ekFYhSQLK2j1pUKXWwg5AfAB/pRc96ZcU8lI/6EeDbCtz95nociTqug1PX4f16bhogMP27F7Ic9O+4i42HF21RJ7NI/pHecWTI/ayQT0Aw90WxnG6Gg6VbcMbTOnyUEma7geEQHnjXk2srSwr+YJ9TaJQ+/80KNfHPvav1CIHXG6x6WDHC3jJJSVyxP0Qlf/1kWQCjUrpBIt9Ro3AtKpq874OIC3laDWpatabJdulvAeDnpb2j5F3kWL8oNEsbiFVKTcTsO6GuFJrdrTTS1PffDGHhz1WtaRkBUGIyGWiyi9YrNuCMYsKK2D7p4hx2IjHi8L96cDmv8XbD9g9NhsIJTFvr3Z1ZJwnSdJkjuw9HsUV/+u3uFqQoMwRaxfyMmWGAylRkLU7KtWOB4KIE1RK+yg84JQ1zenq7FQPg2MVXrTksSnojaMyvhKth8u2HbmJrWLJNJe005uWWCi1YCG1Ra11rsCYMVLNJ4SX4hGDQ/eiFxfsl8fzCKUW1tvyr8AxlpDS0anrlMkBS5ogeZ3iQ4mPq7FJ3YEHyy7XZ1dTHJuuUD9g7UIWYh0mXwSCA+gEBjkg9Lbx9LBZfXMhWlmdIVT6uKkEw3ESH28M/AnW7+wY13qdFDPOe73npz5Ul41ZWnRUGSxjsxhGZUVHxUFXh7ZWY6V0FFUoKZF/kFHqVnV3ViSYqop1tGIetEu2Z83AmiucC2MyXFhen0jq/XJdf9Od7tc0V1vnDpqo7KrIBD4Ei5TDxevyMLhbCGyH2+OqEtQmVhbNN/XNCsqvxnYLDW6jYJkJBCkxJKp+hn3szmwoVI4yH/9kHxv39HtE1MTLvDU9emSPjmz3N6WLziRvzakFqOk5HpnSioNIbzjbITvkZqOIwlK9tb6uikgljp8yyKhfaNvNgakTnNyN/1KBbzwLd7wRvm2ojlDDR2JJS9XrIFv2nFRp9gzKYJ17ZWrxy83ltSPtkelnCxEcqPaR5wJWYLrr6H/c2Co06ibiOJJtpYMn5TXLTFgIntbfbB1aGI7Y8y9qjlb60hhHvmHrTASK4uObK1rKuyuQ4/ITKqGgm2gUDKzJch64n0e/jXypDTmGs7bSX2+A35WS/3xOAEKF+rHYGn0y7CMLV+wFu6EjrwWDJUZbihaTjgzzyI9PsGa7tdIN/Z7v5dS732HdoI2qdJHHV0aL5bYwbg8CSyo5nVyYFURybuNCEJlkIYBtXWApjASBgefNxx1j4kw5OkkHMLOMEM9AG6OlGswwx5MBnMgsN98IySITfmbxuSfQqK1KHKDKldTUOF5VIeEKuavCO+nyvdwNB3UNbz68X8niWPg/qfH6gVR10gEXXW0lVWWimF2gHQwIX0lLrBULI736X8UArDDGCUNLQ3Z5zny3+XvpKKBILZkFWiNooJwpSUAN2W7WtXrORppJ0YsMMxsIE2umvLAjW19hbUmlckbVQw6q2JdNSJrvxjO9tofg9QffeKxUnwIzwNmit/4ciGwApVRyoR4S51u2YMY0YaZs5QntlL7zNNTnRzn/Cj6RRcUlhC8DK69KxZnBj/bXHT/2tAMVizIlaJNCCWci/DkFjjDq8uZ3R6q6HDqmpSHHjm+aaMCH2mIKCzGPDkQCVoyE7sd9fRX3aMJOVOitsVp//7mhd3DuvajJHURq6SW1GGm+mXX32IkmEGvzwL6ZQ9gSoXONCQbNbARxHn2XMCj7qsLVswt8iuAkb37wYs5jylX+fD6e2o2LdP6q6AvGz6PFR1nX40KV2Rg0G0C4rZaITRiFfoiXf1q887/YicRJVZFvGD7HETP6qPpfiAeuxPNQLXz75EBgrja0u1huCaO29/bVFi5CaNQnagSvXjl1KqsgmRo762veuhb11NaKPEua5TYyRZr6XlNXMKYO3MTui3hotNlzBIID6IDat9Y4i4a70ct6XWS5k9U1TurKtDsJbJ+2V/IDc3z5AVcJeXwnNzRPISc+O2o9CCm/dmYW5GhYei850DJ6JXa4HF7zbLc/p1UXArRrevj4H0SW4eLIBtPP1Z667N1Ejp7t04msGLSczoJOe9kySMekLvT7CtAENde1WoYpPe0eywiQD9tOyVxWYjsS5og34k8IbPWjpe4QsUNfM4LkG7OC2NIS6y35dzambwVvC9xL1yzntPt5EFvMlP754rrZx0pFgCLPGaqk2xG0sHgu9NkmzJR9UMsTIj15uwPIkOt0C6MeGNp81Alhy5+ySCyk8A5ZnAYL4HxYkWXYD4/KkFr65ldfJ5PEyMxeu/MUI/AUMa2jU+XRNMqKRHKmzTVW0JPQj06MgqneXDxouNHaJ+EjOToIJyogVDsP3S1Nyjjt8tSN5b5RLUV0ZQNGycuc5DhnBOkDWTz8Q+uhscTkltzaQFOOfDzYI/MyXfb2NqYMkeAoSsDyKfjapXxvAaQSCZ7Fu142Nd2Qjgn70gl7nN0+VjnTV7ya2EAIEjsTkNEFsttXhsnhnM2L4oxgxl5yxJx5YxqI1BMXID1xxSNkoAci8umeh7AD+MtCoG86VPmPiOw6lepBN4ZvRn18wYeNYAlpbvsfgKOC/qfbc+uw4dhZItGopROTuuM5DAhjBv1gPZZqozfF1Zy5ttTBYkX8tjVt1Qe6IllDnueZ9BpVx9uTGioH09qeC5DZFGjEultjuuG4Lp9HEddbJobA2F8mEpsnrsgzmgLHA1zTmTa/J9cKzKXX3TTESeQAmgUcTpB+15sIJAtJxi4YwtmIthdLLz9lzON3e9CvkmECP5qF6aoSqe/Oh7uPGP2ivG7lCsi0q/e8YcPiiPIAUhPus9JLQsGH4hM8HOh+vLRYbeJrxBYzvs68yL8tvi1VAWbJuyg1Zgvac6SKYSnDznkb+6OmI818JeSsZ1sfQl47fQY4CFCvVxsmdq5ZwV8B+JKgba3sE2PQfgURQYYMh9Ry88LZYWKdUXh00omUGJvqJ0aGPrS74cxDMmd/Z4IGq54u0FrX4tE0on7FWzUej99pbVH4cw8MdRHyMuysrJGt4TDH28UOjQzjHZQkH+x1lBhkkNSJyoSy/Abu+C+r+5mGHp6lfc6N08/RP+F1tVCYw8HX0a3OvsLX8KwpwvO6u7pjt8zNrJaJW0JBiTpt83xJhJgf5XJazoZ62oNQmmmKGfLYg5p+dWhpeUC+zEk3jjMYaNZhjHK8p9R/3FL4F9uOGMm2UQmqaBBX2mvqTqn+vZj8LIK7GdvJ8VatRH77En3T0Ue/BtG/2eSgNzcEgdgFnO9du3uyBmJlbXirh7yLeVb6Pe2dy9h+qS92Wx7S+5gx2k0hkpzdrlpyidXkLLzOMCiUo2FbHsXKwsviixfBH3qsWcMRbeRZnTP07e9b32NVCpFWss3nShHgxxBdrK4TYboYSSmxqT62E4t1WUo+qHzZoHoByg8P7XpCbH2MCY4qVaZW9FQY8DLwk/gz5A8WwJFlFufLFRT0OXrt3TtZLzQItJ24rGuurh9koGXmK7twtNtLCTMle0RauHwcbt24Ts1f1+7Hh0r6NSOn7lbhobr4z7DqFd4AAAAAAAAAAAAA");  
			sdk.isPaymentUI = true;
			sdk.merchantID = "YOUR_MERCHANT_ID";
			// The transaction code is the current local time as a 14-digit string at one-second
			// resolution.
			DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date();
			sdk.uniqueTransactionCode = dateFormat.format(date); // need to be unique
			Log.i(TAG,"TXID[" + sdk.uniqueTransactionCode + "]");
			sdk.description = selectPackage.getPackageName();
			sdk.amount = Double.parseDouble(selectPackage.getPrice());
			sdk.currencyCode = "764";
			sdk.secretKey = "YOUR_SECRET_KEY";
			sdk.isProductionMode = true;
			// For registration the payer details come from the intent extras and userDefined5 is
			// empty. Otherwise they come from the account held by MyApplication, including its
			// numbering, so that account must already be set.
			if (type.equalsIgnoreCase("register")) {
				sdk.userDefined1 = firstname;
				sdk.userDefined2 = lastname;
				sdk.userDefined3 = email;
				sdk.userDefined4 = mobile;
				sdk.userDefined5 = "";
			}
			else {
				sdk.userDefined1 = myApplication.getUserAccount().getFirstName();
				sdk.userDefined2 = myApplication.getUserAccount().getLastName();
				sdk.userDefined3 = myApplication.getUserAccount().getEmail();
				sdk.userDefined4 = myApplication.getUserAccount().getMobile();
				sdk.userDefined5 = myApplication.getUserAccount().getNumbering();
			}
	        
			// Launch the 2C2P SDK payment UI
			Intent intent = new Intent(this, My3DSActivity.class);
			// The whole configured SDK object travels as an intent extra, and
			// startActivityForResult tags the launch with REQUEST_SDK for onActivityResult.
			intent.putExtra("My2c2pSDK", sdk);
			startActivityForResult(intent, REQUEST_SDK);
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
		    super.onActivityResult(requestCode, resultCode, data);
		    // A result with null data is dropped silently. resultCode only changes the console
		    // output, and the real decision rests on the "Response" parcelable.
		    if (requestCode == REQUEST_SDK && data != null)
		    {
		        if (resultCode == Activity.RESULT_OK)
		        {
		            System.out.println("result code" + resultCode);
		        }
		        else
		        {
		            System.out.println("result OK");
		        }		    	
	
		        Bundle extras = data.getExtras();
				My2c2pResponse response = (My2c2pResponse) extras.getParcelable("Response");                
				
		        if (response != null) {
		        	// A "301" response code is logged as a cancellation, but processing still goes
		        	// on to the status check below.
		        	if (response.getRespCode().equals("301"))
		        	{
		                System.out.println(" transaction canceled " + resultCode);
		        	}
		            System.out.println("response : " + response.toString());  
		            // Status "A" (ignoring case) counts as approved; any other status,
		            // cancellations included, shows the fail reason in a dialog.
		            if (response.getStatus().toString().equalsIgnoreCase("A"))
		            {
		    			//get user account number
		    			try
		    			{
			    			String channel = "2C2P";
			    			//if buy from existing user
		    				if (type.equals("topup"))
			    			{
			    				// Passes the SDK's unique transaction code and transaction
			    				// reference so the server can tie the top-up to this payment.
			    				topupProcess(response.getUniqueTransactionCode(),response.getTranRef());
			    			}
			    			//if register
			    			else 
			    			{
					    		// Any type other than exactly "topup" lands here. The request
					    		// carries the transaction code, the reference, the fixed channel
					    		// and the selected package price, and the callback continues in
					    		// bgGetNewAccountDone.
					    		GetNewAccountTask getNewAccountTask = new GetNewAccountTask(myApplication,response.getUniqueTransactionCode(), response.getTranRef(), channel, selectPackage.getPrice(), new GetNewAccountResponse()
					    		{
					    			public void processFinish(UserAccount output)
					    			{
					    				bgGetNewAccountDone(output);
					    			}
					    		});
					    		getNewAccountTask.execute();        		
			    			}
		    			}
		    			catch(Exception ex)
		    			{
		    				// Exceptions from starting either task are only printed; the user sees
		    				// no message and stays on this screen.
		    				ex.printStackTrace();
		    			}
		            }
		            else
		            {
		        		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
						alertDialogBuilder.setTitle("Payment Failed");
						alertDialogBuilder.setMessage(response.getFailReason()).setCancelable(false)
						.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id)
							{
								dialog.cancel();
							}
						});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
		            }
		        }
		    }
		}
		
		/**
		 * Builds a Topup record for the account held by MyApplication from the payment identifiers
		 * and the intent extras, then runs TopupTask, whose callback hands the server's Topup to
		 * bgDone.
		 */
		private void topupProcess(String txid, String ref)
		{
			try
    		{
    			topup = new Topup();
    			topup.setTxid(txid);
    			topup.setRef(ref);
    	    	topup.setNumbering(myApplication.getUserAccount().getNumbering());
    	    	topup.setChannel(channel);
    	    	topup.setActivity(activity);
    	    	// The amount is the selected package's price string, not a value read back from
    	    	// the payment response.
    	    	topup.setAmount(selectPackage.getPrice()); //actual amount pay
    	    	// No voucher is used for card payments, so the voucher code is sent empty.
    	    	topup.setVoucherCode("");
    	    	
    	    	TopupTask topupTask = new TopupTask(myApplication, topup, new TopupResponse()
    	    	{
					public void processFinish(Topup output) {
						bgDone(output);
					}        		
            	}); 

    	    	topupTask.execute();
    		}
    		catch (Exception ex)
    		{
    			ex.printStackTrace();
    		}		    				    			
		}
		
		/**
		 * Shows the description returned in the Topup in a dialog that cannot be dismissed by
		 * tapping outside. Pressing OK closes it and also finishes this activity unless type is
		 * "register".
		 */
		private void bgDone(Topup topup)
		{
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    		alertDialogBuilder.setTitle("Payment Result");	
    		alertDialogBuilder.setMessage(topup.getDescription()).setCancelable(false)
    		.setNegativeButton("OK",new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog,int id)
    			{
    				dialog.cancel();
    				if (!type.equalsIgnoreCase("register"))
    		        {
    					finish();
    		        }
    			}
    		});

    		final AlertDialog alertDialog = alertDialogBuilder.create();
    		alertDialog.show();				
		}
		
		/**
		 * Logs the new account's fields, stores the account in MyApplication before LoginActivity
		 * starts, and leaves this activity in the back stack.
		 */
		private void bgGetNewAccountDone(UserAccount userAccount)
		{
			Log.i(TAG,"Username[" + userAccount.getUsername() + "]Numbering[" + userAccount.getNumbering() +
		    		  "]FirstName[" + userAccount.getFirstName() + "]LastName[" + userAccount.getLastName() +
		    		  "]Mobile[" + userAccount.getMobile() + "]Email[" + userAccount.getEmail() + "]");
			myApplication.setUserAccount(userAccount);
			//Go to LoginActivity
	    	Intent intent = new Intent(context, LoginActivity.class);
	    	startActivity(intent);			
		}
}
