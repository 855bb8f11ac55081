package com.torlator.voip.my;

import android.app.Activity;
import android.content.Context;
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

import java.util.List;

public class AddCallContactDetailAdapter extends ArrayAdapter<String> {

    private String TAG = "AddCallContactDetailAdapter";
    private Line[] lines = null;
    private int _CurrentlyLine = 0;
    /**
     * Overwritten each time a row is drawn, so it holds the last drawn number, not the clicked
     * one; clicks read the number through the button tag instead.
     */
    private String selectPhone = "";
    private Context context;
    private MyApplication myApplication;
    private PortSipSdk mSipSdk;
    private DBHelper dbHelper;
    private Contact contact;
    private List<String> phones;

    /**
     * Cached row views kept in the row's tag so recycled rows skip findViewById; only contactName
     * and btnVoice are filled in getView.
     */
    private static class ViewHolder {
        TextView contactName;
        ImageButton btnVoice;
        ImageButton btnVdo;
        ImageButton btnStar;
    }

    public AddCallContactDetailAdapter(Context context, MyApplication myApplication, Contact contact, List<String> phones) {
        super(context, R.layout.activity_add_call_contact_adapter, phones);
        this.context = context;
        this.myApplication = myApplication;
        this.mSipSdk = myApplication.getPortSIPSDK();
        this.lines = myApplication.getLines();
        dbHelper = new DBHelper(context);
        this.contact = contact;
        this.phones = phones;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_add_call_contact_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.contactName = (TextView) convertView.findViewById(R.id.txtContact);
            viewHolder.btnVoice = (ImageButton) convertView.findViewById(R.id.btnVoice);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        selectPhone = phones.get(position);
        viewHolder.contactName.setText(selectPhone);

        // Storing the position on the button lets the listener read the row it currently shows,
        // even after the view has been recycled for another row.
        viewHolder.btnVoice.setTag(position);
        viewHolder.btnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                String phone = phones.get(pos);

                addCallClick(phone, false);
            }
        });

        // Return the completed view to render on screen
        return convertView;
    }

    private void addCallClick(String phone, boolean isVdo) {
        try {
            _CurrentlyLine = 1;

            String callTo = phone;

            if (callTo != null && callTo.length() > 0) {
                Session currentLine = myApplication.findSessionByIndex(_CurrentlyLine);
                if (currentLine.getSessionState() || currentLine.getRecvCallState()) {
                    return;
                }

                if (!mSipSdk.isAudioCodecEmpty()) {
                    long sessionId = mSipSdk.call(callTo, true, false);
                    if (sessionId > 0) {
                        myApplication.getCallingActivity().setConference(true);
                        myApplication.getCallingActivity().getBtnAddCall().setVisibility(View.INVISIBLE);
                        myApplication.getCallingActivity().getBtnConference().setVisibility(View.VISIBLE);
                        currentLine.setSessionId(sessionId);
                        currentLine.setSessionState(true);
                        currentLine.setVideoState(false);
                        myApplication.setCurrentLine(lines[_CurrentlyLine]);
                        myApplication.updateSessionVideo();
                        myApplication.getCallingActivity().getLblMobile().setText(myApplication.getCallingActivity().getLblMobile().getText() + " & " + callTo);
                        ((Activity) context).finish();
                        myApplication.getAddCallContactActivity().finish();
                        myApplication.getAddCallActivity().finish();
                    }
                }

            }

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

}
