/*
 * Binds one list row per phone number of a single contact, each with buttons to save the number as
 * a favorite or to place a voice or video call. getView reuses rows through a holder and stores
 * the row position in each button's tag, so the listeners read the number at click time. call()
 * logs an outgoing recent-call entry and checks network, number and line state. It then starts the
 * call through the SIP SDK, records the session on the chosen line and opens the calling or video
 * screen.
 */
package com.torlator.voip.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torlator.voip.MyApplication;
import com.torlator.voip.entity.Contact;
import com.torlator.voip.util.Line;
import com.torlator.voip.util.Session;
import com.portsip.PortSipSdk;
import com.portsip.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ContactDetailAdapter extends ArrayAdapter<String> {

    private String TAG="ContactDetailAdapter";
    private Context context;
    private Contact contact;

    private MyApplication myApplication;
    private PortSipSdk mSipSdk;
    private Line[] lines=null;
    private List<String> phones;
    private int _CurrentlyLine=0;
    private String selectPhone="";
    private DBHelper dbHelper;

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView contactName;
        ImageButton btnStar;
        ImageButton btnVoice;
        ImageButton btnVdo;
    }

    public ContactDetailAdapter(Context context
            , MyApplication myApplication
            , Contact contact
            , List<String> phones) {
        super(context, R.layout.activity_contact_adapter, phones);
        this.context = context;
        this.myApplication=myApplication;
        mSipSdk=myApplication.getPortSIPSDK();
        lines=myApplication.getLines();
        dbHelper=new DBHelper(context);
        this.contact=contact;
        this.phones=phones;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // A null convertView means no row is free for reuse, so a new one is inflated and its
        // holder attached as the tag; otherwise the holder comes back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_contact_adapter, parent, false);

            viewHolder=new ViewHolder();
            viewHolder.contactName=(TextView)convertView.findViewById(R.id.txtContact);
            viewHolder.btnStar=(ImageButton)convertView.findViewById(R.id.btnStar);
            viewHolder.btnVoice=(ImageButton)convertView.findViewById(R.id.btnVoice);
            viewHolder.btnVdo=(ImageButton)convertView.findViewById(R.id.btnVdo);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }

        selectPhone = phones.get(position);
        viewHolder.contactName.setText(selectPhone);
        // Positions go in the tags because the same buttons are rebound for other rows when the
        // list scrolls; reading the tag at click time picks the number shown now.
        viewHolder.btnStar.setTag(position);
        viewHolder.btnVoice.setTag(position);
        viewHolder.btnVdo.setTag(position);

        viewHolder.btnStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos=(int)v.getTag();
                final String selectPhone = phones.get(pos);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setTitle("Favorite");
                alertDialogBuilder
                        .setMessage("Add " + selectPhone + " to favorite")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        // Saves the number of the star tapped for this dialog, not
                                        // the field that getView and other star clicks assign.
                                        dbHelper.insertFavorite(contact.getContactName(),selectPhone);
                                    }
                                })
                        .setNegativeButton(android.R.string.no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                    }
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                return;
            }
        });

        viewHolder.btnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos=(int)v.getTag();
                String phone = phones.get(pos);
                call(phone,false);
            }
        });

        viewHolder.btnVdo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos=(int)v.getTag();
                String phone = phones.get(pos);
                call(phone,true);
            }
        });

        return convertView;
    }

    private void call(String phone,boolean isVdo) {
        try {
            Log.i(TAG,"Call to " + phone);
            // Time stamp for the recent entry: two-digit day and month, four-digit year and
            // 24-hour time, with the US locale so the digits do not vary with the device language.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
            String createDate = sdf.format(new Date());
            String name="";
            List<Contact> contacts=myApplication.getContactsBook();
            name=phone;
            // Looks the number up in the whole contacts book by case-insensitive equality; the
            // break leaves only the inner loop, so when several contacts share the number the last
            // one in the book gives the name, and with no match the number itself is used.
            for(Contact contact:contacts){
                for(String tmp:contact.getPhone()){
                    Log.i(TAG,"Phone[" + tmp + "][" + phone + "]");
                    if(tmp.equalsIgnoreCase(phone)){
                        name=contact.getContactName();
                        break;
                    }
                }
            }
            // The entry is written with zero duration before any check below, so it is saved even
            // when no call is placed; its id is kept on the application.
            int id=dbHelper.insertRecent(name,phone,createDate,"OUT","00:00:00");
            myApplication.setRecentID(id);

            Log.i(TAG,"Call to " + phone);
            if (myApplication.getNetworkStatus().equalsIgnoreCase("OFFLINE")){
                return;
            }
            if (phone == null || phone.length() <= 0) {
                return;
            }
            Session currentLine = myApplication.findSessionByIndex(_CurrentlyLine);
            if (currentLine.getSessionState() || currentLine.getRecvCallState() || mSipSdk.isAudioCodecEmpty()) {
                return;
            }

            // The speaker is turned off in both the SDK and the audio manager so the call starts
            // on the earpiece.
            mSipSdk.setLoudspeakerStatus(false);
            myApplication.getAm().setSpeakerphoneOn(false);

            long sessionId = mSipSdk.call(phone, true, isVdo);
            // A non-positive session id means the call was not started; the line is left untouched
            // and no screen opens.
            if (sessionId <= 0) {
            } else {
                Log.i(TAG,"SessionID[" + sessionId + "]");
                currentLine.setSessionId(sessionId);
                currentLine.setSessionState(true);
                currentLine.setVideoState(isVdo);
                // Line state is recorded before either call screen starts, and the dialed number
                // is passed to that screen as the "mobile" extra.
                myApplication.setCurrentLine(lines[_CurrentlyLine]);

                myApplication.updateSessionVideo();
                if(isVdo) {
                    Intent intent = new Intent(context, VdoActivity.class);
                    Bundle b = new Bundle();
                    b.putString("mobile", phone);
                    intent.putExtras(b);
                    context.startActivity(intent);
                }else{
                    Intent intent = new Intent(context, CallingActivity.class);
                    Bundle b = new Bundle();
                    b.putString("mobile", phone);
                    intent.putExtras(b);
                    context.startActivity(intent);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }
}
