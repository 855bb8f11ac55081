/*
 * Shows a voucher top-up screen and a button leading to a payment screen. On creation it fetches
 * the balance in the background; if the server marks the numbering as not found, it warns the user
 * and returns to the keypad once the warning is closed. The top-up button builds a Topup from the
 * current user's numbering and the typed voucher code and sends it through TopupTask, whose result
 * description appears in a dialog. The payment button instead opens RegisterPackageActivity with
 * extras describing a top-up. Both background tasks report back through response callbacks into
 * the two overloaded bgDone methods.
 */
package com.torlator.voip.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Balance;
import com.torlator.voip.entity.Topup;
import com.torlator.voip.myservice.BalanceResponse;
import com.torlator.voip.myservice.BalanceTask;
import com.torlator.voip.myservice.TopupResponse;
import com.torlator.voip.myservice.TopupTask;
import com.portsip.PortSipSdk;
import com.portsip.R;

public class TopupFragment extends Fragment implements View.OnClickListener{

    PortSipSdk mSipSdk;
    View rootView;
    Context context = null;
    MyApplication myApplication;
    Button btnTopup, btnPayment;
    EditText txtVoucherCode;

    private int REQUEST_SDK = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
        myApplication = (MyApplication)context.getApplicationContext();
        mSipSdk = myApplication.getPortSIPSDK();
        rootView = inflater.inflate(R.layout.fragment_topup, null);

        txtVoucherCode = (EditText)rootView.findViewById(R.id.txtVoucherCode);
        btnTopup = (Button)rootView.findViewById(R.id.btnTopup);
        btnPayment  = (Button)rootView.findViewById(R.id.btnPayment);

        btnTopup.setOnClickListener(this);
        btnPayment.setOnClickListener(this);
        // A null balance is ignored and no dialog is shown.
        new BalanceTask(myApplication, new BalanceResponse() {
            @Override
            public void processFinish(Balance balance) {
                if (balance != null) {
                    bgDone(balance);
                }
            }
        }).execute();
        return rootView;
    }

    private void bgDone(Balance balance){
        Log.i("BalanceActivity","Call bgDone["+balance.getAmount()+"]");
        // Only an exact, case-insensitive match of the expire date field with "Numbering not
        // found" triggers the warning; any other value leaves the screen unchanged.
        if(balance.getExpireDate().equalsIgnoreCase("Numbering not found")){
            //show alert message
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle("Warning");
            // The OK button calls dialog.cancel(), which fires this listener, so pressing OK also
            // runs checkKeypad on the tab activity; setCancelable(false) blocks Back and outside
            // touches, leaving OK as the only way out.
            alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    myApplication.getTabActivity().checkKeypad();
                }
            });
            // The message is the user's numbering followed by a fixed text.
            alertDialogBuilder
                    .setMessage(myApplication.getUserAccount().getNumbering() + " ไม่สามารถเติมเงินได้")
                    .setCancelable(false)
                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();

            // show alert
            alertDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnPayment:
                // The bundle gives RegisterPackageActivity the type, the payment channel and the
                // source activity; how they are used is decided in that activity.
                Intent intent = new Intent(context, RegisterPackageActivity.class);
                Bundle b = new Bundle();
                b.putString("type", "topup");
                b.putString("channel", "2C2P");
                b.putString("activity", "app-topup");
                intent.putExtras(b);
                startActivity(intent);
                break;

            case R.id.btnTopup:
                topup();
                break;
        }
    }

    private void topup() {
        try {
            Topup topup = new Topup();
            // The transaction id is the current time in milliseconds as a string, a 13-digit value
            // at present.
            topup.setTxid("" + System.currentTimeMillis());
            topup.setNumbering(myApplication.getUserAccount().getNumbering());
            topup.setChannel("Voucher");
            topup.setActivity("app-topup");
            // The voucher text is sent exactly as typed, with no check for an empty field here.
            topup.setVoucherCode(txtVoucherCode.getText().toString());

            TopupTask topupTask = new TopupTask(myApplication, topup, new TopupResponse() {
                @Override
                public void processFinish(Topup output) {
                    bgDone(output);
                }
            });
            // The task runs in the background and hands its result to bgDone. A failure to start
            // it ends in the catch and is only printed.
            topupTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the description from the server result unchanged, using the context captured in
     * onCreateView.
     */
    private void bgDone(Topup topup){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Payment Result");
        alertDialogBuilder
                .setMessage(topup.getDescription())
                .setCancelable(false)
                .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // show alert
        alertDialog.show();
    }

}
