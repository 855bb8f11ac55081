/*
 * Edits and applies call forwarding: a two-row list shows the forward-to number and the forward
 * type, and the Enable and Disable buttons dial a code made of a prefix plus that number. onCreate
 * loads both values from the application config, derives the connect and disconnect prefixes from
 * the stored type and builds the list through refreshList. Tapping a row opens a dialog whose OK
 * handler writes the new value to the config object, passes it to dbHelper.updateConfig, stores it
 * in callForwardList at the tapped row and rebuilds the list. onClick hands the prefixed string to
 * call, which logs a recent entry, places the call on the current line and opens CallingActivity.
 */
package com.torlator.voip.my;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torlator.R;
import com.torlator.voip.MyApplication;
import com.torlator.voip.util.Line;
import com.torlator.voip.util.Session;
import com.portsip.PortSipSdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CallForwardActivity extends ListActivity implements View.OnClickListener {
    Context context = null;
    MyApplication myApplication;
    private DBHelper dbHelper;
    private PortSipSdk mSipSdk;
    /**
     * _CurrentlyLine is not changed anywhere in this class, so every call uses the session at
     * index 0 and lines[0].
     */
    int _CurrentlyLine = 0;
    Line[] lines = null;
    private SimpleAdapter sa;
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * Holds the tapped list position and is used as the row index into callForwardList; this lines
     * up because refreshList builds rows in array order.
     */
    private int editRow = 0;
    private TextView lineA;
    private TextView lineB;

    /**
     * One {label, value} pair per list row: index 0 is the forward-to number, index 1 the forward
     * type. refreshList reads the array and the dialog handlers write column 1.
     */
    private String callForwardList[][] = new String[2][2];

    /**
     * phoneNumber and the two prefixes are what the Enable and Disable buttons concatenate;
     * onCreate and the dialog OK handlers keep them in step with the config.
     */
    private String phoneNumber = "";
    private String prefixConnect = "";
    private String prefixDisconnect = "";
    private Button btnEnable;
    private Button btnDisable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/bangna-new-webfont.ttf")
                .setFontAttrId(R.attr.actionBarItemBackground)
                .build()
        );
        // This layout supplies the Enable and Disable buttons looked up below, and as a
        // ListActivity layout it must also contain the list view that setListAdapter fills.
        setContentView(com.portsip.R.layout.activity_call_forward_main);
        setTitle(getResources().getString(com.portsip.R.string.call_forward));

        context = this;
        myApplication = (MyApplication) context.getApplicationContext();
        mSipSdk = myApplication.getPortSIPSDK();
        dbHelper = new DBHelper(context);
        lines = myApplication.getLines();

        btnEnable = (Button) findViewById(com.portsip.R.id.btnEnable);
        btnDisable = (Button) findViewById(com.portsip.R.id.btnDisable);

        btnEnable.setOnClickListener(this);
        btnDisable.setOnClickListener(this);

        callForwardList[0][0] = getResources().getString(com.portsip.R.string.str_forward_to_phone_number);
        callForwardList[0][1] = myApplication.getConfig().getCALL_FORWARD_TO();
        phoneNumber = myApplication.getConfig().getCALL_FORWARD_TO();

        callForwardList[1][0] = getResources().getString(com.portsip.R.string.str_forward_type);
        callForwardList[1][1] = myApplication.getConfig().getCALL_FORWARD_TYPE();

        // The type test ignores case, so a stored "Busy", as the type dialog writes it, matches
        // "BUSY". If the stored type matches none of the three, both prefixes stay empty and the
        // buttons dial the bare number.
        if (myApplication.getConfig().getCALL_FORWARD_TYPE().equalsIgnoreCase("BUSY")) {
            prefixConnect = "*90";
            prefixDisconnect = "*91";
        } else if (myApplication.getConfig().getCALL_FORWARD_TYPE().equalsIgnoreCase("No Answer")) {
            prefixConnect = "*92";
            prefixDisconnect = "*93";
        } else if (myApplication.getConfig().getCALL_FORWARD_TYPE().equalsIgnoreCase("Always")) {
            prefixConnect = "*72";
            prefixDisconnect = "*73";
        }

        // Must run after callForwardList is filled, because it copies the array into the adapter
        // rows.
        refreshList();

        ListView myList = getListView();
        myList.setTextFilterEnabled(true);
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // lineA and lineB are kept in fields; lineB's current text seeds the number dialog
                // below.
                editRow = position;
                lineA = ((TextView) view.findViewById(com.portsip.R.id.line_a));
                lineB = ((TextView) view.findViewById(com.portsip.R.id.line_b));
                // Rows are recognised by their label text, not their position; a row labelled
                // "Call Forward" is ignored, and the two labels are matched against the same
                // resource strings that onCreate placed in callForwardList.
                if (!lineA.getText().toString().equalsIgnoreCase("Call Forward")) {
                    if (lineA.getText().toString().equalsIgnoreCase(getResources().getString(com.portsip.R.string.str_forward_to_phone_number))) {
                        LayoutInflater li = LayoutInflater.from(context);
                        View promptsView = li.inflate(com.portsip.R.layout.prompts, null);

                        AlertDialog.Builder alertDialogBuilder =
                                new AlertDialog.Builder(context);

                        alertDialogBuilder.setView(promptsView);
                        alertDialogBuilder.setTitle(getResources().getString(com.portsip.R.string.phone_number));

                        final EditText userInput = (EditText) promptsView
                                .findViewById(com.portsip.R.id.editTextDialogUserInput);

                        userInput.setText(lineB.getText());
                        // Puts the cursor after the existing number so typing appends to it.
                        userInput.setSelection(userInput.getText().length());

                        // With setCancelable(false), back presses and outside taps do not close
                        // the dialog; only OK or Cancel does.
                        alertDialogBuilder
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(com.portsip.R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                // The entered text goes to the config object, to
                                                // dbHelper.updateConfig and to the list row alike;
                                                // an empty entry is stored as is, and Enable then
                                                // dials the prefix alone.
                                                phoneNumber = userInput.getText().toString();
                                                myApplication.getConfig().setCALL_FORWARD_TO(phoneNumber);
                                                dbHelper.updateConfig("CALL_FORWARD_TO", phoneNumber);
                                                callForwardList[editRow][1] = phoneNumber;
                                                refreshList();
                                            }
                                        })
                                .setNegativeButton(getResources().getString(com.portsip.R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();

                        alertDialog.show();
                    } else if (lineA.getText().toString().equalsIgnoreCase(getResources().getString(com.portsip.R.string.str_forward_type))) {

                        LayoutInflater li = LayoutInflater.from(context);
                        View promptsView = li.inflate(com.portsip.R.layout.activity_call_forward_type, null);

                        AlertDialog.Builder alertDialogBuilder =
                                new AlertDialog.Builder(context);

                        alertDialogBuilder.setView(promptsView);
                        alertDialogBuilder.setTitle(getResources().getString(com.portsip.R.string.str_forward_type));
                        final RadioGroup rdoCallForwardType = (RadioGroup) promptsView.findViewById(com.portsip.R.id.rdoCallForwardType);

                        alertDialogBuilder
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(com.portsip.R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                // Each radio id maps to a type label and a prefix
                                                // pair; for example rdoNoAnswer gives "No Answer"
                                                // with *92 and *93. With no button checked, result
                                                // stays empty, the prefixes keep their earlier
                                                // values, and the empty type is still saved.
                                                int selectedId = rdoCallForwardType.getCheckedRadioButtonId();
                                                String result = "";
                                                if (selectedId == com.portsip.R.id.rdoBusy) {
                                                    result = "Busy";
                                                    prefixConnect = "*90";
                                                    prefixDisconnect = "*91";
                                                } else if (selectedId == com.portsip.R.id.rdoNoAnswer) {
                                                    result = "No Answer";
                                                    prefixConnect = "*92";
                                                    prefixDisconnect = "*93";
                                                } else if (selectedId == com.portsip.R.id.rdoAlways) {
                                                    result = "Always";
                                                    prefixConnect = "*72";
                                                    prefixDisconnect = "*73";
                                                }

                                                // The saved label is what onCreate tests next time
                                                // the screen opens, so the same prefixes are derived
                                                // again.
                                                myApplication.getConfig().setCALL_FORWARD_TYPE(result);
                                                dbHelper.updateConfig("CALL_FORWARD_TYPE", result);
                                                callForwardList[editRow][1] = result;
                                                refreshList();
                                            }
                                        })
                                .setNegativeButton(getResources().getString(com.portsip.R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();

                        alertDialog.show();
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each button prepends its prefix to the saved number: with type Busy and number 1234,
        // Enable dials "*901234" and Disable dials "*911234".
        switch (v.getId()) {
            case com.portsip.R.id.btnEnable:
                call(prefixConnect + phoneNumber);
                break;
            case com.portsip.R.id.btnDisable:
                call(prefixDisconnect + phoneNumber);
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Places an outgoing call on the line at _CurrentlyLine. A non-empty target is recorded in
     * recents before any line or codec check, so the entry exists even if the call is not placed;
     * the row id returned by insertRecent is handed to setRecentID.
     */
    private void call(String callTo) {

        if (!callTo.equalsIgnoreCase("")) {
            // Locale.US keeps the timestamp in ASCII digits whatever the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
            String createDate = sdf.format(new Date());

            int id = dbHelper.insertRecent("", callTo, createDate, "OUT", "");
            myApplication.setRecentID(id);
        }

        Log.i("KeypadFragment", "Call to " + callTo);

        // An empty target writes no recent entry, places no call and shows a toast instead.
        if (callTo != null && callTo.length() > 0) {

            Session currentLine = myApplication.findSessionByIndex(_CurrentlyLine);
            // A line counts as busy if it has an active session or a pending incoming call; in
            // that case nothing is dialled.
            if (currentLine.getSessionState() || currentLine.getRecvCallState())//busy now
            {
                showTips("Current line is busy now, please switch a line.");
            } else {
                if (mSipSdk.isAudioCodecEmpty()) {
                    showTips("Audio Codec Empty,add audio codec at first");
                } else {
                    // The SDK returns a session id, and a value of zero or less is treated as
                    // failure, leaving the line state untouched.
                    long sessionId = mSipSdk.call(callTo, false, false);
                    mSipSdk.enableAudioStreamCallback(sessionId, true, 3);

                    if (sessionId <= 0) {
                        showTips("Call failure");
                    } else {
                        // On success the session is marked active and audio-only, the matching
                        // Line becomes current, and CallingActivity opens with the dialled string
                        // under the extra key "mobile".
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
            }

        } else {
            showTips("The phone number is empty.");
        }
    }

    void showTips(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates a new list and a new adapter on each call instead of changing the old ones; rows
     * follow array order, so a row's position equals its callForwardList index.
     */
    private void refreshList() {
        list = new ArrayList<HashMap<String, String>>();

        for (int i = 0; i < callForwardList.length; ++i) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("line1", callForwardList[i][0]);
            map.put("line2", callForwardList[i][1]);
            list.add(map);
        }
        sa = new SimpleAdapter(this,
                list,
                com.portsip.R.layout.activity_call_forward,
                new String[]{"line1", "line2"},
                new int[]{com.portsip.R.id.line_a, com.portsip.R.id.line_b});
        setListAdapter(sa);
    }

    private void callForward(boolean isON) {
        if (isON) {
            String number = myApplication.getConfig().getCALL_FORWARD_TO() + "@voip.example";
            mSipSdk.enableCallForward(false, number);
        } else {
            mSipSdk.disableCallForward();
        }
    }
}
