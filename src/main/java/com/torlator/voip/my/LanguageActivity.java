/*
 * Lets the user choose Thai or English: the screen highlights the button matching the language
 * stored in the application config, and a tap switches the app locale, saves the choice and asks
 * the application to refresh. Fonts go through Calligraphy, configured in onCreate and applied by
 * wrapping the base context in attachBaseContext.
 */
package com.torlator.voip.my;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torlator.R;
import com.torlator.voip.MyApplication;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LanguageActivity extends Activity implements View.OnClickListener {
    Context context=null;
    MyApplication myApplication;

    Button btnTh,btnEn;
    private DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font is configured before setContentView so that the buttons inflated there
        // pick it up.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/bangna-new-webfont.ttf")
                .setFontAttrId(R.attr.actionBarItemBackground)
                .build());
        setContentView(com.portsip.R.layout.activity_language);
        setTitle(getResources().getString(com.portsip.R.string.language));
        context = this;
        myApplication = (MyApplication) context.getApplicationContext();

        dbHelper =new DBHelper(context);

        btnTh=(Button)findViewById(com.portsip.R.id.btnTh);
        btnEn=(Button)findViewById(com.portsip.R.id.btnEn);
        btnTh.setOnClickListener(this);
        btnEn.setOnClickListener(this);
        // Any stored value other than "th" shows English as selected.
        if(myApplication.getConfig().getLANG().equalsIgnoreCase("th"))
        {
            btnTh.setBackgroundResource(com.portsip.R.drawable.lang_th_on);
            btnEn.setBackgroundResource(com.portsip.R.drawable.lang_en_off);
        }
        else
        {
            btnTh.setBackgroundResource(com.portsip.R.drawable.lang_th_off);
            btnEn.setBackgroundResource(com.portsip.R.drawable.lang_en_on);
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case com.portsip.R.id.btnTh:
            {

                switchLanguage("th");
                break;
            }
            case com.portsip.R.id.btnEn:
            {

                switchLanguage("en");
                break;
            }

        }
    }
    /**
     * Works on a copy of the current configuration. Only "th" and "en" change the locale, the
     * button images and the in-memory setting, but the value is written to the database either
     * way. After updateConfiguration the title is read again so it appears in the new language,
     * and then MyApplication.refresh is called.
     */
    private void switchLanguage(String lang)
    {
        Configuration config = new Configuration(getResources().getConfiguration());
        if(lang.equalsIgnoreCase("th"))
        {
            config.locale = new Locale("th");
            btnTh.setBackgroundResource(com.portsip.R.drawable.lang_th_on);
            btnEn.setBackgroundResource(com.portsip.R.drawable.lang_en_off);
            myApplication.getConfig().setLANG("th");
        }
        else if(lang.equalsIgnoreCase("en"))
        {
            config.locale = Locale.ENGLISH;
            btnTh.setBackgroundResource(com.portsip.R.drawable.lang_th_off);
            btnEn.setBackgroundResource(com.portsip.R.drawable.lang_en_on);
            myApplication.getConfig().setLANG("en");
        }
        dbHelper.updateConfig("LANG",lang);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        setTitle(getResources().getString(com.portsip.R.string.language));
        myApplication.refresh();
    }
}
