/*
 * Shows the phone numbers of one contact picked from the add-call contact list. It reads the row
 * index from the intent extras, fetches the contact from the list activity registered with the
 * application, and titles the screen with the contact's name. The numbers are handed to a list
 * adapter that can dial any of them.
 */
package com.torlator.voip.my;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.torlator.R;
import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Contact;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class AddCallContactDetailActivity extends ListActivity {

    private View rootView;
    private MyApplication myApplication;

    private String TAG = "AddCallContactDetailActivity";

    private Context context = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the app-wide default font and attribute for Calligraphy each time this screen is
        // created.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/bangna-new-webfont.ttf")
                .setFontAttrId(R.attr.actionBarItemBackground)
                .build());

        context = this;
        myApplication = (MyApplication) context.getApplicationContext();

        Bundle b = getIntent().getExtras();
        int index = b.getInt("index");
        // Relies on the contact list activity still being registered and its shown list not having
        // changed since the tap, because the index is a position in that list.
        Contact contact = myApplication.getAddCallContactActivity().getListItem().get(index);
        setTitle(contact.getContactName());
        refresh(contact);
    }

    /**
     * Uses the contact's phone list directly as the adapter's data, one row per number.
     */
    public void refresh(Contact contact) {
        List<String> listDisplay = contact.getPhone();
        setListAdapter(new AddCallContactDetailAdapter(context, myApplication, contact, listDisplay));
    }
}
