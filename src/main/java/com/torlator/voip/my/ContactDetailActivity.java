/*
 * Shows the phone numbers of one contact picked in the contact list and lets the user open the
 * system editor for that contact. onCreate looks the contact up by the list position passed in the
 * "index" extra, reading it from the contact fragment registered on the application. It then hands
 * the contact's numbers to ContactDetailAdapter, which draws each row and places calls.
 */
package com.torlator.voip.my;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Contact;
import com.portsip.R;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class ContactDetailActivity extends ListActivity implements View.OnClickListener {
    private Button btnEditContact;
    private MyApplication myApplication;
    private Contact contact;

    private String TAG="ContactDetailActivity";
    private Context context=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);

        // Sets the default font Calligraphy uses for text; it runs again each time this screen is
        // created.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/bangna-new-webfont.ttf")
                        .setFontAttrId(com.torlator.R.attr.actionBarItemBackground)
                        .build()
        );

        context=this;
        myApplication=(MyApplication)context.getApplicationContext();

        btnEditContact=(Button)findViewById(R.id.btnEditContact);
        btnEditContact.setOnClickListener(this);

        // The index is a position in the fragment's current, possibly filtered, list, so it only
        // points to the right contact while that list is unchanged since the tap.
        Bundle b=getIntent().getExtras();
        int index=b.getInt("index");
        contact=myApplication.getContactFragment().getListItem().get(index);

        setTitle(contact.getContactName());
        refresh(contact);
    }

    public void refresh(Contact cc) {
        List<String> listDisplay=cc.getPhone();
        setListAdapter(new ContactDetailAdapter(context, myApplication, cc, listDisplay));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEditContact:
                editContact();
                break;
        }
    }

    private void editContact() {
        try {
            Log.i(TAG,"edit contact[" + contact.getContactId() + "][" + contact.getContactName() + "]");
            Intent intent = new Intent(Intent.ACTION_EDIT);
            // The contact id is stored as a string; a non-numeric id makes parseLong throw, the
            // catch below logs it, and no editor opens.
            intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact.getContactId())));
            startActivity(intent);
        }catch (Exception ex){
            Log.e(TAG,ex.toString());
        }
    }
}
