/*
 * Fetches the user's call records in the background and lists them with two lines per entry.
 * onCreate sets the default font, titles the screen and starts a CallLogTask whose callback passes
 * the result list to bgDone. attachBaseContext wraps the context so the font reaches inflated
 * views. bgDone turns each CallLog into a row showing the dialled number above its start date,
 * duration and price, binds the rows and then dismisses the progress dialog held by the
 * application's more fragment.
 */
package com.torlator.voip.my;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.SimpleAdapter;

import com.torlator.R;
import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.CallLog;
import com.torlator.voip.myservice.CallLogResponse;
import com.torlator.voip.myservice.CallLogTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CallLogActivity extends ListActivity {
    Context context = null;
    MyApplication myApplication;
    private SimpleAdapter sa;
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/bangna-new-webfont.ttf")
                .setFontAttrId(R.attr.actionBarItemBackground)
                .build()
        );
        setTitle(getResources().getString(com.portsip.R.string.call_logs));
        context = this;
        myApplication = (MyApplication) context.getApplicationContext();
        try {
            CallLogTask callLogTask = new CallLogTask(myApplication, new CallLogResponse() {
                @Override
                public void processFinish(List<CallLog> output) {
                    bgDone(output);
                }
            });
            // The task runs in the background and hands its rows to bgDone; onCreate returns at
            // once. Only an exception while starting it is printed.
            callLogTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * callLogs must not be null, since its size is read first; an empty list still binds an empty
     * adapter and dismisses the dialog.
     */
    private void bgDone(List<CallLog> callLogs) {
        Log.i("CallLogActivity", "Call bgDone[" + callLogs.size() + "]");
        for (CallLog callLog : callLogs) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("line1", callLog.getbNumber());
            // Duration "2:30" and price "1.50" produce "<start date> , 2:30 (1.50 Baht)" as the
            // second line.
            map.put("line2", callLog.getStartDate() + " , " + callLog.getDuration() + " (" + callLog.getPrice() + " Baht)");
            list.add(map);
        }

        sa = new SimpleAdapter(this,
                list,
                com.portsip.R.layout.activity_call_log,
                new String[]{"line1", "line2"},
                new int[]{com.portsip.R.id.line_a, com.portsip.R.id.line_b});
        setListAdapter(sa);
        // The progress dialog is dismissed only here, after the adapter is set, so it stays open
        // until the task calls back.
        myApplication.getMoreFragment().dismissProgressDialog();
    }
}
