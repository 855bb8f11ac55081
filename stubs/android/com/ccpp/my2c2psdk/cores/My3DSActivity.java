// Stand-in for the 2C2P payment SDK: its payment screen, which takes no payment and answers unpaid at once.
package com.ccpp.my2c2psdk.cores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class My3DSActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra("Response",
				new My2c2pResponse("99", "F", "", "", "Payment is not available here")));
		finish();
	}
}
