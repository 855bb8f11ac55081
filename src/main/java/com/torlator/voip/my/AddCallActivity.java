package com.torlator.voip.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torlator.voip.MyApplication;
import com.torlator.voip.util.Line;
import com.torlator.voip.util.Session;
import com.portsip.PortSipSdk;
import com.portsip.R;

public class AddCallActivity extends Activity implements View.OnClickListener {

    private String TAG = "AddCallActivity";

    private Button btnOne;
    private Button btnTwo;
    private Button btnThree;
    private Button btnFive;
    private Button btnFour;
    private Button btnSix;
    private Button btnSeven;
    private Button btnEight;
    private Button btnNine;
    private Button btnZero;
    private Button btnStar;
    private Button btnSharp;
    private Button btnDelete;

    private Button btnAddCall;
    private Button btnHide;
    private Button btnContact;

    private TextView lblMobile;

    private Context context;
    private PortSipSdk mPortSipSdk;
    private MyApplication myApplication;

    /**
     * Starts at 0 so onCreate holds the first line; addCallClick overwrites it with 1 before
     * dialling, so the added call always goes on the second line.
     */
    private int _CurrentlyLine = 0;
    /**
     * Shared line array from the application; indexing it with _CurrentlyLine gives the line name
     * shown in tips and the object handed to setCurrentLine.
     */
    private Line[] lines = null;

