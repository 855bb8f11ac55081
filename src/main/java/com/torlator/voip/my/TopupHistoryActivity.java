/*
 * Lists the user's top-up history. onCreate sets the default font, sets the title and starts
 * TopupHistoryTask; when the task's callback delivers the entries, bgDone turns each one into a
 * two-line row and binds the rows to the list through a SimpleAdapter. attachBaseContext wraps the
 * base context so the font settings apply to this activity's views.
 */
package com.torlator.voip.my;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.SimpleAdapter;

import com.torlator.R;
import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.TopupHistory;
import com.torlator.voip.myservice.TopupHistoryResponse;
import com.torlator.voip.myservice.TopupHistoryTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TopupHistoryActivity extends ListActivity {
    Context context = null;
    MyApplication myApplication;
    /**
     * Rows collect in this list; every bgDone call appends to it, so a second delivery would add
     * rows after the first ones.
     */
    ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
    private SimpleAdapter sa;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Custom Font Format
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/bangna-new-webfont.ttf")
                .setFontAttrId(R.attr.actionBarItemBackground)
                .build()
        );
        setTitle(getResources().getString(com.portsip.R.string.topup_history));
        context = this;
        myApplication = (MyApplication) context.getApplicationContext();
        try {
            TopupHistoryTask topupHistoryTask = new TopupHistoryTask(myApplication,new TopupHistoryResponse() {
                @Override
                public void processFinish(List<TopupHistory> output) {
                    bgDone(output);
                }
            });
            // The task runs in the background. Its result reaches bgDone through processFinish.
            topupHistoryTask.execute();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void bgDone(List<TopupHistory> topups){
        Log.i("TopupHistoryActivity","Call bgDone["+topups.size()+"]");

        for(TopupHistory topup:topups){
            HashMap<String,String> item = new HashMap<String,String>();
            // For example, amount 100 with channel Voucher gives "100 baht (Voucher) ", with a
            // trailing space.
            item.put( "line1",topup.getAmount()+" baht ("+topup.getChannel()+") ");
            item.put( "line2", topup.getCreateDate());
            list.add(item);
        }
        // The keys "line1" and "line2" map in order to line_a and line_b in the row layout.
        sa = new SimpleAdapter(this, list,
                com.portsip.R.layout.activity_advance,
                new String[] { "line1","line2" },
                new int[] { com.portsip.R.id.line_a, com.portsip.R.id.line_b }
        );


        setListAdapter(sa);
    }
}
