/*
 * Shows a fixed call-rate layout under the hard-coded title "Call Rates", with no data loading or
 * user interaction.
 */
package com.torlator.voip.my;

import android.app.Activity;
import android.os.Bundle;

import com.portsip.R;

public class CallRateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_rate);
        setTitle("Call Rates");
    }
}
