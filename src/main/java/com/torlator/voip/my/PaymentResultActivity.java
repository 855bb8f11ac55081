/*
 * Shows the payment result screen and sends the user to the login flow, either on Back or on the
 * login button. Back does not call super, so this screen stays on the stack and a new instance of
 * the stored login activity's class is started instead.
 */
package com.torlator.voip.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;

import com.torlator.R;
import com.torlator.voip.MyApplication;

public class PaymentResultActivity extends ActionBarActivity implements View.OnClickListener {
    MyApplication myApplication;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_result);
        setTitle("Payment Result");

        context         = this;
        myApplication   = (MyApplication)context.getApplicationContext();
    }

    @Override
    public void onBackPressed() {
        Log.i("LoginActivity", "Call onBackPressed");

        startActivity(new Intent(PaymentResultActivity.this, myApplication.loginActivity.getClass()));
    }

    @Override
    public void onClick(View v) {
        // Only btnLogin reacts; any other view id falls through to default and does nothing.
        switch (v.getId()) {
            case R.id.btnLogin:
                startActivity(new Intent(PaymentResultActivity.this, LoginActivity.class));
                break;
            default:
                break;
        }
    }
}
