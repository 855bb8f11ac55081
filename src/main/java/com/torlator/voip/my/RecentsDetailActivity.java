/*
 * Shows the call history for the phone number passed in the launching intent under "mobile". It
 * fetches that number's Recent records from DBHelper and turns each into a two-line row: a
 * localized call-direction label, then the creation date followed by the period in parentheses.
 * The rows are bound to the list through a SimpleAdapter.
 */
package com.torlator.voip.my;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Recent;
import com.portsip.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RecentsDetailActivity extends ListActivity
{
	private String TAG = RecentsDetailActivity.class.getSimpleName();
	private Context context = null;
	private MyApplication myApplication;
	private DBHelper dbHelper;
	private SimpleAdapter sa;
	/**
	 * Backing data for the adapter; each map holds exactly the keys "line1" and "line2", which the
	 * adapter reads by name.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
         
        context = this;
        myApplication = (MyApplication) context
				.getApplicationContext();
        dbHelper = new DBHelper(context);
        
        Bundle b = getIntent().getExtras();
        // The launching intent must carry extras, since the Bundle is dereferenced without a
        // check.
        String mobile = b.getString("mobile");
        setTitle(mobile);
        
	    ArrayList<Recent> recents = dbHelper.getRecentByMobile(mobile);
	    for (final Recent data : recents)
	    {
	    	HashMap<String, String> map = new HashMap<String, String>();
			// A type other than IN, OUT or MISS (compared case-insensitively) leaves the label
			// empty, so the row still appears with a blank first line.
			String type = "";
			
			if (data.getType().equalsIgnoreCase("IN"))
				type = this.getResources().getString(R.string.str_call_in);
	    	else if (data.getType().equalsIgnoreCase("OUT"))
				type = this.getResources().getString(R.string.str_call_out);
	    	else if (data.getType().equalsIgnoreCase("MISS"))
				type = this.getResources().getString(R.string.str_miss_call);
				
			map.put("line1", type);
			map.put("line2", data.getCreateDate() + " ("+data.getPeriod()+")");
			list.add(map);
		}
		// The key array and the view-id array are matched by position, so line1 fills R.id.line_a
		// and line2 fills R.id.line_b; reordering one without the other swaps the texts.
		sa = new SimpleAdapter(this, list,R.layout.activity_call_log, new String[] { "line1", "line2" }, new int[] { R.id.line_a, R.id.line_b });
		
		setListAdapter(sa);
    } 
}
