/*
 * Lists the names of packages fetched by a background task and shows a short toast with a name
 * when its row is tapped. onCreate starts the task and returns without waiting. The task's
 * callback hands the result to bgDone, which builds the adapter and the click handler. Until that
 * callback arrives the list has no adapter and shows nothing.
 */
package com.torlator.voip.my;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlator.R;
import com.torlator.voip.MyApplication;
import com.torlator.voip.myservice.PackageResponse;
import com.torlator.voip.myservice.PackageTask;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PackageActivity extends ListActivity {
    MyApplication myApplication;
    Context context = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/bangna-new-webfont.ttf")
                .setFontAttrId(R.attr.actionBarItemBackground)
                .build());

        setContentView(com.portsip.R.layout.activity_package);
        setTitle(getResources().getString(com.portsip.R.string.packages));

        context = PackageActivity.this;
        myApplication = (MyApplication)context.getApplicationContext();

        try {
            PackageTask packageTask = new PackageTask(myApplication, new PackageResponse() {
                public void processFinish(List<com.torlator.voip.entity.Package> output) {
                    bgDone(output);
                }
            });
            // The task runs in the background and hands its list to bgDone; onCreate returns at
            // once. A failure to start it is only printed and the list stays empty.
            packageTask.execute();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void bgDone(List<com.torlator.voip.entity.Package> packages) {
        // Logs how many packages arrived, for example "Call bgDone[3]" for three.
        Log.i("PackageActivity", "Call bgDone[" + packages.size() + "]");
        List<String> list = new ArrayList<String>();
        for(com.torlator.voip.entity.Package pkg : packages){
            // Only each package's name reaches the list, and rows keep the order of the task's
            // list.
            list.add(pkg.getPackageName());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list));
        ListView listView = getListView();
        // Text filtering lets typed characters narrow the rows through the ArrayAdapter's filter.
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because each row of simple_list_item_1 is a TextView; the toast
                // echoes the tapped row's text.
                Toast.makeText(getApplicationContext(),
                        ((TextView) view).getText(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
