/*
 * Searchable contact list used when adding a call. On creation it registers itself with the
 * application and loads the phone book into the application's shared contacts list. A text watcher
 * either reloads the full list or filters it by name. Each list row opens the detail screen with
 * the row position. The detail screen reads the contact back through this activity's getListItem,
 * so the list it returns must always match what is on screen.
 */
package com.torlator.voip.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Contact;
import com.torlator.voip.util.Line;
import com.portsip.PortSipSdk;
import com.portsip.R;

import java.util.ArrayList;

public class AddCallContactActivity extends Activity implements View.OnClickListener {

    private String TAG = "AddCallContactActivity";

    private EditText txtSearch;
    private ListView listView;
    private ListView phoneListView;

    private Context context = null;
    private View rootView;
    private MyApplication myApplication;
    /**
     * Contacts currently shown, in display order; positions in this list are the indexes passed to
     * the detail screen, so it must be replaced whenever the displayed strings are rebuilt.
     */
    private ArrayList<Contact> listItem;
    private PortSipSdk mSipSdk;
    private DBHelper dbHelper;

    private Line[] lines = null;

    private Contact selectContact;

    /** item of the listview */
    private ArrayList<String> itemString;
    private ArrayAdapter<String> objAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_call_contact);

        txtSearch = (EditText) findViewById(R.id.txtSearch);
        context = this;
        myApplication = (MyApplication) context.getApplicationContext();
        // The detail activity and the detail adapter both reach this instance through the
        // application, to read the shown list and to finish this screen.
        myApplication.setAddCallContactActivity(this);
        mSipSdk = myApplication.getPortSIPSDK();
        dbHelper = new DBHelper(context);
        lines = myApplication.getLines();

        txtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the search box reloads the whole phone book instead of filtering with
                // an empty keyword.
                if (s.toString().equals("")) {
                    initList();
                } else {
                    searchItem(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        initList();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            default:
                break;
        }

    }

    /**
     * Replaces the application's contacts list with a new empty one, then calls phoneBook and
     * reads the list back from getContactsBook, so the shown list is rebuilt from the phone book
     * each time.
     */
    private void initList() {
        myApplication.setContactsBook(new ArrayList<Contact>());

        if (objAdapter != null) {
            objAdapter = null;
        }

        if (listItem != null) {
            listItem = new ArrayList<Contact>();
        }

        myApplication.phoneBook();
        listItem = myApplication.getContactsBook();

        listView = (ListView) findViewById(R.id.listContact);
        phoneListView = (ListView) findViewById(R.id.listPhone);

        refresh(listItem);
    }

    /**
     * Builds one display string per contact in the given order, adding " (LINK)" for linked
     * contacts (e.g. "Ann" becomes "Ann (LINK)"). It then installs a new adapter and click
     * listener on every call.
     */
    private void refresh(ArrayList<Contact> fileterItems) {
        itemString = new ArrayList<String>();
        itemString.clear();

        for (int i = 0; i < fileterItems.size(); i++) {
            Contact mContact = fileterItems.get(i);
            if (mContact.isLink()) {
                itemString.add(mContact.getContactName() + " (LINK)");
            } else {
                itemString.add(mContact.getContactName());
            }
        }

        objAdapter = new ArrayAdapter<String>(this, R.layout.contact_listview, itemString);
        listView.setAdapter(objAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                Intent MyIntent = new Intent(AddCallContactActivity.this.context, AddCallContactDetailActivity.class);
                Bundle b = new Bundle();
                // The position refers to the currently shown list, which may be filtered, and the
                // detail screen indexes getListItem with it.
                b.putInt("index", i);
                MyIntent.putExtras(b);
                startActivity(MyIntent);
            }

        });
    }

    /**
     * Filters from the full contacts list each time, not from the previous result, using a
     * case-insensitive substring match on the name; "an" matches both "Anna" and "Joan". The
     * result becomes the new shown list.
     */
    public void searchItem(String kw) {
        listItem = new ArrayList<Contact>();
        if (myApplication.getContactsBook() != null && !myApplication.getContactsBook().isEmpty()) {
            for (int c = 0; c < myApplication.getContactsBook().size(); c++) {
                Contact contact = myApplication.getContactsBook().get(c);
                if (contact.getContactName().toLowerCase().contains(kw.toLowerCase())) {
                    listItem.add(contact);
                }
            }
        }

        Log.i("ContactFragment", "fileterItems size[" + listItem.size() + "]");
        refresh(listItem);
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Read by the detail activity to turn the clicked position back into a contact.
     */
    public ArrayList<Contact> getListItem() {
        return listItem;
    }

    public void setListItem(ArrayList<Contact> listItem) {
        this.listItem = listItem;
    }

}
