/*
 * Lists the device's contacts by name with a search box that filters them, and opens the favorites
 * screen, the system add-contact screen or a detail screen for a tapped contact. onCreateView
 * registers the fragment on the application, wires the buttons and the search watcher, and loads
 * the list through initList. Both initList and searchItem set listItem and pass it to refresh,
 * which builds the labels and the click handler. ContactDetailActivity later reads listItem by the
 * tapped position. prepareCall and call offer a number picker and a voice call that logs a recent
 * entry first.
 */
package com.torlator.voip.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Contact;
import com.torlator.voip.util.Line;
import com.torlator.voip.util.Session;
import com.portsip.PortSipSdk;
import com.portsip.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ContactFragment extends Fragment implements View.OnClickListener {
    String[] strList;
    ListView listView;
    EditText txtSearch;
    ListView phoneListView;
    ArrayAdapter<String> objAdapter;
    ArrayAdapter<String> phoneAdapter;
    ArrayList<String> itemString;
    /**
     * Contacts currently shown, in display order; its positions are the indexes sent to the detail
     * screen.
     */
    ArrayList<Contact> listItem;
    private Button btnFav;
    private Button btnAddContact;

    private String TAG="ContactFragment";
    private View rootView;
    Context context=null;
    MyApplication myApplication;
    PortSipSdk mSipSdk;
    Line[] lines=null;
    /**
     * Index of the line used for outgoing calls; it starts at 0 and this class does not change it.
     */
    int _CurrentlyLine=0;
    private Contact selectContact;
    private DBHelper dbHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context=getActivity();
        myApplication =(MyApplication)context.getApplicationContext();
        // Registration lets ContactDetailActivity read this fragment's listItem through the
        // application when a contact is opened.
        myApplication.setContactFragment(this);
        mSipSdk= myApplication.getPortSIPSDK();
        dbHelper=new DBHelper(context);
        rootView = inflater.inflate(R.layout.fragment_contact, null);
        lines= myApplication.getLines();

        txtSearch = (EditText) rootView.findViewById(R.id.txtSearch);
        btnFav = (Button) rootView.findViewById(R.id.btnFav);
        btnAddContact = (Button) rootView.findViewById(R.id.btnAddContact);
        btnFav.setOnClickListener(this);
        btnAddContact.setOnClickListener(this);
        btnFav.setText(getResources().getString(R.string.str_favorite));

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box reloads the full book through initList rather than filtering
                // with an empty keyword.
                if (s.toString().equals("")) {
                    initList(); // Load all contacts
                } else {
                    searchItem(s.toString()); // Filter contacts by name
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        initList();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnFav:
                Intent intent=new Intent(context,FavoriteActivity.class);
                startActivity(intent);
                break;
            case R.id.btnAddContact:
                Intent intentAddContact = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                startActivity(intentAddContact);
                break;
        }
    }

    private void initList() {

        // The shared contacts book is set to a new empty list before phoneBook() runs and is then
        // read back, so listItem refers to the same list the application holds.
        myApplication.setContactsBook(new ArrayList<Contact>());

        if(objAdapter!=null){
            objAdapter=null;
        }
        if(listItem!=null){
            listItem=new ArrayList<>();
        }
        myApplication.phoneBook();
        listItem=myApplication.getContactsBook();
        // refresh uses listView, which is only assigned here, so initList must run once before any
        // searchItem call.
        listView = (ListView) rootView.findViewById(R.id.listContact);
        phoneListView = (ListView) rootView.findViewById(R.id.listPhone);
        refresh(listItem);
    }

    /**
     * Builds a new list of contacts whose name contains kw, ignoring case; for example "an" keeps
     * "Anna" and "Dan". With an empty or missing book the result is empty and the list shows
     * nothing.
     */
    public void searchItem(String kw) {
        listItem=new ArrayList<>();
        if(myApplication.getContactsBook()!=null &&  myApplication.getContactsBook().isEmpty()==false) {
            for(int i=0;i< myApplication.getContactsBook().size();i++){
                Contact c=myApplication.getContactsBook().get(i);
                if(c.getContactName().toLowerCase().contains(kw.toLowerCase())){
                    listItem.add(c);
                }
            }
        }
        Log.i(TAG, "fileterItems size[" + listItem.size() + "]");
        refresh(listItem);
    }

    private void refresh(ArrayList<Contact> fileterItems) {
        // A new list is made on each refresh; getItemString returns whichever list was built last.
        itemString=new ArrayList<String>();
        itemString.clear();
        for(int i=0;i<fileterItems.size();i++){
            Contact c=fileterItems.get(i);
            // Linked contacts get a " (LINK)" suffix on the label only; the Contact objects are
            // unchanged.
            if(c.isLink()){
                itemString.add(c.getContactName() + " (LINK)");
            }else{
                itemString.add(c.getContactName());
            }
        }
        objAdapter = new ArrayAdapter<String>(getActivity(), R.layout.contact_listview, itemString);
        listView.setAdapter(objAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the position is sent; the detail screen resolves it against listItem, which
                // both callers pass here as fileterItems.
                Intent intent=new Intent(context, ContactDetailActivity.class);
                Bundle b=new Bundle();
                b.putInt("index",i);
                intent.putExtras(b);
                startActivity(intent);
            }
        });
    }

    /**
     * Cleans the chosen contact's numbers by removing parentheses and spaces, so "(02) 123 4567"
     * becomes "021234567". It writes them back into the contact's own phone list, so the cleaned
     * form stays on the shared object.
     */
    private void prepareCall(int i) {
        Contact c=listItem.get(i);
        ArrayList<String> phoneString=new ArrayList<>();
        for(int j=0; j<c.getPhone().size();j++){
            String phone=c.getPhone().get(j);
            phone=phone.replace("(","");
            phone=phone.replace(")","");
            phone=phone.replace(" ","");
            phoneString.add(phone);
            c.getPhone().set(j,phone);
        }
        selectContact=c;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        View convertView = LayoutInflater.from(context).inflate(R.layout.activity_contact_list, null);
        alertDialog.setView(convertView);
        alertDialog.setTitle(c.getContactName());
        ListView lv = (ListView) convertView.findViewById(R.id.listPhone);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1, phoneString);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // Reads from selectContact, whose numbers were just cleaned, so the tapped
                // position matches the dialog's list.
                String phone=selectContact.getPhone().get(i);

                call(phone);
            }
        });
        alertDialog.show();
    }

    private void call(String callTo) {
        Log.i(TAG,"Call[" + callTo + "]");

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        String createDate = sdf.format(new Date());
        String name="";
        List<Contact> contacts=myApplication.getContactsBook();
        name=callTo;
        // The break leaves only the inner loop, so when several contacts share a number the last
        // one in the book names the entry; an unmatched number keeps the number as its name.
        for(Contact contact:contacts){
            for(String phone:contact.getPhone()){
                Log.i(TAG,"Phone[" + phone + "][" + callTo + "]");
                if(phone.equalsIgnoreCase(callTo)){
                    name=contact.getContactName();
                    break;
                }
            }
        }
        // The recent entry is written before the empty-number and line checks, so it is saved even
        // when no call is placed.
        int id=dbHelper.insertRecent(name,callTo,createDate,"OUT","00:00:00");
        myApplication.setRecentID(id);

        Log.i(TAG,"Call to " + callTo);
        if (callTo == null || callTo.length() <= 0) {
            return;
        }
        Session currentLine = myApplication.findSessionByIndex(_CurrentlyLine);
        if (currentLine.getSessionState() || currentLine.getRecvCallState() || mSipSdk.isAudioCodecEmpty()) {
            return;
        }

        mSipSdk.setLoudspeakerStatus(false);
        myApplication.getAm().setSpeakerphoneOn(false);

        // The third argument is the video flag, which the adapter passes as isVdo; here it is
        // false, and the line's video state is set to match.
        long sessionId = mSipSdk.call(callTo, true, false);
        // A non-positive session id leaves the line unchanged and opens no screen.
        if (sessionId <= 0) {
        } else {
            currentLine.setSessionId(sessionId);
            currentLine.setSessionState(true);
            currentLine.setVideoState(false);
            myApplication.setCurrentLine(lines[_CurrentlyLine]);
            myApplication.updateSessionVideo();

            Intent intent = new Intent(context, CallingActivity.class);
            Bundle b = new Bundle();
            b.putString("mobile", callTo);
            intent.putExtras(b);
            startActivity(intent);
        }
    }

    public ArrayList<String> getItemString() {
        return itemString;
    }

    public void setItemString(ArrayList<String> itemString) {
        this.itemString =itemString;
    }

    /**
     * Read by ContactDetailActivity to map a tapped position to a contact.
     */
    public ArrayList<Contact> getListItem() {
        return listItem;
    }

    public void setListItem(ArrayList<Contact> listItem) {
        this.listItem = listItem;
    }
}
