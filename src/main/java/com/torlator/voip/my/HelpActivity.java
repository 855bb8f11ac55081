/*
 * Shows the app version from the application object on a help screen and opens an external web
 * page in a browser when the "more" button is clicked. The click handler is the activity itself,
 * and only the btnMore id causes an action. Fonts are applied through Calligraphy.
 */
package com.torlator.voip.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torlator.R;
import com.torlator.voip.MyApplication;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HelpActivity extends Activity implements View.OnClickListener{

    Context context;
    MyApplication myApplication;
    TextView lblVersion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the layout is inflated so its text uses the default font.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/bangna-new-webfont.ttf")
                .setFontAttrId(R.attr.actionBarItemBackground)
                .build());

        setContentView(com.portsip.R.layout.activity_help);
        setTitle("Help");

        context = this;
        myApplication = (MyApplication)context.getApplicationContext();
        lblVersion = (TextView) findViewById(com.portsip.R.id.lblVersion);
        lblVersion.setText(myApplication.getVersion());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Needed for the Calligraphy font to be applied to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {

        // Clicks from any other view fall through and do nothing.
        switch (v.getId())
        {
            case com.portsip.R.id.btnMore:
                this.url();
                break;
        }
    }

    private void url() {
        // ACTION_VIEW with a web address hands the page to whatever app handles links, usually a
        // browser.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.provider.example/site/th/list_service.php?cat=190"));
        startActivity(intent);
    }
}
