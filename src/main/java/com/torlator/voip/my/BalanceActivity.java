/*
 * Shows the account balance and expiry date as a two-row list. onCreate sets the default
 * Calligraphy font, titles the screen and starts a BalanceTask whose callback passes the fetched
 * Balance to bgDone. attachBaseContext wraps the base context so that font reaches inflated views.
 * bgDone appends two label/value rows to the list field and binds them through a SimpleAdapter
 * that maps the keys line1 and line2 onto the two text views of each row. If the task delivers
 * null, nothing is shown.
 */
package com.torlator.voip.my;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.SimpleAdapter;

import com.torlator.R;
import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Balance;
import com.torlator.voip.myservice.BalanceResponse;
import com.torlator.voip.myservice.BalanceTask;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BalanceActivity extends ListActivity {
    Context context = null;
    MyApplication myApplication;
    private SimpleAdapter sa;
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font default is set before any view is inflated so it applies to this screen;
        // initDefault stores a single shared Calligraphy configuration, so each activity that
        // calls it replaces the same setting.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/bangna-new-webfont.ttf")
                .setFontAttrId(R.attr.actionBarItemBackground)
                .build()
        );
        setTitle(getResources().getString(com.portsip.R.string.check_balance));
        context = this;
        myApplication = (MyApplication) context.getApplicationContext();
        try {
            BalanceTask balanceTask = new BalanceTask(myApplication, new BalanceResponse() {
                @Override
                public void processFinish(Balance output) {
                    bgDone(output);
                }
            });
            // The task runs in the background and hands its result to bgDone; onCreate returns at
            // once. Only an exception while starting it is printed.
            balanceTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Runs from the task's processFinish callback; a null Balance leaves the list empty and shows
     * no message.
     */
    private void bgDone(Balance balance) {
        if (balance != null) {
            Log.i("BalanceActivity", "Call bgDone[" + balance.getAmount() + "]");
            String strAmount = "";
            try {
                // The amount string is parsed and rounded to two decimals, so "12.5" becomes
                // "12.50 baht"; if parsing throws, the exception is swallowed and the row shows an
                // empty string.
                strAmount = String.format("%.2f", Double.parseDouble(balance.getAmount())) + " baht";
            } catch (Exception ex) {
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("line1", getResources().getString(com.portsip.R.string.str_balance));
            map.put("line2", strAmount);
            // Rows are appended to the existing list rather than replacing it, so a second call
            // would add two more rows.
            list.add(map);

            map = new HashMap<String, String>();
            map.put("line1", getResources().getString(com.portsip.R.string.str_expire_date));
            map.put("line2", balance.getExpireDate());
            list.add(map);

            sa = new SimpleAdapter(this,
                    list,
                    com.portsip.R.layout.activity_advance,
                    new String[]{"line1", "line2"},
                    new int[]{com.portsip.R.id.line_a, com.portsip.R.id.line_b});
            setListAdapter(sa);
        }
    }
}