    /**
     * Digits typed so far; begins empty, grows by one character per key and shrinks by one per
     * delete.
     */
    private String mobileNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_call);

        context = this;
        myApplication = (MyApplication) context.getApplicationContext();
        mPortSipSdk = myApplication.getPortSIPSDK();
        // The registration must happen here because the contact detail adapter later calls
        // getAddCallActivity().finish() to close this screen after dialling from a contact.
        myApplication.setAddCallActivity(this);
        lines = myApplication.getLines();

        lblMobile = (TextView) findViewById(R.id.lblMobile);

        btnOne = (Button) findViewById(R.id.btnOne);
        btnTwo = (Button) findViewById(R.id.btnTwo);
        btnThree = (Button) findViewById(R.id.btnThree);
        btnFour = (Button) findViewById(R.id.btnFour);
        btnFive = (Button) findViewById(R.id.btnFive);
        btnSix = (Button) findViewById(R.id.btnSix);
        btnSeven = (Button) findViewById(R.id.btnSeven);
        btnEight = (Button) findViewById(R.id.btnEight);
        btnNine = (Button) findViewById(R.id.btnNine);
        btnZero = (Button) findViewById(R.id.btnZero);

        btnStar = (Button) findViewById(R.id.btnStar);
        btnSharp = (Button) findViewById(R.id.btnSharp);
        btnDelete = (Button) findViewById(R.id.btnDelete);

        btnAddCall = (Button) findViewById(R.id.btnAddCall);
        btnHide = (Button) findViewById(R.id.btnHide);
        btnContact = (Button) findViewById(R.id.btnContact);

        btnOne.setOnClickListener(this);
        btnTwo.setOnClickListener(this);
        btnThree.setOnClickListener(this);
        btnFour.setOnClickListener(this);
        btnFive.setOnClickListener(this);
        btnSix.setOnClickListener(this);
        btnSeven.setOnClickListener(this);
        btnEight.setOnClickListener(this);
        btnNine.setOnClickListener(this);
        btnZero.setOnClickListener(this);
        btnStar.setOnClickListener(this);
        btnSharp.setOnClickListener(this);
        btnDelete.setOnClickListener(this);

        btnAddCall.setOnClickListener(this);
        btnHide.setOnClickListener(this);
        btnContact.setOnClickListener(this);

        lblMobile.setText("");

        // Put the active call on hold while a second call is being dialled
        if (!myApplication.isConference()) {
            // Only a line that has a live session and is not already held is put on hold, so
            // reopening this screen does not send a second hold for the same session.
            Line currentLine = myApplication.findSessionByIndex(_CurrentlyLine);
            if (currentLine.getSessionState() && !currentLine.getHoldState()) {
                mPortSipSdk.hold(currentLine.getSessionId());
                currentLine.setHoldState(true);
                showTips(lines[_CurrentlyLine].getLineName() + ": Hold");
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Each button id maps to one handler; a click from any id not listed falls through and
        // does nothing.
        switch (v.getId()) {
            case R.id.btnOne:
                oneClick();
                break;

            case R.id.btnTwo:
                twoClick();
                break;

            case R.id.btnThree:
                threeClick();
                break;

            case R.id.btnSix:
                sixClick();
                break;

            case R.id.btnFive:
                fiveClick();
                break;

            case R.id.btnFour:
                fourClick();
                break;

            case R.id.btnSeven:
                sevenClick();
                break;

            case R.id.btnEight:
                eightClick();
                break;

            case R.id.btnNine:
                nineClick();
                break;

            case R.id.btnZero:
                zeroClick();
                break;

            case R.id.btnStar:
                starClick();
                break;

            case R.id.btnSharp:
                sharpClick();
                break;

            case R.id.btnAddCall:
                addCallClick();
                break;

            case R.id.btnDelete:
                deleteClick();
                break;

            case R.id.btnHide:
                hideClick();
                break;

            case R.id.btnContact:
                contactClick();
                break;
        }
    }

    /**
     * Opens the contact picker on top of this activity; this screen stays in the back stack and
     * can be finished from the contact detail adapter once a call is placed.
     */
    private void contactClick() {
        Intent MyIntent = new Intent(AddCallActivity.this, AddCallContactActivity.class);
        startActivity(MyIntent);
    }

    /**
     * Each digit handler appends one character and redraws the label; for example "12" followed by
     * this key becomes "123".
     */
    private void oneClick() {
        mobileNumber = mobileNumber + "1";
        lblMobile.setText(mobileNumber);
    }

    private void twoClick() {
        mobileNumber = mobileNumber + "2";
        lblMobile.setText(mobileNumber);
    }

    private void threeClick() {
        mobileNumber = mobileNumber + "3";
        lblMobile.setText(mobileNumber);
    }

    private void fourClick() {
        mobileNumber = mobileNumber + "4";
        lblMobile.setText(mobileNumber);
    }

    private void fiveClick() {
        mobileNumber = mobileNumber + "5";
        lblMobile.setText(mobileNumber);
    }

    private void sixClick() {
        mobileNumber = mobileNumber + "6";
        lblMobile.setText(mobileNumber);
    }

    private void sevenClick() {
        mobileNumber = mobileNumber + "7";
        lblMobile.setText(mobileNumber);
    }

    private void eightClick() {
        mobileNumber = mobileNumber + "8";
        lblMobile.setText(mobileNumber);
    }

    private void nineClick() {
        mobileNumber = mobileNumber + "9";
        lblMobile.setText(mobileNumber);
    }

    private void zeroClick() {
        mobileNumber = mobileNumber + "0";
        lblMobile.setText(mobileNumber);
    }

    private void starClick() {
        mobileNumber = mobileNumber + "*";
        lblMobile.setText(mobileNumber);
    }


    private void sharpClick() {
        mobileNumber = mobileNumber + "#";
        lblMobile.setText(mobileNumber);
    }

    /**
     * Removes the last character, so "123" becomes "12"; on an empty string nothing happens, which
     * also avoids calling substring with an end index of -1.
     */
    private void deleteClick() {
        if (!mobileNumber.isEmpty()) {
            mobileNumber = mobileNumber.substring(0, mobileNumber.length() - 1);
            lblMobile.setText(mobileNumber);
        }
    }

    /**
     * Walks all MAX_LINES entries of the shared array, sends unHold for each active line that is
     * held, and clears the hold flag on every active line. Any exception is only logged, and
     * finish still runs after the try block.
     */
    private void hideClick() {
        try {
            Line[] sessions = myApplication.getLines();
            for (int x = 0; x < MyApplication.MAX_LINES; x++) {
                if (sessions[x].getSessionState()) {
                    if (sessions[x].getHoldState()) {
                        mPortSipSdk.unHold(sessions[x].getSessionId());
                    }
                    sessions[x].setHoldState(false);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        finish();
    }

    /**
     * Short toast used for status and error messages from this screen.
     */
    void showTips(String newMsg) {
        Toast.makeText(context, newMsg, Toast.LENGTH_SHORT).show();
    }

    private void addCallClick() {
        try {
            _CurrentlyLine = 1;

            String callTo = mobileNumber;

            if (callTo != null && callTo.length() > 0) {
                Session currentLine = myApplication.findSessionByIndex(_CurrentlyLine);
                // A line counts as busy if it either holds a session or is receiving a call;
                // either case stops the dial.
                if (currentLine.getSessionState() || currentLine.getRecvCallState()) {
                    showTips("Current line is busy now, please switch a line.");
                    return;
                }

                if (!mPortSipSdk.isAudioCodecEmpty()) {
                    // The SDK returns a session id; zero or a negative value is treated as failure
                    // and leaves the line untouched.
                    long sessionId = mPortSipSdk.call(callTo, true, false);
                    if (sessionId <= 0) {
                        showTips("Call failure");
                    } else {
                        // Puts the calling screen into conference mode, hiding its add-call button
                        // and showing the conference button in its place.
                        myApplication.getCallingActivity().setConference(true);
                        myApplication.getCallingActivity().getBtnAddCall().setVisibility(View.INVISIBLE);
                        myApplication.getCallingActivity().getBtnConference().setVisibility(View.VISIBLE);
                        currentLine.setSessionId(sessionId);
                        currentLine.setSessionState(true);
                        currentLine.setVideoState(false);
                        myApplication.setCurrentLine(lines[_CurrentlyLine]);
                        showTips(lines[_CurrentlyLine].getLineName() + ": Calling...");
                        myApplication.updateSessionVideo();
                        // Appends the new number to the calling screen's label, e.g. "100" becomes
                        // "100 & 200" after dialling 200.
                        myApplication.getCallingActivity().getLblMobile().setText(myApplication.getCallingActivity().getLblMobile().getText() + " & " + callTo);
                        finish();
                    }
                }

            } else {
                showTips("The phone number is empty.");
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

}
