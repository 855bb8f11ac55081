/*
 * Help screen opened from inside the app. It shows the application's version and opens an external
 * web page when btnMore is clicked. Setting up the layout and version label is wrapped in a try,
 * so a failure there is logged and the activity stays open. Pressing back closes the screen.
 */
package com.torlator.voip.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torlator.R;
import com.torlator.voip.MyApplication;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HelpInnerActivity extends Activity implements View.OnClickListener{

    Context context;
    MyApplication myApplication;
    TextView lblVersion;
    private String TAG = "HelpInnerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Help");

        // The default font is set before the layout is inflated so the help text uses it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/bangna-new-webfont.ttf")
                .setFontAttrId(R.attr.actionBarItemBackground)
                .build());

        // If inflating or filling the label throws, the error is only logged, and lblVersion or
        // myApplication may stay null.
        try
        {
            setContentView(com.portsip.R.layout.activity_help_inner);

            context = this;
            myApplication = (MyApplication)context.getApplicationContext();
            lblVersion = (TextView) findViewById(com.portsip.R.id.lblVersion);
            lblVersion.setText(myApplication.getVersion());
        }catch (Exception ex)
        {
            Log.e(TAG, ex.toString());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so the Calligraphy default font applies here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        Log.i("HelpInnerActivity", "Call onBackPressed");
        super.onBackPressed();
        // finish() after the default back handling makes sure this screen is closed rather than
        // kept on the back stack.
        finish();
    }

    @Override
    public void onClick(View v) {

        // Only btnMore has an action; other view ids are ignored.
        switch (v.getId())
        {
            case com.portsip.R.id.btnMore:
                this.url();
                break;
        }
    }

    private void url() {
        // Opens the service list page in an external app via ACTION_VIEW, leaving this activity on
        // the back stack.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.provider.example/site/th/list_service.php?cat=190"));
        startActivity(intent);
    }
}
