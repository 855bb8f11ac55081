package com.torlator.voip.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torlator.R;
import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Contact;
import com.torlator.voip.util.Line;
import com.torlator.voip.util.Session;
import com.portsip.PortSipSdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FavoriteActivity extends Activity {

    private String TAG = "FavoriteActivity";
    private Context context = null;

    /**
     * Line objects shared through the application; the entry at _CurrentlyLine becomes the current
     * line once a call starts.
     */
    private Line[] lines = null;
    private int _CurrentlyLine = 0;
    private PortSipSdk mSipSdk;
    private MyApplication myApplication;

    private DBHelper dbHelper;
    private ListView listView;
    private ArrayAdapter<String> objAdapter;
    private ArrayList<Contact> favs;
    /**
     * Holds the long-pressed contact until the confirmation dialog is answered, because the
     * dialog's button handler runs after onItemLongClick has returned.
     */
    private Contact selectContact;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default font must be set before setContentView so the inflated views pick it up.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/bangna-new-webfont.ttf")
                .setFontAttrId(R.attr.actionBarItemBackground)
                .build());

        setContentView(com.portsip.R.layout.activity_favorite);
        setTitle(getResources().getString(com.portsip.R.string.str_favorite));

        context = this;
        myApplication = (MyApplication)context.getApplicationContext();
        mSipSdk = myApplication.getPortSIPSDK();
        lines = myApplication.getLines();

        dbHelper = new DBHelper(context);
        listView = (ListView) findViewById(com.portsip.R.id.listFav);

        this.refresh();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy default font apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Reloads favourites from the database and rebuilds the adapter; list positions equal indexes
     * into favs because the names are added in the same order.
     */
    private void refresh()
    {
        favs = dbHelper.getAllFavorite();

        ArrayList<String> itemString = new ArrayList<String>();
        itemString.clear();

        for(int index=0; index < favs.size(); index++) {
            Contact contact = favs.get(index);
            itemString.add(contact.getContactName());
        }

        objAdapter = new ArrayAdapter<String>(this, com.portsip.R.layout.contact_listview, itemString);
        listView.setAdapter(objAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Contact contact = favs.get(position);
                // Contacts with no phone number are ignored on tap.
                if(contact.getPhone() != null && contact.getPhone().size() > 0) {
                    String phone = contact.getPhone().get(0);
                    call(phone, false);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                String phone = "";
                selectContact = favs.get(pos);
                if(selectContact.getPhone() != null && selectContact.getPhone().size() > 0)
                    phone = selectContact.getPhone().get(0);

                new AlertDialog.Builder(context)
                        .setTitle("Confirmation")
                        .setMessage("Remove " + phone + " from favorite?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // continue with delete
                                dbHelper.deleteFavorite(selectContact.getId());
                                // Reloads the list so the removed row disappears and positions
                                // line up with the new favs again.
                                refresh();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

                // Returning true consumes the long press, so a normal tap is not also triggered.
                return true;
            }
        });
    }

    /**
     * The isVdo flag chooses between a voice and a video call and picks the screen opened
     * afterwards.
     */
    private void call(String phone, boolean isVdo)
    {
        try {

            Log.i(TAG, "Call to " + phone);

            // Locale.US keeps the date digits and format the same on every device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
            String createDate = sdf.format(new Date());
            // The number is stored as both name and mobile with an empty period, which DBHelper
            // saves as "00:00:00"; this happens before any network or line check, so the entry
            // exists even if no call is placed.
            int id = dbHelper.insertRecent(phone, phone, createDate, "OUT", "");

            myApplication.setRecentID(id);

            Log.i("KeypadFragment", "Call to " + phone);

            if(!myApplication.getNetworkStatus().equalsIgnoreCase("OFFLINE")) {

                if (phone != null && phone.length() > 0) {

                    Session currentLine = myApplication.findSessionByIndex(_CurrentlyLine);
                    // Dials only when the line has no active session, is not receiving a call, and
                    // at least one audio codec is configured.
                    if (!currentLine.getSessionState() &&
                            !currentLine.getRecvCallState() &&
                            !mSipSdk.isAudioCodecEmpty()) {

                        // The loudspeaker is switched off both in the SIP SDK and in the audio
                        // manager so the call starts on the earpiece.
                        mSipSdk.setLoudspeakerStatus(false);
                        myApplication.getAm().setSpeakerphoneOn(false);

                        long sessionId = mSipSdk.call(phone, true, isVdo);

                        // A session id above zero means the SDK accepted the call; otherwise no
                        // state is changed and no screen opens.
                        if (sessionId > 0) {
                            Log.i("KeypadFragment", "SessionID[" + sessionId + "]");

                            currentLine.setSessionId(sessionId);
                            currentLine.setSessionState(true);
                            currentLine.setVideoState(isVdo);

                            myApplication.setCurrentLine(lines[_CurrentlyLine]);
                            myApplication.updateSessionVideo();

                            if (isVdo) {
                                Intent intent = new Intent(context, VdoActivity.class);
                                Bundle b = new Bundle();
                                b.putString("mobile", phone);
                                intent.putExtras(b);
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, CallingActivity.class);
                                Bundle b = new Bundle();
                                b.putString("mobile", phone);
                                intent.putExtras(b);
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            }
        }catch (Exception ex)
        {
            Log.e(TAG, ex.toString());
        }
    }
}
