/*
 * Read-only list of the SIP profiles held by the application. For each profile it adds five rows,
 * for profile name, outbound, port, domain and transport, in that fixed order. Each row is a map
 * whose "line1" label and "line2" value are bound by a SimpleAdapter to the two text views of the
 * row layout.
 */
package com.torlator.voip.my;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.SipProfile;
import com.portsip.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdvanceActivity  extends ListActivity {

    MyApplication myApplication;
    Context context = null;

    /**
     * Created with the activity and only appended to in onCreate; two profiles give ten rows.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private SimpleAdapter sa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Advanced Settings");

        context = this;
        myApplication = (MyApplication) context.getApplicationContext();

        for (SipProfile sip: myApplication.getSips()) {
            HashMap<String, String> item = new HashMap<String, String>();
            // The "> " prefix marks the first row of each profile, separating one profile's group
            // from the next.
            item.put("line1", "> Profile");
            item.put("line2", sip.getProfile());
            list.add(item);

            HashMap<String, String> item1 = new HashMap<String, String>();
            item1.put("line1", "Outbound");
            item1.put("line2", sip.getOutbound());
            list.add(item1);

            HashMap<String, String> item2 = new HashMap<String, String>();
            item2.put("line1", "Port");
            item2.put("line2", sip.getPort());
            list.add(item2);

            HashMap<String, String> item3 = new HashMap<String, String>();
            item3.put("line1", "Domain");
            item3.put("line2", sip.getDomain());
            list.add(item3);

            HashMap<String, String> item4 = new HashMap<String, String>();
            item4.put("line1", "Transport");
            item4.put("line2", sip.getTransport());
            list.add(item4);

        }

        // The key array and id array are matched by position, so "line1" fills line_a and "line2"
        // fills line_b.
        sa = new SimpleAdapter(this, list, R.layout.activity_advance,
                new String[] { "line1","line2" },
                new int[] { R.id.line_a, R.id.line_b});

        setListAdapter(sa);
    }

}
